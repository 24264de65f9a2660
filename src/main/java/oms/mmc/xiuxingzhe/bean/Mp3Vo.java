/*
 * Holds one song's record: remote music and lyric URLs, local file paths, singer, album, size,
 * duration, and int flags for download and favourite state. parse builds an instance from a JSON
 * reply whose "musicInfo" object supplies only the id, name, size and the two URLs. The other
 * fields keep their defaults until the setters or the full constructor fill them. The class is
 * Serializable, so an instance can be passed or stored as a whole object.
 */
package oms.mmc.xiuxingzhe.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Mp3Vo implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 4484907569273276436L;
	private int id;
	private String musicId; // 歌曲id
	private String name; // 歌曲名
	private String musicPath; // 音乐下载本地地址
	private String lrcPath; // 歌词本地地址
	private int type; // 歌曲类型
	private String musicUrl; // 音乐地址
	private String lrcUrl; // 歌词地址
	/**
	 * Starts at 0 for instances from the no-argument constructor and from parse; only the full
	 * constructor or setIsDown changes it.
	 */
	private int isDown = 0; // 是否已经下载
	private String singer; // 歌手
	private String ablum; // 歌曲所属的专辑
	private long size; // 歌曲大小
	private long time; // 歌曲时长
	private int collection = 0; // 收藏

	public Mp3Vo() {
		super();
	}

	public Mp3Vo(int id, String musicId, String name, String musicPath, String lrcPath, int type, String musicUrl, String lrcUrl, int isDown,
			String singer, String ablum, long size, long time, int collection) {
		super();
		this.id = id;
		this.musicId = musicId;
		this.name = name;
		this.musicPath = musicPath;
		this.lrcPath = lrcPath;
		this.type = type;
		this.musicUrl = musicUrl;
		this.lrcUrl = lrcUrl;
		this.isDown = isDown;
		this.singer = singer;
		this.ablum = ablum;
		this.size = size;
		this.time = time;
		this.collection = collection;
	}

	/**
	 * Returns null in two cases: the text is not valid JSON (the JSONException is printed and
	 * swallowed), or it has no "musicInfo" object. For example,
	 * {"musicInfo":{"musicid":"7","totalsize":1024}} gives musicId "7" and size 1024, with empty
	 * strings for name, musicUrl and lrcUrl, since optString yields "" for a missing key.
	 */
	public static Mp3Vo parse(String json) {
		Mp3Vo mp3Vo = null;
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject musicInfo = jo.optJSONObject("musicInfo");
			if (musicInfo != null) {
				mp3Vo = new Mp3Vo();
				mp3Vo.setMusicId(musicInfo.optString("musicid"));
				mp3Vo.setName(musicInfo.optString("musicname"));
				// optInt gives 0 when "totalsize" is missing; the int is widened into the long
				// size field.
				mp3Vo.setSize(musicInfo.optInt("totalsize"));
				mp3Vo.setMusicUrl(musicInfo.optString("musicurl"));
				mp3Vo.setLrcUrl(musicInfo.optString("lrcurl"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mp3Vo;
	}

	public String getAblum() {
		return ablum;
	}

	public int getCollection() {
		return collection;
	}

	public int getId() {
		return id;
	}

	public int getIsDown() {
		return isDown;
	}

	public String getLrcPath() {
		return lrcPath;
	}

	public String getLrcUrl() {
		return lrcUrl;
	}

	public String getMusicId() {
		return musicId;
	}

	public String getMusicPath() {
		return musicPath;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public String getName() {
		return name;
	}

	public String getSinger() {
		return singer;
	}

	public long getSize() {
		return size;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public void setAblum(String ablum) {
		this.ablum = ablum;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsDown(int isDown) {
		this.isDown = isDown;
	}

	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}

	public void setLrcUrl(String lrcUrl) {
		this.lrcUrl = lrcUrl;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public void setMusicPath(String musicPath) {
		this.musicPath = musicPath;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Mp3Vo [id=" + id + ", musicId=" + musicId + ", name=" + name + ", musicPath=" + musicPath + ", lrcPath=" + lrcPath + ", type="
				+ type + ", musicUrl=" + musicUrl + ", lrcUrl=" + lrcUrl + ", isDown=" + isDown + ", singer=" + singer + ", ablum=" + ablum
				+ ", size=" + size + ", time=" + time + ", collection=" + collection + "]";
	}

}
