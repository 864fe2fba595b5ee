/*
 * Wraps an android.device.IccManager as uni-app module methods, all run off the UI thread.
 * initialize must come first: it creates the one manager that every other method checks for null.
 * release closes and drops that manager, so a later initialize builds a new one. open, detect,
 * activate and request_Type return the manager's results directly, with -1 or an empty string when
 * uninitialized, while apduTransmit answers through a JSON callback.
 */
package com.uni.platformSDK;

import android.device.IccManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.uni.platformSDK.utils.Funs;
import com.uni.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PlatformSDKIccManagerModule extends UniModule {
    private static final String TAG = PlatformSDKIccManagerModule.class.getSimpleName();
    /**
     * Null until initialize runs and again after release; the methods test this field, not
     * isInitialize, before using the hardware.
     */
    private IccManager mIccManager;
    /**
     * Guards initialize so that repeated calls keep the existing manager instead of creating
     * another.
     */
    private boolean isInitialize = false;

    @UniJSMethod(uiThread = false)
    public void initialize() {
        LogHelper.i(TAG, "Icc initialize " + isInitialize);
        if (!isInitialize) {
            mIccManager = new IccManager();
            isInitialize = true;
        }
    }

    /**
     * Returns -1 without touching hardware when uninitialized; otherwise passes the manager's own
     * return code through unchanged.
     */
    @UniJSMethod(uiThread = false)
    public int open(byte slot,byte CardType,byte Volt){
        int ret = -1;
        LogHelper.i(TAG, "Icc open");
        if (mIccManager == null) return ret;
        ret = mIccManager.open(slot,CardType,Volt);
        LogHelper.e(TAG, "IccManager open:" + ret);
        return ret;
    }
    @UniJSMethod(uiThread = false)
    public int detect(){
        int ret = -1;
        LogHelper.i(TAG, "Icc check");
        if (mIccManager == null) return ret;
        ret = mIccManager.detect();

        return ret;
    }
    @UniJSMethod(uiThread = false)
    public String activate(){
        String activate = "";
        LogHelper.i(TAG, "Icc check");
        if (mIccManager == null) return activate;
        // The ATR is written into this 128-byte buffer, and ret is taken as the number of bytes
        // written.
        byte[] atrBcd = new byte[128];
        int ret = mIccManager.activate(atrBcd);
        // A negative ret leaves the empty string and zero gives the fixed text "0000". A positive
        // count, say 12, converts only atrBcd[0..11], so unused buffer bytes never appear.
        if (ret >= 0) {
            if (ret == 0) {
                activate = "0000";
            } else {
                activate = Funs.bytesToHexString(atrBcd, 0, ret);
            }
        }

        LogHelper.i(TAG, "Icc activate()  ret == " + ret + "   activate:" + activate);
        return activate;
    }
    /**
     * Validates and sends one APDU synchronously on the calling thread and answers through
     * callback with retCode and retMsg; a null callback drops the result.
     */
    @UniJSMethod(uiThread = false)
    public void apduTransmit(String apduVal, UniJSCallback callback) {
        LogHelper.e(TAG, "apduTransmit start:" + apduVal);
        if (mIccManager == null) {
            LogHelper.e(TAG, "apduTransmit not initialized");
            if(callback != null){
                JSONObject data = new JSONObject();
                // retCode is the string "-1" in the validation branches but a number in the
                // transmit-failure and success branches, so JS readers must handle both types.
                data.put("retCode", "-1");
                data.put("retMsg", "not initialized");
                callback.invoke(data);
            }
            return;
        }
        if (TextUtils.isEmpty(apduVal)) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "Apdu value is empty");
                callback.invoke(data);
            }
            return;
        }
        if (!Funs.isHexAnd16Byte(apduVal)) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "Apdu value is error");
                callback.invoke(data);
            }
            return;
        }
        byte[] apdu = Funs.hexStringToByteArray(apduVal);
        // The response can be up to 1024 bytes; the two status bytes written to rspStatus are not
        // included in the callback.
        byte[] rspBuf = new byte[1024];
        byte[]  rspStatus= new byte[2];

        int retLen = mIccManager.apduTransmit(apdu, apdu.length, rspBuf,rspStatus);
        if(retLen < 0){
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", retLen);
                data.put("retMsg", "Apdu cmd is fail");
                callback.invoke(data);
            }
            return;
        }
        // On success retMsg carries the hex response rather than a message, and retCode is the
        // number 0.
        String result = Funs.bytesToHexString(rspBuf,0, retLen);
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("retCode", 0);
            data.put("retMsg", result);
            callback.invoke(data);
        }
    }
    /**
     * Does nothing when uninitialized; exceptions are only printed, never reported to the caller.
     */
    @UniJSMethod(uiThread = false)
    public void deactivate() {
        LogHelper.e(TAG, "deactivate()  ");
        try{
            if(mIccManager != null){
                mIccManager.deactivate();
            };
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @UniJSMethod(uiThread = false)
    public void release() {
        LogHelper.e(TAG, "release() start");
        try{
            // The flag is cleared before close, so if close throws, isInitialize is already false
            // while mIccManager stays set, and the next initialize replaces it.
            isInitialize = false;
            if(mIccManager != null){
                mIccManager.close();
                mIccManager = null;
            };
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @UniJSMethod(uiThread = false)
    public int request_Type(byte[] TYPE ) {
        int ret =-1;
        LogHelper.e(TAG, "release() start");
        try{
            if(mIccManager != null){
                ret = mIccManager.request_Type(TYPE);
            };
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
}
