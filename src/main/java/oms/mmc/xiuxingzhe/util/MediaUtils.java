/*
 * Maps file extensions to a coarse media category and builds a list of MP3 tracks from the device
 * media store. getMediaType looks up a lower-cased extension in a fixed table. loadMp3Files first
 * broadcasts a scan request for Constants.externalDir. It then queries external audio sorted by
 * TITLE_KEY and keeps only rows that pass checks on extension, duration and file existence.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.xiuxingzhe.bean.Mp3Vo;

public class MediaUtils {

	private static Map<String, String> mediaTypes;

	static {
		// Keys are lower case to match the lowering in getMediaType; the "null" key gives the
		// default category used for a null extension.
		mediaTypes = new HashMap<String, String>();
		mediaTypes.put("mp3", "audio");
		mediaTypes.put("mid", "audio");
		mediaTypes.put("midi", "audio");
		mediaTypes.put("asf", "audio");
		mediaTypes.put("wm", "audio");
		mediaTypes.put("wma", "audio");
		mediaTypes.put("wmd", "audio");
		mediaTypes.put("amr", "audio");
		mediaTypes.put("wav", "audio");
		mediaTypes.put("3gpp", "audio");
		mediaTypes.put("mod", "audio");
		mediaTypes.put("mpc", "audio");

		mediaTypes.put("fla", "video");
		mediaTypes.put("flv", "video");
		mediaTypes.put("wmv", "video");
		mediaTypes.put("avi", "video");
		mediaTypes.put("rm", "video");
		mediaTypes.put("rmvb", "video");
		mediaTypes.put("3gp", "video");
		mediaTypes.put("mp4", "video");
		mediaTypes.put("mov", "video");
		mediaTypes.put("swf", "video");
		mediaTypes.put("null", "video");
		
		mediaTypes.put("jpg", "photo");
		mediaTypes.put("jpeg", "photo");
		mediaTypes.put("png", "photo");
		mediaTypes.put("bmp", "photo");
		mediaTypes.put("gif", "photo");
	}

	/**
	 * A null extension returns "video" through the "null" entry; "MP3" is lowered to "mp3" and
	 * returns "audio"; an unknown extension such as "txt" returns null.
	 */
	public static String getMediaType(String extension) {
		String defaultType = mediaTypes.get("null");
		return extension != null ? mediaTypes.get(extension.toLowerCase())
				: defaultType;
	}
	public static List<Mp3Vo> loadMp3Files(Context context) {
		// sendBroadcast does not wait, so files found by this scan may not be in the query result
		// below.
		scanMediaDir(context, Constants.externalDir);
		List<Mp3Vo> mp3List = new ArrayList<Mp3Vo>();
		ContentResolver cr = context.getContentResolver();
		if (cr != null) {
			Cursor cursor = cr.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null,
					null, MediaStore.Audio.Media.TITLE_KEY
					);
			// A failed query returns null, while a null resolver returns an empty list, so callers
			// must handle both.
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				do {
					Mp3Vo m = new Mp3Vo();
					String title = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.TITLE));
					String musicId = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
					String singer = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ARTIST));
					if ("<unknown>".equals(singer))
						singer = "未知艺术家";
					String ablum = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.ALBUM));
					long size = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.SIZE));
					long time = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Audio.Media.DURATION));
					String musicPath = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					// 获取歌曲名称
					String display_name = cursor.getString(cursor
							.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
					// 获取歌曲扩展名
					String extension = "";
					// The extension is the last three characters of the display name, so
					// "song.mp3" gives "mp3"; names of three characters or fewer keep "".
					if (display_name != null && display_name.length() > 3) {
						extension = display_name.substring(
								display_name.length() - 3,
								display_name.length());
					}
					File file = new File(musicPath);
					// Keeps only "mp3" names (case-sensitive) lasting from 60000 to 900000 ms
					// inclusive whose file still exists.
					if (extension.equals("mp3") && time >= 1 * 60 * 1000
							&& time <= 15 * 60 * 1000 && file.exists()) {
						m.setName(title);
						m.setMusicId(musicId);
						m.setSinger(singer);
						m.setAblum(ablum);
						m.setSize(size);
						m.setTime(time);
						m.setMusicPath(musicPath);
						m.setName(display_name);
						mp3List.add(m);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return mp3List;
	}

	/**
	 * Sends the scan action with a file URI for dir; nothing is returned or awaited.
	 */
	public static void scanMediaDir(Context context, String dir) {
		Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
		scanIntent.setData(Uri.fromFile(new File(dir)));
		context.sendBroadcast(scanIntent);
	}
}
