/*
 * Pairs an Mp3Vo with a download state from the STATE_ constants and a progress int, all of them
 * mutable; a new item starts in STATE_NORMAL with progress 0.
 */
package oms.mmc.xiuxingzhe.bean;

public class Mp3ItemInfo {

	public final static int STATE_NORMAL = 0;//正常没有mp3状体
	public final static int STATE_DOWNLOADING = 1;//正在下载
	public final static int STATE_WAIT = 2;//等待下载状体
	public final static int STATE_DOWNLOADED = 3;//下载完成
	public final static int STATE_STOPPING = 4;//停止状体
	
	private Mp3Vo mp3Vo;
	/**
	 * setState accepts any int, while only 0 to 4 are named here.
	 */
	private int state =  STATE_NORMAL;
	private int progress;
	
	public Mp3ItemInfo(Mp3Vo mp3Vo) {
		this.mp3Vo = mp3Vo;
	}

	public Mp3Vo getMp3Info() {
		return mp3Vo;
	}

	public int getProgress() {
		return progress;
	}

	public int getState() {
		return state;
	}

	public void setMp3Info(Mp3Vo mp3Vo) {
		this.mp3Vo = mp3Vo;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setState(int state) {
		this.state = state;
	}


	
	
}
