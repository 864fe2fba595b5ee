package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app host's module base class. The host sets mUniSDKInstance when it
 * creates the module.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
