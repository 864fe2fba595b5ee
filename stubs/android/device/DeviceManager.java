package android.device;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the terminal's device manager (no device here). It keeps the lists and installs
 * made through it, and prints each setting and install as a line. The serial number and
 * IMEIs, which only the hardware knows, are given through serial() and imei().
 * In a list call, action 1 adds the package to the list of that mode, any other value removes it.
 * An install takes the APK's file name, less ".apk", as its package name.
 */
public class DeviceManager {
    private static String sSerial;
    private static final Map<Integer, String> sImeis = new HashMap<>();

    private final Map<Integer, List<String>> mAliveWhiteLists = new HashMap<>();
    private final Map<Integer, List<String>> mAllowInstallApps = new HashMap<>();
    private final Set<String> mInstalled = new HashSet<>();

    /** The hardware: the device's serial number. */
    public static void serial(String serial) {
        sSerial = serial;
    }

    /** The hardware: the IMEI of a SIM slot. */
    public static void imei(int slotId, String imei) {
        sImeis.put(slotId, imei);
    }

    public String getDeviceId() {
        return sSerial;
    }

    public String getImei(int slotId) {
        return sImeis.get(slotId);
    }

    public void setAliveWhiteList(String pkg, int mode, int action) {
        setList(mAliveWhiteLists, "setAliveWhiteList", pkg, mode, action);
    }

    public List<String> getAliveWhiteList(int mode) {
        return new ArrayList<>(mAliveWhiteLists.getOrDefault(mode, new ArrayList<>()));
    }

    public void setAllowInstallApps(String pkg, int mode, int action) {
        setList(mAllowInstallApps, "setAllowInstallApps", pkg, mode, action);
    }

    public List<String> getAllowInstallApps(int mode) {
        return new ArrayList<>(mAllowInstallApps.getOrDefault(mode, new ArrayList<>()));
    }

    private void setList(Map<Integer, List<String>> lists, String call, String pkg, int mode, int action) {
        if (pkg == null || pkg.isEmpty()) {
            throw new IllegalArgumentException("no package name");
        }
        List<String> list = lists.computeIfAbsent(mode, m -> new ArrayList<>());
        list.remove(pkg);
        if (action == 1) {
            list.add(pkg);
        }
        StandIn.line("DeviceManager." + call, new Object[]{pkg, mode, action}, " -> " + list);
    }

    /** Refuses a time before 1970. */
    public boolean setCurrentTime(long when) {
        boolean set = when >= 0;
        StandIn.line("DeviceManager.setCurrentTime", new Object[]{when}, " -> " + set);
        return set;
    }

    /** Answers false, and calls no observer, when the file is not there. */
    public boolean installApplication(String apkFilePath, boolean update, IPackageInstallObserver observer) throws RemoteException {
        File apk = new File(apkFilePath);
        StandIn.line("DeviceManager.installApplication", new Object[]{apkFilePath, update}, apk.isFile() ? "" : " -> no such file");
        if (!apk.isFile()) {
            return false;
        }
        String pkg = apk.getName().replaceFirst("\\.apk$", "");
        mInstalled.add(pkg);
        observer.packageInstalled(pkg, 1);
        return true;
    }

    /** Answers the observer 1 when the package was installed through this manager, else -1. */
    public boolean uninstallApplication(String packageName, boolean keepData, IPackageDeleteObserver observer) throws RemoteException {
        int code = mInstalled.remove(packageName) ? 1 : -1;
        StandIn.line("DeviceManager.uninstallApplication", new Object[]{packageName, keepData}, " -> " + code);
        observer.packageDeleted(packageName, code);
        return true;
    }

    /**
     * These settings only print a line here; on the terminal they switch the hardware or system UI
     * they name.
     */
    public void setAutoRunningApp(ComponentName componentName, int mode) {
        set("setAutoRunningApp", componentName.flattenToString(), mode);
    }

    public void enableHomeKey(boolean enable) {
        set("enableHomeKey", enable);
    }

    public void enableStatusBar(boolean enable) {
        set("enableStatusBar", enable);
    }

    public void setLeftKeyEnabled(boolean enable) {
        set("setLeftKeyEnabled", enable);
    }

    public void setRightKeyEnabled(boolean enable) {
        set("setRightKeyEnabled", enable);
    }

    public void controlWifi(boolean enable) {
        set("controlWifi", enable);
    }

    public void controlBT(boolean enable) {
        set("controlBT", enable);
    }

    public void controlUSB(boolean enable) {
        set("controlUSB", enable);
    }

    public void controlAdb(boolean enable) {
        set("controlAdb", enable);
    }

    public void controlGPS(boolean enable) {
        set("controlGPS", enable);
    }

    public void controlMobileDate(boolean enable) {
        set("controlMobileDate", enable);
    }

    private void set(String call, Object... values) {
        StandIn.line("DeviceManager." + call, values, "");
    }
}
