/*
 * Tests the printer module by capturing its output, where each PrinterManager call prints one line
 * with its arguments and its return value. print wraps a JSON item list as the printData of a
 * startPrint call with a null context. The tests then check both the captured draw calls and the
 * answer in answers. PrinterManager.paper sets how much paper the printer has, and tearDown
 * restores an unlimited amount so that a test which runs short leaves the next test unaffected.
 */
package com.uni.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 20 to 24: PlatformSDKPrinterManagerModule. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    private final PlatformSDKPrinterManagerModule module = new PlatformSDKPrinterManagerModule();
    private final TestHost.Answers answers = new TestHost.Answers();

    @After
    public void tearDown() {
        PrinterManager.paper(Integer.MAX_VALUE);
    }

    private String print(String printData) {
        return TestHost.output(() -> module.startPrint(null, JSON.parseObject("{\"printData\":" + printData + "}"), answers));
    }

    /**
     * A blank PNG of the given size. Its content never matters, only its dimensions after scaling.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void directCalls() {
        String out = TestHost.output(() -> {
            assertEquals(0, module.open());
            assertEquals(0, module.setupPage(384, -1));
            assertEquals(0, module.drawText("Hi", 0, 0, "", 24, false, false, 0));
            assertEquals(0, module.drawBarcode("123", 0, 30, 20, 300, 80, 0));
            assertEquals(0, module.printPage(0));
            assertEquals(0, module.getStatus());
            assertEquals(30, module.getTemp());
            assertEquals(0, module.close());
        });
        // Page height 110 is the barcode's y of 30 plus its height of 80.
        assertTrue(out, out.contains("PrinterManager.drawText(\"Hi\", 0, 0, \"\", 24, false, false, 0) -> 0\n"
                + "PrinterManager.drawBarcode(\"123\", 0, 30, 20, 300, 80, 0) -> 0\n"
                + "PrinterManager.printPage(0) page height 110 -> 0\n"));
    }

    @Test
    public void receiptFromJson() throws Exception {
        File logo = File.createTempFile("logo", ".png");
        try (FileOutputStream file = new FileOutputStream(logo)) {
            file.write(png(20, 10));
        }
        // No item gives LINEHEIGHT or OFFSET, so each item starts where the previous one ended.
        String out = print("[{\"text\":\"SHOP\",\"align\":1,\"fontSize\":2,\"fontBold\":true},"
                + "{\"align\":3,\"leftText\":\"Tea\",\"rightText\":\"3.50\"},"
                + "{\"align\":4,\"leftText\":\"1\",\"centerText\":\"x\",\"rightText\":\"3.50\"},"
                + "{\"type\":1,\"barcode\":\"70050020020\",\"align\":1},"
                + "{\"type\":2,\"barcode\":\"https://example.org\",\"align\":2},"
                + "{\"type\":3,\"imageType\":0,\"imageData\":\"" + Base64.getEncoder().encodeToString(png(40, 20)) + "\",\"height\":40},"
                + "{\"type\":3,\"imageType\":1,\"imageData\":\"" + logo.getPath() + "\",\"height\":20,\"offsetY\":5},"
                + "{\"type\":4,\"feedLineCount\":2}]");
        assertEquals(JSON.parse("{\"code\":\"00\",\"retMsg\":\"打印成功\"}"), answers.data.get(0));
        String[] lines = out.split("\n");
        // The title is centred at level 2, size 32, so the row below it starts at y 32.
        assertTrue(out, lines[2].matches("PrinterManager.drawText\\(\"SHOP\", 1\\d\\d, 0, null, 32, true, false, 0\\) -> 0"));
        assertTrue(out, lines[3].startsWith("PrinterManager.drawText(\"Tea\", 0, 32, null, 32,"));
        // The right-aligned 3.50 ends at the paper's edge, so its x lies in the 300s.
        assertTrue(out, lines[4].matches("PrinterManager.drawText\\(\"3.50\", 3\\d\\d, 32, .*"));
        assertTrue(out, lines[5].startsWith("PrinterManager.drawText(\"1\", 0, 64,"));
        assertTrue(out, lines[6].matches("PrinterManager.drawText\\(\"x\", 1\\d\\d, 64, .*"));
        assertTrue(out, lines[7].matches("PrinterManager.drawText\\(\"3.50\", 3\\d\\d, 64, .*"));
        // Barcode width 300 and height 100 are the defaults when the item gives none. Centred, x =
        // (384 - 300) / 2 = 42, at y = 64 + 32 = 96.
        assertEquals("PrinterManager.drawBarcode(\"70050020020\", 42, 96, 20, 300, 100, 0) -> 0", lines[8]);
        // The QR code is 100 dots and aligned right: x = 384 - 100 = 284, and y = 96 + 100 = 196.
        assertEquals("PrinterManager.drawBarcode(\"https://example.org\", 284, 196, 58, 100, 100, 0) -> 0", lines[9]);
        // The 40x20 PNG at height 40 scales to 80x40 at y 296. The next image adds offsetY 5, so
        // it lands at 296 + 40 + 5 = 341.
        assertTrue(out, lines[10].matches("PrinterManager.drawBitmap\\(\".*png 80x40\", 0, 296\\) -> 0"));
        assertTrue(out, lines[11].matches("PrinterManager.drawBitmap\\(\".*png 40x20\", 0, 341\\) -> 0"));
        // The page ends at the last image, 341 + 20 = 361. The two fed lines, 2 x 32 = 64 dots,
        // are fed after printing.
        assertEquals("PrinterManager.printPage(0) page height 361 -> 0", lines[12]);
        assertEquals("PrinterManager.paperFeed(64) -> 0", lines[13]);
    }

    @Test
    public void missingOrEmptyPrintData() {
        // A missing printData and an empty list answer with different messages, in that order.
        module.startPrint(null, new JSONObject(), answers);
        module.startPrint(null, JSON.parseObject("{\"printData\":[]}"), answers);
        assertEquals("打印数据为空", ((JSONObject) answers.data.get(0)).getString("retMsg"));
        assertEquals("printData字段为空", ((JSONObject) answers.data.get(1)).getString("retMsg"));
    }

    @Test
    public void printerThatIsNotReadyPrintsNothing() {
        // With no paper, the status check answers with retCode 240 before anything is drawn.
        PrinterManager.paper(0);
        String out = print("[{\"text\":\"A\"}]");
        assertEquals(JSON.parse("{\"retCode\":\"240\",\"retMsg\":\"打印机缺纸\"}"), answers.data.get(0));
        assertFalse(out, out.contains("drawText"));
    }

    @Test
    public void failedPrintIsAnswered() {
        // Paper 10 lets printing start, but the print fails, and this answer uses the key code
        // rather than retCode.
        PrinterManager.paper(10);
        print("[{\"text\":\"A\"},{\"text\":\"B\"}]");
        assertEquals(JSON.parse("{\"code\":\"240\",\"retMsg\":\"打印机缺纸\"}"), answers.data.get(0));
    }

    @Test
    public void fontTextSizeWinsOverFontSize() {
        // A's fontTextSize of 40 wins over level 0. B and C then draw at 16 dots, so their y
        // values are 0 + 40 = 40 and 40 + 16 = 56.
        String out = print("[{\"text\":\"A\",\"fontTextSize\":40,\"fontSize\":0},{\"text\":\"B\",\"fontSize\":0},{\"text\":\"C\"}]");
        assertTrue(out, out.contains("drawText(\"A\", 0, 0, null, 40,"));
        assertTrue(out, out.contains("drawText(\"B\", 0, 40, null, 16,"));
        assertTrue(out, out.contains("drawText(\"C\", 0, 56, null, 16,"));
    }

    @Test
    public void imageThatFailsToLoadIsSkipped() {
        // A missing file and bad base64 are both skipped without an error answer and add no
        // height, so A lands at y 0.
        String out = print("[{\"type\":3,\"imageType\":1,\"imageData\":\"/no/such.png\"},{\"type\":3,\"imageData\":\"!!\"},{\"text\":\"A\"}]");
        assertEquals("打印成功", ((JSONObject) answers.data.get(0)).getString("retMsg"));
        assertFalse(out, out.contains("drawBitmap"));
        assertTrue(out, out.contains("drawText(\"A\", 0, 0,"));
    }

    @Test
    public void paintViewReceiptIsOneBitmap() throws Exception {
        String out = TestHost.output(() -> module.startPrintPaintView(null, JSON.parseObject("{\"printData\":["
                + "{\"text\":\"TITLE\",\"align\":1,\"fontSize\":2},{\"align\":3,\"leftText\":\"Tea\",\"rightText\":\"3.50\",\"fontSize\":1},"
                + "{\"type\":1,\"barcode\":\"1\"}]}"), answers));
        assertEquals("打印成功", ((JSONObject) answers.data.get(0)).getString("retMsg"));
        // The whole PaintView receipt arrives as one bitmap, 384 wide, drawn at 0, 0. The pattern
        // captures the PNG path and the bitmap's height.
        Matcher drawn = Pattern.compile("drawBitmap\\(\"(.*png) 384x(\\d+)\", 0, 0\\)").matcher(out);
        assertTrue(out, drawn.find());
        byte[] file = Files.readAllBytes(Paths.get(drawn.group(1)));
        Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
        // The top half holds the centred title, so only the middle sixths have ink. The bottom
        // half holds Tea at the left edge and 3.50 at the right edge.
        int half = Integer.parseInt(drawn.group(2)) / 2;
        assertEquals("  ##  ", ink(bitmap, 0, half));
        assertEquals("#    #", ink(bitmap, half, 2 * half));
    }

    /** Which sixths of the bitmap's width have dark pixels between rows top and bottom. */
    private static String ink(Bitmap bitmap, int top, int bottom) {
        StringBuilder sixths = new StringBuilder();
        for (int part = 0; part < 6; part++) {
            boolean dark = false;
            // Six columns of 64 pixels cover the 384-pixel width, and a pixel counts as ink when
            // its red component is below 128.
            for (int x = part * 64; x < part * 64 + 64; x++) {
                for (int y = top; y < bottom; y++) {
                    dark |= Color.red(bitmap.getPixel(x, y)) < 128;
                }
            }
            sixths.append(dark ? '#' : ' ');
        }
        return sixths.toString();
    }

    @Test
    public void printerGray() {
        String out = TestHost.output(() -> module.setPrinterGray(null, 3));
        // The gray level is passed straight to setGrayLevel.
        assertTrue(out, out.contains("PrinterManager.setGrayLevel(3) -> 0"));
    }

    @Test
    public void samplePrints() {
        module.startPrintTest(null, answers);
        module.startPrintPaintViewTest(null, answers);
        // Both built-in sample receipts answer with retCode "0" as a string.
        assertEquals(JSON.parse("{\"retCode\":\"0\",\"retMsg\":\"打印成功\"}"), answers.data.get(0));
        assertEquals(JSON.parse("{\"retCode\":\"0\",\"retMsg\":\"打印成功\"}"), answers.data.get(1));
    }
}
