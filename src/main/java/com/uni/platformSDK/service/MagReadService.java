/*
 * Polls a MagManager on its own thread and turns each result into a Message for the caller's
 * Handler, so the tracks reach whatever thread that Handler runs on. start and stop are
 * synchronized and swap mThread. The reading thread compares itself to mThread before and after
 * each wait, so a stop takes effect at once through the interrupt, or within one WAIT_MILLIS poll.
 * A start after a stop opens the reader again and runs a fresh thread.
 */
package com.uni.platformSDK.service;

import android.device.MagManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Reads swipes on a worker thread while started, and sends the handler one Message a swipe:
 * what = 3 with the tracks in a Bundle ("track1", "track2", "track3") when the read worked,
 * what = 1 when it failed.
 */
public class MagReadService {
	static final int MESSAGE_READ_FAIL = 1;
	static final int MESSAGE_READ_OK = 3;
	/** How long one wait for a swipe lasts, so that a stop is seen soon. */
	private static final long WAIT_MILLIS = 200;

	private final MagManager mMagManager;
	private final Handler mHandler;
	/** The thread that reads; a thread that is no longer this one stops. */
	private volatile Thread mThread;

	public MagReadService(MagManager magManager, Handler handler) {
		mMagManager = magManager;
		mHandler = handler;
	}

	/** Opens the reader and starts reading; does nothing while already started. */
	public synchronized void start() {
		if (mThread != null) {
			return;
		}
		mMagManager.open();
		// Set before the thread starts, so the new thread already sees itself as current when its
		// loop first checks.
		mThread = new Thread(this::read, "mag read");
		mThread.start();
	}

	public synchronized void stop() {
		if (mThread != null) {
			// The interrupt cuts a wait short. Clearing mThread is what ends the loop, even when
			// the interrupt lands outside checkCard.
			mThread.interrupt();
			mThread = null;
		}
	}

	private void read() {
		try {
			while (mThread == Thread.currentThread()) {
				int ret = mMagManager.checkCard(WAIT_MILLIS);
				// A swipe that completes after stop() is dropped rather than reported.
				if (mThread != Thread.currentThread()) {
					break;
				} else if (ret == 0) {
					Message msg = mHandler.obtainMessage(MESSAGE_READ_OK);
					Bundle data = new Bundle();
					// Each track is read separately from the manager once checkCard has returned
					// 0.
					data.putString("track1", mMagManager.getTrack(1));
					data.putString("track2", mMagManager.getTrack(2));
					data.putString("track3", mMagManager.getTrack(3));
					msg.setData(data);
					mHandler.sendMessage(msg);
				} else if (ret < 0) {
					// Any negative result counts as a failed read. A positive result sends
					// nothing, and the loop waits again.
					mHandler.sendEmptyMessage(MESSAGE_READ_FAIL);
				}
			}
		} catch (InterruptedException e) {
			// stop() ends the wait
		}
	}
}
