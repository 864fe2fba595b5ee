package android.device;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the terminal's thermal printer (no print head here). Each call is printed as a
 * line; a bitmap drawn on the page is also written to a PNG file that its line names. The page
 * is as tall as its lowest drawing, unless setupPage gives a height. The paper left, which only
 * the hardware knows, is given through paper(); printing and feeding use it up, and with none
 * left the status is 240 (out of paper).
 */
public class PrinterManager {
    private static final int STATUS_OUT_OF_PAPER = 240;
    /** The head's temperature: this stand-in neither heats nor cools. */
    private static final int TEMPERATURE = 30;
    private static int sPaper = Integer.MAX_VALUE;
    private static int sBitmaps;

    private int mPageHeight;
    private int mBottom;

    /** The hardware: the length of paper left, in dots. */
    public static void paper(int dots) {
        sPaper = dots;
    }

    public int open() {
        return call("open", 0);
    }

    public int close() {
        return call("close", 0);
    }

    /**
     * Gray and speed levels are printed only and change nothing here, unlike on the terminal.
     */
    public void setGrayLevel(int level) {
        call("setGrayLevel", 0, level);
    }

    public void setSpeedLevel(int level) {
        call("setSpeedLevel", 0, level);
    }

    public void paperFeed(int dots) {
        sPaper = Math.max(0, sPaper - dots);
        call("paperFeed", 0, dots);
    }

    public int setupPage(int width, int height) {
        mPageHeight = height;
        mBottom = 0;
        return call("setupPage", 0, width, height);
    }

    public int clearPage() {
        mBottom = 0;
        return call("clearPage", 0);
    }

    /** Prints the page: 240 when the paper runs out before its end. */
    public int printPage(int rotate) {
        int height = mPageHeight > 0 ? mPageHeight : mBottom;
        int status = height > sPaper ? STATUS_OUT_OF_PAPER : getStatus();
        sPaper = Math.max(0, sPaper - height);
        StandIn.line("PrinterManager.printPage", new Object[]{rotate}, " page height " + height + " -> " + status);
        return status;
    }

    public int drawLine(int left, int top, int right, int bottom, int width) {
        mBottom = Math.max(mBottom, Math.max(top, bottom) + width);
        return call("drawLine", 0, left, top, right, bottom, width);
    }

    public int drawText(String data, int x, int y, String fontname, int fontsize, boolean bold, boolean italic, int rotate) {
        mBottom = Math.max(mBottom, y + fontsize);
        return call("drawText", 0, data, x, y, fontname, fontsize, bold, italic, rotate);
    }

    public int drawTextEx(String data, int x, int y, int width, int height, String fontname, int fontsize, int rotate, int style, int format) {
        mBottom = Math.max(mBottom, y + Math.max(height, fontsize));
        return call("drawTextEx", 0, data, x, y, width, height, fontname, fontsize, rotate, style, format);
    }

    public int drawBarcode(String data, int x, int y, int barcodetype, int width, int height, int rotate) {
        mBottom = Math.max(mBottom, y + height);
        return call("drawBarcode", 0, data, x, y, barcodetype, width, height, rotate);
    }

    /** Also writes the bitmap to a PNG file in the temporary folder. */
    public int drawBitmap(Bitmap bmp, int x, int y) {
        File png = new File(System.getProperty("java.io.tmpdir"), "printer-bitmap-" + (++sBitmaps) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mBottom = Math.max(mBottom, y + bmp.getHeight());
        return call("drawBitmap", 0, png.getPath() + " " + bmp.getWidth() + "x" + bmp.getHeight(), x, y);
    }

    /**
     * The bytes are neither drawn nor checked against width and height here; only their count is
     * printed.
     */
    public int drawBitmapEx(byte[] bmp, int x, int y, int width, int height) {
        mBottom = Math.max(mBottom, y + height);
        return call("drawBitmapEx", 0, bmp.length + " bytes", x, y, width, height);
    }

    /** 0 while there is paper, else 240. */
    public int getStatus() {
        return sPaper > 0 ? 0 : STATUS_OUT_OF_PAPER;
    }

    public int getTemp() {
        return TEMPERATURE;
    }

    private static int call(String name, int result, Object... args) {
        StandIn.line("PrinterManager." + name, args, " -> " + result);
        return result;
    }
}
