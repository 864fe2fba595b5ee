/*
 * Exposes DeviceManager and ScanManager calls to uni-app JavaScript as synchronous methods and
 * callbacks. Each call is wrapped in a catch-all that turns any Throwable into a default result
 * such as -1, false, null, an empty string or an empty array. The device methods share one
 * DeviceManager made with the module, and the scanner methods share a ScanManager that
 * initScanManager creates on first use. A single StatusListener handles both status reporting and
 * image capture. addStatusActionListener or openPreview must register it first, acquireImage then
 * arms a one-shot flag, and the next preview frame is rotated, encoded to JPEG, saved to the app's
 * external cache and sent to the stored callback.
 */
package com.uni.platformSDK;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.device.DeviceManager;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ubx.scanner.StatusListener;
import com.uni.platformSDK.utils.LogHelper;
import com.uni.platformSDK.utils.NodeUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlatformSDKModule extends UniModule {

    private final String TAG = PlatformSDKModule.class.getSimpleName();

    /**
     * Created with the module instance and shared by every device method below. None of them check
     * it for null, so a failure shows up only as a caught Throwable.
     */
    DeviceManager mDeviceManager = new DeviceManager();

    /**
     * Returns whatever the manager reports, or null when the call throws. The value is logged
     * either way, so a null in the log means the lookup failed or returned nothing.
     */
    @UniJSMethod(uiThread = false)
    public String getDeviceId() {
        String sn = null;
        try {
            sn = mDeviceManager.getDeviceId();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogHelper.i(TAG, "getDeviceId()  sn:" + sn);
        return sn;
    }

    /**
     * Returns 0 once the manager call finishes without throwing and -1 otherwise. Nothing the
     * manager might report is read, so 0 only means no exception; mode and action pass through
     * unchanged.
     */
    @UniJSMethod(uiThread = false)
    public int setAliveWhiteList(String pkg, int mode, int action) {
        int ret = -1;
        try {
            mDeviceManager.setAliveWhiteList(pkg, mode, action);
            ret = 0;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "setAliveWhiteList()  Throwable:" + e.getMessage());
            ret = -1;
        }
        return ret;
    }

    /**
     * On any Throwable the caller gets a new empty list, so an empty result does not tell a
     * failure apart from a list that really is empty.
     */
    @UniJSMethod(uiThread = false)
    public List<String> getAliveWhiteList(int mode) {
        try {
            return mDeviceManager.getAliveWhiteList(mode);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAliveWhiteList()  Throwable:" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Passes the manager's boolean straight back. false covers both a refusal by the manager and a
     * thrown error.
     */
    @UniJSMethod(uiThread = false)
    public boolean setCurrentTime(long when) {
        try {
            return mDeviceManager.setCurrentTime(when);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The returned boolean only says whether the manager accepted the request. The install result
     * arrives later through the observer, which puts pkgName and returnCode into a JSON object and
     * invokes the callback once. With a null callback the result is only logged. If the manager
     * call throws, false is returned and the callback never fires.
     */
    @UniJSMethod(uiThread = false)
    public boolean installApplication(final String apkFilePath, final UniJSCallback callback) {
        try {
            // The observer is a binder stub, so packageInstalled runs on a binder thread, not on
            // the thread that called installApplication.
            boolean ret = mDeviceManager.installApplication(apkFilePath, false, new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(String pkgName, int returnCode) throws RemoteException {
                    LogHelper.e(TAG, "installApplication()    packageInstalled()    apkFilePath:" + apkFilePath + "      pkgName:" + pkgName + "      returnCode == " + returnCode);
                    if (callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("pkgName", pkgName);
                        data.put("code", returnCode);
                        callback.invoke(data);
                    }
                }
            });
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like installApplication. The immediate boolean only reports that the request was made,
     * and the observer later sends pkgName and returnCode to the callback once, or only to the log
     * when no callback was given.
     */
    @UniJSMethod(uiThread = false)
    public boolean uninstallApplication(final String packageName, final UniJSCallback callback) {
        try {
            boolean ret = mDeviceManager.uninstallApplication(packageName, false, new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String pkgName, int returnCode) throws RemoteException {
                    LogHelper.i(TAG, "installApplication()    packageDeleted()   packageName:" + packageName + "      pkgName:" + pkgName + "      returnCode == " + returnCode);
                    if (callback != null) {
                        JSONObject data = new JSONObject();
                        data.put("pkgName", pkgName);
                        data.put("code", returnCode);
                        callback.invoke(data);
                    }
                }
            });
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same 0/-1 contract as setAliveWhiteList: 0 means the manager call did not throw, not that
     * the list changed.
     */
    @UniJSMethod(uiThread = false)
    public int setAllowInstallApps(String pkg, int mode, int action) {
        int ret = -1;
        try {
            mDeviceManager.setAllowInstallApps(pkg, mode, action);
            ret = 0;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "setAllowInstallApps()  Throwable:" + e.getMessage());
            ret = -1;
        }
        return ret;
    }

    /**
     * Falls back to an empty list on any Throwable, as getAliveWhiteList does.
     */
    @UniJSMethod(uiThread = false)
    public List<String> getAllowInstallApps(int mode) {
        try {
            return mDeviceManager.getAllowInstallApps(mode);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAllowInstallApps()  Throwable:" + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * pkg and cls are combined into a ComponentName before the manager call. A null cls makes the
     * ComponentName constructor throw, and that inside the try is reported as -1.
     */
    @UniJSMethod(uiThread = false)
    public int setAutoRunningApp(String pkg, String cls, int mode) {
        LogHelper.i(TAG, "setAutoRunningApp()  pkg:" + pkg + "   cls:" + cls + "    mode == " + mode);
        int ret = -1;
        try {
            ComponentName componentName = new ComponentName(pkg, cls);
            mDeviceManager.setAutoRunningApp(componentName, mode);
            ret = 0;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "setAutoRunningApp()  Throwable:" + e.getMessage());
            ret = -1;
        }
        return ret;
    }

    /**
     * Starts from an empty string, so a thrown error gives "" instead of null. Otherwise the
     * manager's value for slotId is returned as is.
     */
    @UniJSMethod(uiThread = false)
    public String getImei(int slotId) {
        LogHelper.i(TAG, "getImei()  slotId:" + slotId);
        String imei = "";
        try {
            imei = mDeviceManager.getImei(slotId);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getImei()  Throwable:" + e.getMessage());
        }
        return imei;
    }

    /**
     * The key, bar and radio toggles below share one shape: log the request, pass the flag on and
     * swallow any Throwable. JavaScript gets no sign of success or failure and has to check the
     * device state separately if it needs to know.
     */
    @UniJSMethod(uiThread = false)
    public void enableHomeKey(boolean enable) {
        LogHelper.i(TAG, "enableHomeKey()  enable:" + enable);
        try {
            mDeviceManager.enableHomeKey(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "enableHomeKey()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void enableStatusBar(boolean enable) {
        LogHelper.i(TAG, "enableStatusBar()  enable:" + enable);
        try {
            mDeviceManager.enableStatusBar(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "enableStatusBar()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setLeftKeyEnabled(boolean enable) {
        LogHelper.i(TAG, "setLeftKeyEnabled()  enable:" + enable);
        try {
            mDeviceManager.setLeftKeyEnabled(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "setLeftKeyEnabled()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setRightKeyEnabled(boolean enable) {
        LogHelper.i(TAG, "setRightKeyEnabled()  enable:" + enable);
        try {
            mDeviceManager.setRightKeyEnabled(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "setRightKeyEnabled()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void controlWifi(boolean enable) {
        LogHelper.i(TAG, "controlWifi()  enable:" + enable);
        try {
            mDeviceManager.controlWifi(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "controlWifi()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void controlBT(boolean enable) {
        LogHelper.i(TAG, "controlBT()  enable:" + enable);
        try {
            mDeviceManager.controlBT(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "controlBT()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void controlUSB(boolean enable) {
        LogHelper.i(TAG, "controlUSB()  enable:" + enable);
        try {
            mDeviceManager.controlUSB(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "controlUSB()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void controlAdb(boolean enable) {
        LogHelper.i(TAG, "controlAdb()  enable:" + enable);
        try {
            mDeviceManager.controlAdb(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "controlAdb()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void controlGPS(boolean enable) {
        LogHelper.i(TAG, "controlGPS()  enable:" + enable);
        try {
            mDeviceManager.controlGPS(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "controlGPS()  Throwable:" + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void controlMobileDate(boolean enable) {
        LogHelper.i(TAG, "controlMobileDate()  enable:" + enable);
        try {
            mDeviceManager.controlMobileDate(enable);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "controlMobileDate()  Throwable:" + e.getMessage());
        }
    }

    /**
     * Picks NodeUtils.openLED or closeLED by the flag and returns that helper's result. Unlike the
     * methods above, no try block wraps the call.
     */
    @UniJSMethod(uiThread = false)
    public boolean controlLED(boolean enable) {
        if (enable) {
            return NodeUtils.openLED();
        } else {
            return NodeUtils.closeLED();
        }
    }

    /**
     * 节点工具
     *
     * @param node
     * @param value
     */
    @UniJSMethod(uiThread = false)
    public boolean controlNode(String node, String value) {
        // Passes node and value straight to NodeUtils.controlNode and returns its result, with no
        // checks here.
        return NodeUtils.controlNode(node, value);
    }

    /**
     * Null until the first scanner call runs initScanManager. It stays null if the ScanManager
     * constructor throws; then methods that check for null return their defaults and those that do
     * not end in a caught NullPointerException.
     */
    ScanManager scanManager;

    /**
     * Like every scanner method, first makes sure the manager exists. Returns false both when it
     * could not be created and when the call throws.
     */
    @UniJSMethod(uiThread = false)
    public boolean openScanner() {
        LogHelper.i(TAG, "openScanner()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.openScanner();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    @UniJSMethod(uiThread = false)
    public boolean closeScanner() {
        LogHelper.i(TAG, "closeScanner()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.closeScanner();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * 锁定扫描
     * 当前扫描模式不支持硬件扫描
     */
    @UniJSMethod(uiThread = false)
    public boolean lockTriggler() {
        LogHelper.i(TAG, "lockTriggler()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.lockTriggler();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * 解锁扫描
     */
    @UniJSMethod(uiThread = false)
    public boolean unlockTriggler() {
        LogHelper.i(TAG, "unlockTriggler()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.unlockTriggler();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * 重置配置参数
     */
    @UniJSMethod(uiThread = false)
    public boolean resetScannerParameters() {
        LogHelper.i(TAG, "resetScannerParameters()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.resetScannerParameters();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * 获取扫描状态
     */
    @UniJSMethod(uiThread = false)
    public boolean getScannerState() {
        LogHelper.i(TAG, "getScannerState()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.getScannerState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * 开始解码
     */
    @UniJSMethod(uiThread = false)
    public boolean startDecode() {
        LogHelper.i(TAG, "startDecode()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.startDecode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * 停止解码
     */
    @UniJSMethod(uiThread = false)
    public boolean stopDecode() {
        LogHelper.i(TAG, "stopDecode()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.stopDecode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    @UniJSMethod(uiThread = false)
    public boolean getTriggerLockState() {
        LogHelper.i(TAG, "getTriggerLockState()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.getTriggerLockState();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * -1 is the fallback when there is no manager or the call throws; any other value is the
     * manager's own code.
     */
    @UniJSMethod(uiThread = false)
    public int getScannerType() {
        LogHelper.i(TAG, "getTriggerLockState()  ");
        int ret = -1;
        initScanManager();
        try {
            if (scanManager != null) {
                ret = scanManager.getScannerType();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same -1 fallback as getScannerType.
     */
    @UniJSMethod(uiThread = false)
    public int getOutputMode() {
        LogHelper.i(TAG, "getOutputMode()  ");
        int ret = -1;
        initScanManager();
        try {
            if (scanManager != null) {
                ret = scanManager.getOutputMode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public boolean switchOutputMode(int mode) {
        LogHelper.i(TAG, "switchOutputMode()  " + mode);
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.switchOutputMode(mode);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * Writes trig as the only value of parameter 8 through setParameterInts and returns that
     * call's int, or -1 with no manager or on a throw. trig is not checked here. setScanMode sets
     * the trigger a different way, through setTriggerMode with Triggering constants.
     */
    @UniJSMethod(uiThread = false)
    public int setTriggerMode(int trig) {
        LogHelper.i(TAG, "setTriggerMode()  " + trig);
        int ret = -1;
        initScanManager();
        try {
            if (scanManager != null) {
                // 参数 8：触发模式
                int[] index = new int[]{8};
                int[] values = new int[]{trig};
                ret = scanManager.setParameterInts(index, values);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Both arrays go to the manager unchanged; this wrapper only adds the false fallback.
     */
    @UniJSMethod(uiThread = false)
    public boolean setParameterString(int[] index, String[] value) {
        LogHelper.i(TAG, "setParameterString()  ");
        boolean retB = false;
        initScanManager();
        try {
            if (scanManager != null) {
                retB = scanManager.setParameterString(index, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retB;
    }

    /**
     * Writes scanner properties rather than parameters. openPreview and stopPreview use the same
     * id-array form for property 3075.
     */
    @UniJSMethod(uiThread = false)
    public int setPropertyInts(int[] index, int[] value) {
        LogHelper.i(TAG, "setPropertyInts()  ");
        int ret = -1;
        initScanManager();
        try {
            if (scanManager != null) {
                ret = scanManager.setPropertyInts(index, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns a zero-length array, not null, when the manager is missing or throws.
     */
    @UniJSMethod(uiThread = false)
    public int[] getParameterInts(int[] index) {
        LogHelper.i(TAG, "getParameterInts()  ");
        initScanManager();
        try {
            if (scanManager != null) {
                return scanManager.getParameterInts(index);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new int[0];
    }

    /**
     * An empty array replaces the result only on a throw or when there is no manager. Otherwise
     * the manager's array is returned as is.
     */
    @UniJSMethod(uiThread = false)
    public String[] getParameterString(int[] index) {
        LogHelper.i(TAG, "getParameterString()  ");
        initScanManager();
        if (scanManager != null) {
            String[] arr = null;
            try {
                arr = scanManager.getParameterString(index);
            } catch (Throwable e) {
                e.printStackTrace();
                arr = new String[0];
            }
            return arr;
        }
        return new String[0];
    }

    /**
     * 设置触发模式与输出模式
     *
     * @param triggerMode 0 为 HOST，其他为 CONTINUOUS
     * @param outputMode  输出模式
     */
    @UniJSMethod(uiThread = false)
    public void setScanMode(int triggerMode, int outputMode) {
        LogHelper.i(TAG, "setScanMode outputMode:" + outputMode);
        initScanManager();
        try {
            if (triggerMode == 0) {
                scanManager.setTriggerMode(Triggering.HOST);
            } else {
                scanManager.setTriggerMode(Triggering.CONTINUOUS);
            }
            scanManager.switchOutputMode(outputMode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * startScan and stopScan make the same manager calls as startDecode and stopDecode but drop
     * the results.
     */
    @UniJSMethod(uiThread = false)
    public void startScan() {
        LogHelper.i(TAG, "setScanMode startScan() ");
        initScanManager();
        try {
            if (scanManager != null) {
                scanManager.startDecode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopScan() {
        LogHelper.i(TAG, "setScanMode stopScan() ");
        initScanManager();
        try {
            if (scanManager != null) {
                scanManager.stopDecode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置属性（操作码，操作参数集合，返回值：0 成功，-1失败）
     */
    @UniJSMethod(uiThread = false)
    public void setScanParameterString(int[] index, String[] value, UniJSCallback callback) {
        LogHelper.i(TAG, "setScanParameterString()  ");
        int ret = -1;
        initScanManager();
        try {
            if (scanManager != null) {
                boolean retB = scanManager.setParameterString(index, value);
                if (retB)
                    ret = 0;
                else
                    ret = -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (callback != null)
            callback.invoke(ret);
    }

    /**
     * Sends the manager's int as is, or -1 when there is no manager or on a throw. The callback
     * fires once whenever it is non-null.
     */
    @UniJSMethod(uiThread = false)
    public void setScanParameterInts(int[] index, int[] value, UniJSCallback callback) {
        LogHelper.i(TAG, "setScanParameterInts()  ");
        int ret = -1;
        initScanManager();
        try {
            if (scanManager != null) {
                ret = scanManager.setParameterInts(index, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (callback != null)
            callback.invoke(ret);
    }

    /**
     * The callback fires only when a manager exists and getParameterInts returns. With no manager,
     * or if the call throws, JavaScript never hears back.
     */
    @UniJSMethod(uiThread = false)
    public void getScanParameterInts(int[] index, UniJSCallback callback) {
        LogHelper.i(TAG, "setScanParameterInts()  ");
        initScanManager();
        try {
            if (scanManager != null) {
                int[] ret = scanManager.getParameterInts(index);
                if (callback != null)
                    callback.invoke(ret);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On a throw the callback gets an empty array, but with no manager it is never called.
     * getScanParameterInts, by contrast, stays silent in both cases.
     */
    @UniJSMethod(uiThread = false)
    public void getScanParameterString(int[] index, UniJSCallback callback) {
        LogHelper.i(TAG, "setScanParameterInts()  ");
        initScanManager();
        if (scanManager != null) {
            String[] ret = null;
            try {
                ret = scanManager.getParameterString(index);
            } catch (Throwable e) {
                e.printStackTrace();
                ret = new String[0];
            }
            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    /**
     * Set by addStatusActionListener and read by statusListener. A later call replaces it, so only
     * the most recent JavaScript listener gets status events.
     */
    private UniJSCallback callbackStatus;

    /**
     * 监听扫描状态
     */
    @UniJSMethod(uiThread = false)
    public void addStatusActionListener(UniJSCallback callback) {
        callbackStatus = callback;
        LogHelper.i(TAG, "addStatusActionListener() ");
        initScanManager();
        try {
            scanManager.addStatusActionListener(statusListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering statusListener also stops preview frames, since capture uses the same
     * listener. callbackStatus is kept, so a later openPreview starts sending status events to it
     * again.
     */
    @UniJSMethod(uiThread = false)
    public void removeStatusActionListener() {
        LogHelper.i(TAG, "removeStatusActionListener()  ");
        initScanManager();
        try {
            scanManager.removeStatusActionListener(statusListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ScanManager at most once. A constructor failure is swallowed, and because the
     * field stays null the next call tries again.
     */
    private void initScanManager() {
        try {
            if (scanManager == null) {
                scanManager = new ScanManager();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the shared listener before writing 0 to property 3075, so status callbacks stop too.
     * If the removal throws, the property write is skipped.
     */
    @UniJSMethod(uiThread = false)
    public void stopPreview() {
        initScanManager();
        try {
            scanManager.removeStatusActionListener(statusListener);
            int[] id = {3075};
            int[] value = {0};
            scanManager.setPropertyInts(id, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers statusListener first and then writes mode to property 3075. The registration is
     * what lets frames reach onStatus and lets acquireImage work. If addStatusActionListener
     * throws, the property is not written.
     */
    @UniJSMethod(uiThread = false)
    public void openPreview(int mode) {
        initScanManager();
        try {
            scanManager.addStatusActionListener(statusListener);
            int[] id = {3075};
            int[] value = {mode};
            scanManager.setPropertyInts(id, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot capture flag. acquireImage sets it and the first format-128 preview frame clears
     * it, so each acquireImage call produces at most one image.
     */
    private boolean isAcquire = false;

    /**
     * Captures nothing by itself; it only arms the flag and stores the callback, so nothing is
     * sent until a preview frame arrives through statusListener. Calling it again before a frame
     * arrives replaces the callback, and the earlier one never fires.
     */
    @UniJSMethod(uiThread = false)
    public void acquireImage(UniJSCallback callback) {
        callbackPreview = callback;
        isAcquire = true;
    }

    /**
     * Gets the JSON result of a capture through invoke, which is meant for a single reply.
     * acquireImage supplies a new one each time.
     */
    private UniJSCallback callbackPreview;
    //上次状态，用于减少日志
    private int lastEvent = -1;
    /**
     * One listener instance does two jobs: it forwards status events 2, 3 and 4 to callbackStatus,
     * and turns event-10 frames into captured images. lastEvent holds the previous event, so the
     * frame size is logged once per unbroken run of event 10 instead of for every frame. Every
     * other event is logged each time.
     */
    StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatus(int event, Bundle bundle) {
            // invokeAndKeepAlive keeps the JavaScript callback usable for later events, so one
            // registration receives every 2, 3 or 4 event. Other events are only logged.
            if (event == 4 || event == 3 || event == 2) {
                if (callbackStatus != null) {
                    callbackStatus.invokeAndKeepAlive(event);
                }
            }
            if (event != 10) {
                lastEvent = event;
                Log.i("onStatus", "onStatus()   event = " + event);
            }
            // Only frames whose bundle format is 128 are handled. Other formats are ignored and do
            // not update lastEvent.
            if (event == 10) {//预览
                int format = bundle.getInt("format");
                if (format == 128) {
                    int previewRotate = bundle.getInt("previewRotate");
                    int width = bundle.getInt("width");
                    int height = bundle.getInt("height");
                    // The bundle fields are read before the isAcquire check, so the size log still
                    // appears when no capture is pending.
                    byte[] rawData = bundle.getByteArray("previewData");
                    if (lastEvent != 10) {
                        lastEvent = 10;
                        Log.d("onStatus", "onStatus()   previewRotate = " + previewRotate + "   width:" + width + "   height:" + height);
                    }
                    // Frames with no pending acquireImage are dropped here, and the log line is
                    // written for every such frame.
                    if (!isAcquire) {
                        Log.i("onStatus", "onStatus()   isAcquire == false");
                        return;
                    }
                    // Cleared before the slow rotate and save, so any frame that arrives while
                    // this one is being processed finds the flag false and does not start a second
                    // capture.
                    isAcquire = false;
                    byte[] frameData;
                    // Every branch passes previewRotate to rotateYUV420. The reported size swaps
                    // width and height exactly when the rotation is 90 or 270, matching the bitmap
                    // that rotateYUV420 builds. Example: a 640x480 frame with previewRotate 90 is
                    // reported as width 480, height 640.
                    if (width < height) {
                        if (previewRotate == 270) {
                            frameData = rotateYUV420(width, height, rawData, previewRotate);
                            updateImageData(frameData, height, width);
                        } else if (previewRotate == 180) {
                            frameData = rotateYUV420(width, height, rawData, previewRotate);
                            updateImageData(frameData, width, height);
                        } else if (previewRotate == 90) {
                            frameData = rotateYUV420(width, height, rawData, previewRotate);
                            updateImageData(frameData, height, width);
                        } else {
                            frameData = rotateYUV420(width, height, rawData, previewRotate);
                            updateImageData(frameData, width, height);
                        }
                    } else {
                        if (previewRotate == 180) {
                            frameData = rotateYUV420(width, height, rawData, previewRotate);
                            updateImageData(frameData, width, height);
                        } else {
                            frameData = rotateYUV420(width, height, rawData, previewRotate);
                            boolean turned = previewRotate == 90 || previewRotate == 270;
                            updateImageData(frameData, turned ? height : width, turned ? width : height);
                        }
                    }
                }
            }
        }
    };

    /**
     * Writes the JPEG to a fixed file name in the app's external cache, so each capture overwrites
     * the one before. The path field holds either the file path or a failure message, and width
     * and height are sent even when saving failed. Without callbackPreview nothing is saved.
     */
    private void updateImageData(byte[] datas, int width, int height) {
        if (callbackPreview != null) {
            JSONObject data = new JSONObject();
            Log.i("onStatus", "invoke() .");
            String filename = mUniSDKInstance.getContext().getExternalCacheDir() + File.separator + "uniapp.jpg";
            boolean isSave = saveJpg(filename, datas);
            if (isSave) {
                data.put("path", filename);
            } else {
                data.put("path", "Image saving failure");
            }
            data.put("width", width);
            data.put("height", height);
            Log.i("onStatus", "invoke() ..");
            callbackPreview.invoke(data);
        }
    }

    /**
     * Takes already-encoded JPEG bytes, such as those rotateYUV420 produces, decodes them into a
     * mutable RGB_565 copy and re-encodes that to the file at quality 100. Null bytes return false
     * at once. If decodeByteArray cannot decode the data it returns null and the copy call throws,
     * which the outer catch turns into false.
     */
    public boolean saveJpg(String filename, byte[] bytes) {
        Bitmap bitmap = null;
        if (bytes == null) {
            Log.e("onStatus", "onStatus()   bytes == null");
            return false;
        }
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).copy(Bitmap.Config.RGB_565, true);
            File file = new File(filename);
            if (!file.exists()) {
                // FileOutputStream creates or truncates the file anyway, so this call only covers
                // the case where the file does not yet exist.
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                // sync forces the bytes to storage before true is returned, so JavaScript that
                // reads the path right after the callback sees the full image.
                out.getFD().sync();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a failure. The success path returns from inside the stream block
        // before this cleanup runs.
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a grayscale image from the first width*height bytes of rawData, one byte per pixel in
     * row order, rotated by rotate degrees, and returns it as JPEG bytes, not YUV data. Returns
     * null for null or empty input or on any Throwable, for example when rawData is shorter than
     * width*height.
     */
    private byte[] rotateYUV420(int width, int height, byte[] rawData, int rotate) {
        try {
            if (rawData == null || rawData.length <= 0) {
                return null;
            }
            // setPixels writes and reads only the first width*height entries. Each source pixel
            // (x, y) lands at exactly one output index, chosen by rotate.
            int[] array = new int[(width * height) * 2];
            int index = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Worked on a 4x2 source: for 270, pixel (0,0) goes to index (4-0-1)*2+0 = 6,
                    // which is row 3, column 0 of the 2-wide output. For 90 it goes to 0*2+(2-0-1)
                    // = 1, row 0, column 1. For 180 it goes to 3+1*4 = 7, the last pixel. Any
                    // other rotate value copies in place.
                    if (rotate == 270) {
                        index = (width - x - 1) * height + y;
                    } else if (rotate == 90) {
                        index = x * height + (height - y - 1);
                    } else if (rotate == 180) {
                        index = (width - x - 1) + (height - y - 1) * width;
                    } else {
                        index = x + y * width;
                    }
                    // 亮度值复制到 R、G、B 三个通道
                    array[index] = rawData[x + y * width] * 65793;
                }
            }
            // For 90 and 270 the output is height wide and width tall, which is why setPixels uses
            // outWidth as its stride.
            boolean turned = rotate == 90 || rotate == 270;
            int outWidth = turned ? height : width;
            int outHeight = turned ? width : height;
            Bitmap yuvbitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
            if (yuvbitmap != null) {
                yuvbitmap.setPixels(array, 0, outWidth, 0, 0, outWidth, outHeight);
            }
            if (yuvbitmap == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // saveJpg decodes these bytes again, so every capture is encoded to JPEG twice.
            yuvbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//保存为jpg
            // Only the compressed bytes are returned, so the bitmap can be recycled once they are
            // in the stream.
            yuvbitmap.recycle();
            return baos.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
