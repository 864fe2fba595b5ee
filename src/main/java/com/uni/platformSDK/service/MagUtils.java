/*
 * Wraps the magnetic stripe reader as a lazily created singleton. init builds a MagManager and a
 * MagReadService that posts its results to a main-looper Handler, and startRead and stopRead start
 * and stop that service. The handler turns each read message into a JSON object with a code and
 * three track strings, which goes to the callback given to setCallback. init must run before
 * startRead, since start and stop do nothing while the service is null. release clears the
 * callback, closes the manager and stops the service.
 */
package com.uni.platformSDK.service;

import android.device.MagManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class MagUtils {

	private static MagUtils mMagUtils;

	private MagManager mMagManager;
	/**
	 * Static, so it outlives any instance and init reuses it until release sets it back to null.
	 */
	private static MagReadService mReadService;
	private static final String TAG = MagUtils.class.getSimpleName();
	private static UniJSCallback mCallback;

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MagUtils getInstance() {
		if (mMagUtils == null) {
			mMagUtils = new MagUtils();
		}
		return mMagUtils;
	}

	public void init() {
		if (null == mMagManager) {
			mMagManager = new MagManager();
		}
		if (null == mReadService) {
			mReadService = new MagReadService(mMagManager, mHandler);
		}
	}

	public void setCallback(UniJSCallback callback){
		mCallback=callback;
	}

	/**
	 * The callback argument is not stored; results go only to the callback passed to setCallback.
	 */
	public void startRead(UniJSCallback callback) {
		if (mReadService != null) {
			mReadService.start();
		}
	}

	public void stopRead() {
		if (mReadService != null) {
			mReadService.stop();
		}
	}

	/**
	 * Each resource is set to null in finally even when closing throws, so a later init builds
	 * fresh ones.
	 */
	public void release() {
		mCallback = null;
		if (mMagManager != null) {
			try {
				mMagManager.close();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				mMagManager = null;
			}
		}
		if (mReadService != null) {
			try {
				mReadService.stop();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				mReadService = null;
			}
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MagReadService.MESSAGE_READ_OK:// 刷卡成功
				Bundle data = msg.getData();
				String track1=data.getString("track1");
				String track2=data.getString("track2");
				String track3=data.getString("track3");

				// Code -3 means the swipe message arrived but all three tracks are null or empty;
				// otherwise code 0 carries the tracks as read, so a card with only track2 gives
				// code 0 with the other two tracks possibly null.
				if(TextUtils.isEmpty(track1)&&TextUtils.isEmpty(track2)&& TextUtils.isEmpty(track3)){
					returnResult(-3,"","","");
				} else{
					returnResult(0,track1,track2,track3);
				}
				break;
			case MagReadService.MESSAGE_READ_FAIL:// 刷卡失败
				returnResult(-2,"","","");
				break;
			default:
				break;
			}
		}
	};

	private void returnResult(int code,String track1,String track2,String track3){
		JSONObject data=new JSONObject();
		data.put("code",code);
		data.put("track1",track1);
		data.put("track2",track2);
		data.put("track3",track3);

		if (mCallback!=null){
			// invokeAndKeepAlive keeps the JS callback usable, so each later swipe reports through
			// the same callback.
			mCallback.invokeAndKeepAlive(data);
		}
	}
}
