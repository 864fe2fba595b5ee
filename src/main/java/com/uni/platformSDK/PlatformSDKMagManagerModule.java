/*
 * Forwards reader commands from uni-app to the shared MagUtils singleton, which holds the reader
 * state. This module keeps only the last callback given to setCallback and hands it on.
 */
package com.uni.platformSDK;

import com.uni.platformSDK.service.MagUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PlatformSDKMagManagerModule extends UniModule {
    private static final String TAG = PlatformSDKMagManagerModule.class.getSimpleName();
    /**
     * Stays null until setCallback runs, so a startRead before that passes null to MagUtils.
     */
    UniJSCallback mCallback;

    @UniJSMethod(uiThread = false)
    public void init() {
        MagUtils.getInstance().init();
    }

    @UniJSMethod(uiThread = false)
    public void setCallback(UniJSCallback callback) {
        mCallback = callback;
        MagUtils.getInstance().setCallback(mCallback);
    }

    @UniJSMethod(uiThread = false)
    public void startRead() {
        // init is called again before every read instead of relying on an earlier init call from
        // JS.
        MagUtils.getInstance().init();
        MagUtils.getInstance().startRead(mCallback);
    }

    @UniJSMethod(uiThread = false)
    public void stopRead() {
        MagUtils.getInstance().stopRead();
    }

    @UniJSMethod(uiThread = false)
    public void release() {
        MagUtils.getInstance().release();
    }
}
