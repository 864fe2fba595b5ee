/*
 * Wraps an android.device.PiccManager as uni-app module methods. initialize creates the manager
 * and a single-thread executor. open and check run synchronously and return values. apduTransmit,
 * authM1Key, readM1Block and writeM1Block check their input on the caller's thread, then queue the
 * card work on that executor, so queued operations run one at a time in the order they were
 * submitted and answer through a JSON callback. release shuts the executor down and closes the
 * manager, after which initialize can rebuild both.
 */
package com.uni.platformSDK;

import android.device.PiccManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.uni.platformSDK.utils.Funs;
import com.uni.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformSDKPiccManagerModule extends UniModule {
    private static final String TAG = PlatformSDKPiccManagerModule.class.getSimpleName();
    private PiccManager mPiccManager;
    /**
     * Has a single worker, so queued card operations run one after another, never concurrently
     * with each other.
     */
    private ExecutorService mExecutorService;
    private boolean isInitialize = false;

    @UniJSMethod(uiThread = false)
    public void initialize() {
        LogHelper.e(TAG, "Picc initialize " + isInitialize);
        if (!isInitialize) {
            mPiccManager = new PiccManager();
            mExecutorService = Executors.newSingleThreadExecutor();
            isInitialize = true;
        }
    }

    @UniJSMethod(uiThread = false)
    public int open() {
        int ret = -1;
        LogHelper.e(TAG, "picc open");
        if (mPiccManager == null) return ret;
        ret = mPiccManager.open();
        LogHelper.e(TAG, "PiccManager open:" + ret);
        return ret;
    }

    /**
     * Returns the card serial as hex, or null when uninitialized or when request finds no card (a
     * result of 0 or below).
     */
    @UniJSMethod(uiThread = false)
    public String check() {
        LogHelper.e(TAG, "picc check");
        String checkRet = null;
        if (mPiccManager == null) return checkRet;
        byte[] CardType = new byte[2];
        byte[] Atq = new byte[14];
        byte[] sak = new byte[1];
        sak[0] = (byte) 0x01;
        byte[] SN = new byte[10];
        int SNLen = 0;
        // request fills CardType and Atq; only a positive result goes on to antisel.
        int scanCard = mPiccManager.request(CardType, Atq);
        if (scanCard > 0) {
            // antisel writes the serial into SN, which has room for 10 bytes, and returns its
            // length; a 4-byte serial gives the hex of SN[0..3] only.
            SNLen = mPiccManager.antisel(SN, sak);
            LogHelper.i(TAG, "SNLen = " + SNLen);
            checkRet = Funs.bytesToHexString(SN,  SNLen);
            LogHelper.i(TAG, "checkRet:" + checkRet);
        }
        return checkRet;
    }

    /**
     * Only the argument checks run on the caller's thread; activation and transmit happen later on
     * the executor, so this returns before the card is touched.
     */
    @UniJSMethod(uiThread = false)
    public void apduTransmit(String apduVal, UniJSCallback callback) {
        LogHelper.e(TAG, "apduTransmit start:" + apduVal);
        if (mPiccManager == null) {
            LogHelper.e(TAG, "apduTransmit not initialized");
            if(callback != null){
                JSONObject data = new JSONObject();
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
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        // The Thread object serves only as a Runnable: the executor's worker calls its run(),
        // which runs the inner Runnable, so the name given here is not the worker's thread name.
        mExecutorService.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int ret = -1;
                    byte[] readBuf = new byte[512];
                    byte[] sw = new byte[2];
                    byte[] atr = new byte[32];//卡复位应答
                    // The card is activated inside the same task as the transmit, so each APDU
                    // gets its own activation and no other queued task can run between the two.
                    ret = mPiccManager.activateEx(atr);

                    LogHelper.e(TAG, "aactivateEx:" + ret);
                    // Only -1 counts as failure; any other value is taken as the ATR length, so 10
                    // means atr[0..9] is logged.
                    if (ret == -1) {
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "-1");
                            data.put("retMsg", "activate fail");
                            callback.invoke(data);
                        }
                        return;
                    }

                    String atrHex = Funs.bytesToHexString(atr, ret);
                    LogHelper.e(TAG, ret + " atr " + atrHex);

                    byte[] apdu = Funs.hexStringToByteArray(apduVal);
                    // readBuf takes up to 512 response bytes; the status word in sw is not
                    // reported.
                    ret = mPiccManager.apduTransmit(apdu, apdu.length, readBuf, sw);
                    LogHelper.e(TAG, " apduTransmit: " + ret);
                    if (ret == -1) {
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "-1");
                            data.put("retMsg", "apdu fail");
                            callback.invoke(data);
                        }
                    } else {
                        // ret is the response length. The hex goes into retData with retMsg
                        // "success", unlike the Icc module, which puts the response in retMsg.
                        String retData = Funs.bytesToHexString(readBuf, ret);
                        LogHelper.i(TAG, "apdu result:" + retData);
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "0");
                            data.put("retMsg", "success");
                            data.put("retData", retData);
                            callback.invoke(data);
                        }
                        return;
                    }

                } catch (Exception e) {
                    // Any exception from activation, hex conversion or transmit ends here with one
                    // generic error callback.
                    e.printStackTrace();
                    LogHelper.e(TAG, "apduTransmit Exception:" + e.toString());
                    if (callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("retCode", "-1");
                        data.put("retMsg", "Apdu error");
                        callback.invoke(data);
                    }
                }
            }
        }, "def apdu"));
    }

    /**
     * Checks the key with Funs.isHexAnd16Byte and the block number against 0..63, then runs the
     * authentication on the executor.
     */
    @UniJSMethod(uiThread = false)
    public void authM1Key(final int blockNo, final String authenVal, final UniJSCallback callback) {
        LogHelper.e(TAG, "m1KeyAuth start:" + blockNo + ">>>>" + authenVal);
        if (mPiccManager == null) {
            LogHelper.e(TAG, "m1KeyAuth not initialized");
            if(callback != null){
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "not initialized");
                callback.invoke(data);
            }
            return;
        }

        if (TextUtils.isEmpty(authenVal)) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "key is empty");
                callback.invoke(data);
            }
            return;
        }
        // Out-of-range blocks such as -1 or 64 skip the executor and get "val is error" at once.
        if (Funs.isHexAnd16Byte(authenVal) && blockNo >= 0 && blockNo <= 63) {
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            mExecutorService.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] SN = new byte[10];
                        byte[] keyData = Funs.hexStringToByteArray(authenVal);
                        // The first argument is fixed at 0; SN goes in as a 10-byte buffer
                        // together with its length.
                        final int ret = mPiccManager.m1_keyAuth(0, blockNo, keyData.length, keyData, SN.length, SN);
                        LogHelper.e(TAG, "m1_keyAuth:" + ret);
                        // retCode is "0" whenever the call returns, even when authentication does
                        // not succeed; the outcome is isAuthen, true only when m1_keyAuth returned
                        // 0.
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "0");
                            data.put("retMsg", "success");
                            data.put("isAuthen", ret == 0);
                            callback.invoke(data);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, " authM1Key Exception:" + e.toString());
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "-1");
                            data.put("retMsg", "auth error");
                            callback.invoke(data);
                        }
                    }
                }
            }, "picc authen"));
            return;
        } else {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "val is error");
                callback.invoke(data);
            }
        }
    }

    /**
     * Reads one block in 0..63 on the executor. Because tasks run in order on one worker, an
     * authM1Key queued before this call finishes before the read starts.
     */
    @UniJSMethod(uiThread = false)
    public void readM1Block(final int blockNo, final UniJSCallback callback) {
        LogHelper.e(TAG, "readM1Block start:" + blockNo);
        if (mPiccManager == null) {
            LogHelper.e(TAG, "m1KeyAuth not initialized");
            if(callback != null){
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "not initialized");
                callback.invoke(data);
            }
            return;
        }

        if (blockNo >= 0 && blockNo <= 63) {
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            mExecutorService.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The buffer holds 20 bytes, but only the first 16 go into retData.
                        byte[] pReadBuf = new byte[20];
                        int result = mPiccManager.m1_readBlock(blockNo, pReadBuf);
                        // Any non-zero result is treated as failure, and the numeric code is not
                        // passed on.
                        if (result != 0) {
                            if (callback != null) {
                                JSONObject data = new JSONObject();
                                data.put("retCode", "-1");
                                data.put("retMsg", "Read M1 Block Fail");
                                callback.invoke(data);
                            }
                        } else {
                            String retData = Funs.bytesToHexString(pReadBuf, 16);
                            LogHelper.i(TAG, "M1 retData:" + retData);
                            if (callback != null) {
                                JSONObject data = new JSONObject();
                                data.put("retCode", "0");
                                data.put("retMsg", "success");
                                data.put("retData", retData);
                                callback.invoke(data);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, " readM1Block Exception:" + e.toString());
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "-1");
                            data.put("retMsg", "readM1Block error");
                            callback.invoke(data);
                        }
                    }
                }
            }, "picc m1 read"));
            return;
        } else {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "val is error");
                callback.invoke(data);
            }
        }
    }

    /**
     * Writes hex blockData to one block in 0..63 on the executor, queued behind any earlier card
     * task.
     */
    @UniJSMethod(uiThread = false)
    public void writeM1Block(final int blockNo, final String blockData, final UniJSCallback callback) {
        LogHelper.e(TAG, "writeM1Block start:" + blockNo + ">>>>" + blockData);
        if (mPiccManager == null) {
            LogHelper.e(TAG, "m1KeyAuth not initialized");
            if(callback != null){
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "not initialized");
                callback.invoke(data);
            }
            return;
        }

        if (TextUtils.isEmpty(blockData)) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "blockData is empty");
                callback.invoke(data);
            }
            return;
        }
        // blockData must pass the same Funs.isHexAnd16Byte check used for keys and APDUs.
        if (Funs.isHexAnd16Byte(blockData) && blockNo >= 0 && blockNo <= 63) {
            if (mExecutorService == null) {
                mExecutorService = Executors.newSingleThreadExecutor();
            }
            mExecutorService.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] writeData = Funs.hexStringToByteArray(blockData);
                        int result = mPiccManager.m1_writeBlock(blockNo, writeData.length, writeData);
                        LogHelper.e(TAG, "m1_writeBlock:" + result);
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            // Unlike the other callbacks here, retCode is the numeric result
                            // itself, with retMsg "success" only when it is 0.
                            data.put("retCode", result);
                            data.put("retMsg", (result == 0) ? "success" : "fail");
                            callback.invoke(data);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, " writeM1Block Exception:" + e.toString());
                        if (callback != null) {
                            JSONObject data = new JSONObject();
                            data.put("retCode", "-1");
                            data.put("retMsg", "writeM1Block error");
                            callback.invoke(data);
                        }
                    }
                }
            }, "picc write M1"));
            return;
        } else {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("retCode", "-1");
                data.put("retMsg", "val is error");
                callback.invoke(data);
            }
        }
    }

    /**
     * Resets the module so that initialize can create a new manager and executor; exceptions are
     * only printed.
     */
    @UniJSMethod(uiThread = false)
    public void release() {
        LogHelper.e(TAG, "release start");
        try{
            isInitialize = false;
            if(mExecutorService != null) {
                // shutdown accepts no new tasks but still runs tasks already queued. Those tasks
                // read mPiccManager when they run, so one that starts after it is nulled below
                // throws and reaches its catch branch.
                mExecutorService.shutdown();
                mExecutorService = null;
            }
            if(mPiccManager != null){
                mPiccManager.close();
                // Once nulled, every card method answers "not initialized" or returns -1 or null
                // until initialize runs again.
                mPiccManager = null;
            };
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
