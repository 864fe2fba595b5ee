/*
 * Checks PlatformSDKModule's device calls one at a time under Robolectric, with a fresh module per
 * test built through TestHost.module. Identity values are planted through DeviceManager's static
 * setters and read back through the module. Calls that return nothing useful are checked through
 * TestHost.output, which collects one line per DeviceManager call with its arguments. The
 * comparisons are exact, so the order and format of those lines are fixed by the tests.
 */
package com.uni.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.device.DeviceManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** Jobs 1 to 9: PlatformSDKModule's device management. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagementTest {
    private PlatformSDKModule module;

    @Before
    public void setUp() throws Exception {
        module = TestHost.module(PlatformSDKModule.class);
    }

    @Test
    public void identity() {
        DeviceManager.serial("SN-42");
        // The IMEI is planted for slot 1 and read back for the same slot.
        DeviceManager.imei(1, "860000000000029");
        assertEquals("SN-42", module.getDeviceId());
        assertEquals("860000000000029", module.getImei(1));
    }

    @Test
    public void aliveWhiteList() {
        // The list read back is the one under the same second argument: 0 here, and 1 in the next
        // test.
        assertEquals(0, module.setAliveWhiteList("com.example.a", 0, 1));
        assertEquals(Collections.singletonList("com.example.a"), module.getAliveWhiteList(0));
    }

    @Test
    public void allowInstallApps() {
        assertEquals(0, module.setAllowInstallApps("com.example.a", 1, 1));
        assertEquals(Collections.singletonList("com.example.a"), module.getAllowInstallApps(1));
    }

    @Test
    public void failedSettingsAnswerMinusOne() {
        // A null or empty package makes each setter answer -1.
        assertEquals(-1, module.setAliveWhiteList(null, 0, 1));
        assertEquals(-1, module.setAllowInstallApps("", 0, 1));
        assertEquals(-1, module.setAutoRunningApp(null, "com.example.Main", 1));
    }

    @Test
    public void installAndUninstallAnswerThroughTheCallback() throws Exception {
        // createTempFile inserts a random part before the suffix, so the package name is the file
        // name without ".apk".
        File apk = File.createTempFile("com.example.shop", ".apk");
        String pkg = apk.getName().replace(".apk", "");
        TestHost.Answers answers = new TestHost.Answers();
        assertTrue(module.installApplication(apk.getPath(), answers));
        assertTrue(module.uninstallApplication(pkg, answers));
        // The install answer comes first and the uninstall answer second, and both report the
        // package and code 1.
        assertEquals(pkg, ((JSONObject) answers.data.get(0)).getString("pkgName"));
        assertEquals(1, ((JSONObject) answers.data.get(0)).getIntValue("code"));
        assertEquals(pkg, ((JSONObject) answers.data.get(1)).getString("pkgName"));
        assertEquals(1, ((JSONObject) answers.data.get(1)).getIntValue("code"));
    }

    @Test
    public void autoRunningApp() {
        String out = TestHost.output(() -> assertEquals(0, module.setAutoRunningApp("com.example", "com.example.Main", 1)));
        // Package and class are joined with a slash into one component string, and the mode is
        // passed along.
        assertTrue(out, out.contains("DeviceManager.setAutoRunningApp(\"com.example/com.example.Main\", 1)"));
    }

    @Test
    public void currentTime() {
        // Only the reported success is checked; no time is read back.
        assertTrue(module.setCurrentTime(1790000000000L));
    }

    @Test
    public void keysAndStatusBar() {
        String out = TestHost.output(() -> {
            module.enableHomeKey(false);
            module.enableStatusBar(true);
            module.setLeftKeyEnabled(false);
            module.setRightKeyEnabled(true);
        });
        // Each call leaves exactly one line, in call order, with nothing else printed.
        assertEquals("DeviceManager.enableHomeKey(false)\nDeviceManager.enableStatusBar(true)\n"
                + "DeviceManager.setLeftKeyEnabled(false)\nDeviceManager.setRightKeyEnabled(true)\n", out);
    }

    @Test
    public void radiosAndPorts() {
        String out = TestHost.output(() -> {
            module.controlWifi(true);
            module.controlBT(false);
            module.controlUSB(true);
            module.controlAdb(false);
            module.controlGPS(true);
            module.controlMobileDate(false);
        });
        assertEquals("DeviceManager.controlWifi(true)\nDeviceManager.controlBT(false)\nDeviceManager.controlUSB(true)\n"
                + "DeviceManager.controlAdb(false)\nDeviceManager.controlGPS(true)\nDeviceManager.controlMobileDate(false)\n", out);
    }

    @Test
    public void ledsAndNodes() throws Exception {
        // The LED call answers false here, while controlNode writes the value straight into the
        // file at the path.
        assertFalse(module.controlLED(true));
        File node = File.createTempFile("node", "");
        assertTrue(module.controlNode(node.getPath(), "1"));
        assertEquals("1", new String(Files.readAllBytes(node.toPath())));
        // A path below a regular file cannot exist, so the write fails and the call answers false.
        assertFalse(module.controlNode(node.getPath() + "/missing/node", "1"));
    }
}
