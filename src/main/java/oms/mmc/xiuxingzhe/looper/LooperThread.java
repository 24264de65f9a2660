/*
 * Runs an Android message Looper on its own thread. run prepares the looper, publishes it under
 * the object's lock and wakes any waiters, then sets the thread priority, calls onLooperStart and
 * loops until the looper quits. getLooper blocks callers until that publication, and quit stops
 * the loop through it.
 */
package oms.mmc.xiuxingzhe.looper;

import android.os.Looper;
import android.os.Process;

public class LooperThread extends Thread {

	Looper looper;
	int tid = -1;
	int priority = 0;

	public LooperThread(String name) {
		super(name);
	}
	
	/**
	 * 当Looper启动的时候调用
	 */
	protected void onLooperStart() {};

	/**
	 * Returns null before start() and after the thread ends; otherwise it waits for run to publish
	 * the looper, ignoring interrupts.
	 */
	public Looper getLooper() {
		if (!isAlive()) {
			return null;
		}

		// If the thread has been started, wait until the looper has been
		// created.
		synchronized (this) {
			while (isAlive() && looper == null) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
		}
		return looper;
	}

	/**
	 * Quits the looper.
	 */
	public boolean quit() {
		Looper looper = getLooper();
		if (looper != null) {
			looper.quit();
			return true;
		}
		return false;
	}

	@Override
	public void run() {
		tid = Process.myTid();
		Looper.prepare();
		synchronized (this) {
			looper = Looper.myLooper();
			notifyAll();
		}
		Process.setThreadPriority(priority);
		onLooperStart();
		Looper.loop();
		tid = -1;
	}

}
