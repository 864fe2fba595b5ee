package com.uni.platformSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.device.ScanManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Jobs 10 to 15: PlatformSDKModule's barcode scanner. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Replaced before every test, with a UniSDKInstance attached as TestHost.module sets it up.
     */
    private PlatformSDKModule module;

    @Before
    public void setUp() throws Exception {
        module = TestHost.module(PlatformSDKModule.class);
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never opened a preview, so stopPreview must
        // not fail when no preview is open.
        module.stopPreview();
    }

    @Test
    public void powerAndState() {
        assertTrue(module.openScanner());
        assertTrue(module.getScannerState());
        assertEquals(1, module.getScannerType());
        assertTrue(module.closeScanner());
        assertFalse(module.getScannerState());
    }

    @Test
    public void triggerLockAndMode() {
        assertTrue(module.lockTriggler());
        assertTrue(module.getTriggerLockState());
        assertTrue(module.unlockTriggler());
        assertFalse(module.getTriggerLockState());
        assertEquals(0, module.setTriggerMode(1));
        assertArrayEquals(new int[]{1}, module.getParameterInts(new int[]{8}));
    }

    @Test
    public void scanModeChoosesHostForZeroElseContinuous() {
        // Scan mode 0 leaves parameter 8 at 0, and the second argument becomes the output mode,
        // here 1.
        module.setScanMode(0, 1);
        assertArrayEquals(new int[]{0}, module.getParameterInts(new int[]{8}));
        assertEquals(1, module.getOutputMode());
        // A non-zero scan mode, here 2, sets parameter 8 to 1, and output mode 0 is kept as given.
        module.setScanMode(2, 0);
        assertArrayEquals(new int[]{1}, module.getParameterInts(new int[]{8}));
        assertEquals(0, module.getOutputMode());
    }

    @Test
    public void decodingAndOutput() {
        module.openScanner();
        assertTrue(module.startDecode());
        assertTrue(module.stopDecode());
        String out = TestHost.output(() -> {
            module.startScan();
            module.stopScan();
        });
        assertEquals("ScanManager.startDecode() -> true\nScanManager.stopDecode() -> true\n", out);
        assertTrue(module.switchOutputMode(1));
        assertEquals(1, module.getOutputMode());
    }

    @Test
    public void parameters() throws Exception {
        assertTrue(module.setParameterString(new int[]{200, 201}, new String[]{"pre", "post"}));
        assertArrayEquals(new String[]{"pre", "post"}, module.getParameterString(new int[]{200, 201}));
        // setPropertyInts writes to the same map that getParameterInts reads, so 7 comes back from
        // index 4.
        assertEquals(0, module.setPropertyInts(new int[]{4}, new int[]{7}));
        assertArrayEquals(new int[]{7}, module.getParameterInts(new int[]{4}));
        // After the reset every parameter reads its unset value, so index 4 gives 0 instead of 7.
        assertTrue(module.resetScannerParameters());
        assertArrayEquals(new int[]{0}, module.getParameterInts(new int[]{4}));

        // The callback variants are read right after they are called, with no await, so each
        // answer is already in answers when its call returns; indexes 0 to 5 follow the six calls
        // in order.
        TestHost.Answers answers = new TestHost.Answers();
        module.setScanParameterString(new int[]{202}, new String[]{"x"}, answers);
        module.getScanParameterString(new int[]{202}, answers);
        module.setScanParameterInts(new int[]{5}, new int[]{3}, answers);
        module.getScanParameterInts(new int[]{5}, answers);
        // Two indexes against one value: the length mismatch makes both the int and the string
        // call answer -1, as answers 4 and 5.
        module.setScanParameterInts(new int[]{5, 6}, new int[]{3}, answers);
        module.setScanParameterString(new int[]{5, 6}, new String[]{"x"}, answers);
        // The set calls answer 0 on success, unlike setParameterString above, which answered true.
        // The get calls answer arrays, of which only the first element is compared.
        assertEquals(Arrays.asList(0, "x", 0, 3, -1, -1), Arrays.asList(answers.data.get(0), ((String[]) answers.data.get(1))[0],
                answers.data.get(2), ((int[]) answers.data.get(3))[0], answers.data.get(4), answers.data.get(5)));
    }

    @Test
    public void onlyStatusEventsTwoToFourReachThePage() {
        TestHost.Answers answers = new TestHost.Answers();
        // Fires events 1 to 5, but only 2, 3 and 4 reach answers; after the listener is removed, a
        // further event 3 adds nothing.
        module.addStatusActionListener(answers);
        for (int event = 1; event <= 5; event++) {
            ScanManager.status(event);
        }
        module.removeStatusActionListener();
        ScanManager.status(3);
        assertEquals(Arrays.asList(2, 3, 4), answers.data);
    }

    /** A frame with a bright block at its top left corner; answers where the block is in the JPEG. */
    private String snapshot(int width, int height, int rotate, int expectWidth, int expectHeight) throws Exception {
        // One grey byte per pixel, row by row. Only the top-left quarter (x below width/2, y below
        // height/2) is set to 127; the rest stays 0.
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                frame[x + y * width] = 127;
            }
        }
        TestHost.Answers answers = new TestHost.Answers();
        // Both calls must come before the frame, because a frame that arrives with no pending
        // acquireImage gives no answer.
        module.openPreview(1);
        module.acquireImage(answers);
        // 128 is the format value that answers an acquire; framesAreIgnoredUntilAnImageIsAcquired
        // shows that 129 does not.
        ScanManager.preview(128, width, height, rotate, frame);
        // The answer is a JSONObject holding the saved JPEG's path and its width and height, both
        // checked against the decoded file.
        JSONObject answer = (JSONObject) answers.data.get(0);
        byte[] file = Files.readAllBytes(Paths.get(answer.getString("path")));
        Bitmap jpeg = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(expectWidth, jpeg.getWidth());
        assertEquals(expectHeight, jpeg.getHeight());
        assertEquals(expectWidth, answer.getIntValue("width"));
        assertEquals(expectHeight, answer.getIntValue("height"));
        String corner = "";
        // Samples the centre of each quadrant, at 1/4 and 3/4 of each side. For a 16x8 image these
        // are (4,2), (12,2), (4,6) and (12,6). Only the bright quadrant adds its name, so the
        // result names a single corner.
        for (int y = 1; y <= 3; y += 2) {
            for (int x = 1; x <= 3; x += 2) {
                // A grey pixel has equal red, green and blue, so red alone tells the block (127)
                // from the background (0); 64 lies between the two.
                if (Color.red(jpeg.getPixel(expectWidth * x / 4, expectHeight * y / 4)) > 64) {
                    corner += (y == 1 ? "top" : "bottom") + " " + (x == 1 ? "left" : "right");
                }
            }
        }
        return corner;
    }

    @Test
    public void previewSnapshotIsTheFrameTurnedByPreviewRotate() throws Exception {
        // Rotations 0 and 180 keep the frame's size. 180 moves the block from top left to bottom
        // right.
        assertEquals("top left", snapshot(16, 8, 0, 16, 8));
        assertEquals("bottom right", snapshot(16, 8, 180, 16, 8));
        // A 90 turn swaps the sides (16x8 becomes 8x16) and moves the top-left block to the top
        // right, so the turn is clockwise.
        assertEquals("top right", snapshot(16, 8, 90, 8, 16));
        assertEquals("top right", snapshot(8, 16, 90, 16, 8));
        // At 270 the top-left block ends at the bottom left, the reverse of the 90 case.
        assertEquals("bottom left", snapshot(8, 16, 270, 16, 8));
        assertEquals("bottom right", snapshot(8, 16, 180, 8, 16));
        assertEquals("top left", snapshot(8, 16, 0, 8, 16));
    }

    @Test
    public void framesAreIgnoredUntilAnImageIsAcquired() {
        TestHost.Answers answers = new TestHost.Answers();
        module.openPreview(1);
        // This frame comes before any acquireImage and is dropped; it is not kept for the acquire
        // that follows.
        ScanManager.preview(128, 4, 4, 0, new byte[16]);
        module.acquireImage(answers);
        // A frame in format 129 leaves the pending acquire unanswered.
        ScanManager.preview(129, 4, 4, 0, new byte[16]);
        assertTrue(answers.data.isEmpty());
        // The first format-128 frame answers the acquire. The second finds no request pending, so
        // exactly one answer is kept.
        ScanManager.preview(128, 4, 4, 0, new byte[16]);
        ScanManager.preview(128, 4, 4, 0, new byte[16]);
        assertEquals(1, answers.data.size());
    }
}
