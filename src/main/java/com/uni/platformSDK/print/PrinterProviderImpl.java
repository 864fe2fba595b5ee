/*
 * Places text rows, barcodes, QR codes and images on a printer page by keeping a vertical cursor.
 * Each add method computes an x from the alignment and the item's width, draws at the current y,
 * then moves the cursor down by the item's height plus LINEHEIGHT. Bundle keys that are absent
 * read as 0, false or null, so an item with no LINEHEIGHT or OFFSET sits flush and unshifted. The
 * cursor and the pending feed live in the one shared instance, so every job must begin with
 * initPrint. A bitmap built through drawPrintBitmap can be placed with addBitmap.
 */
package com.uni.platformSDK.print;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;

import com.uni.platformSDK.print.paint.PaintView;
import com.uni.platformSDK.print.paint.PrintContentBean;

import java.util.List;

/**
 * Lays one print job out on the PrinterManager's page, each item below the one before, reading
 * the Bundles through PrintFormat's keys: initPrint starts the job, the add calls and feedLine
 * fill the page, startPrint prints it and close ends the job.
 */
public class PrinterProviderImpl {
	/** Dots across the paper. */
	public static final int PAGE_WIDTH = 384;
	/** Dots that one blank line of feedLine takes. */
	private static final int LINE_HEIGHT = 32;
	/**
	 * Type codes passed to drawBarcode: addBarCode always passes BARCODE_CODE128 and addQrCode
	 * always passes BARCODE_QRCODE.
	 */
	private static final int BARCODE_CODE128 = 20;
	private static final int BARCODE_QRCODE = 58;

	/**
	 * The single shared instance, so mY and mFed are shared by every caller of getInstance.
	 */
	private static PrinterProviderImpl mPrinterProvider;

	/**
	 * Opened by initPrint and closed by close, and every draw and print goes through it.
	 */
	private final PrinterManager mPrinterManager = new PrinterManager();
	/** Where the next item goes on the page. */
	private int mY;
	/** The blank dots that feedLine left below the last item. */
	private int mFed;

	/** The context is not needed. */
	public static PrinterProviderImpl getInstance(Context context) {
		if (mPrinterProvider == null) {
			mPrinterProvider = new PrinterProviderImpl();
		}
		return mPrinterProvider;
	}

	/** The text size in dots of a FONT level. */
	public static int textSize(int font) {
		// Any level other than small or large, an unknown one included, gives the middle size of
		// 24 dots.
		switch (font) {
		case PrintFormat.FONT_SMALL:
			return 16;
		case PrintFormat.FONT_LARGE:
			return 32;
		default:
			return 24;
		}
	}

	/** Opens the printer and starts an empty page. */
	public void initPrint() {
		mPrinterManager.open();
		mPrinterManager.setupPage(PAGE_WIDTH, -1);
		// The instance is shared, so resetting the cursor and the feed here keeps a job from
		// starting where the previous job ended.
		mY = 0;
		mFed = 0;
	}

	public int getStatus() {
		return mPrinterManager.getStatus();
	}

	public void addText(Bundle format, String text) {
		// One text, placed by the format's ALIGN. addRow measures it, so centring and right
		// alignment use its drawn width.
		addRow(format, new String[] { text }, new int[] { format.getInt(PrintFormat.ALIGN) });
	}

	public void addTextLeft_Right(Bundle format, String left, String right) {
		// The format's ALIGN is ignored here: the left text starts at x 0 (plus OFFSET) and the
		// right text ends at the paper's edge, both on the same y.
		addRow(format, new String[] { left, right }, new int[] { PrintFormat.ALIGN_LEFT, PrintFormat.ALIGN_RIGHT });
	}

	public void addTextLeft_Center_Right(Bundle format, String left, String center, String right) {
		// The centre text is centred by its own measured width, independent of the other two.
		addRow(format, new String[] { left, center, right },
				new int[] { PrintFormat.ALIGN_LEFT, PrintFormat.ALIGN_CENTER, PrintFormat.ALIGN_RIGHT });
	}

	/** Texts on one line, in the size under FONTSIZE, else in that of the FONT level. */
	private void addRow(Bundle format, String[] texts, int[] aligns) {
		// FONTSIZE wins whenever the key is present, even with the value 0. Without it the FONT
		// level is used, and FONT_NORMAL when FONT is absent too. For example, FONTSIZE 40 with
		// any FONT draws at 40 dots.
		int size = format.containsKey(PrintFormat.FONTSIZE) ? format.getInt(PrintFormat.FONTSIZE)
				: textSize(format.getInt(PrintFormat.FONT, PrintFormat.FONT_NORMAL));
		boolean bold = format.getBoolean(PrintFormat.FONTBOLD);
		// This Paint only measures. It gets the same size and boldness as drawText, so the
		// measured width follows the printed size and weight.
		Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setFakeBoldText(bold);
		for (int i = 0; i < texts.length; i++) {
			int x = x(format, aligns[i], (int) paint.measureText(texts[i]));
			// All texts of the row are drawn at the same mY. When FONTNAME is absent it reads as
			// null and is passed on as null.
			mPrinterManager.drawText(texts[i], x, mY, format.getString(PrintFormat.FONTNAME), size, bold, false, 0);
		}
		// The row's height is the text size plus LINEHEIGHT, which is 0 when absent. A 32-dot row
		// with no LINEHEIGHT moves the next item down by 32.
		next(size + format.getInt(PrintFormat.LINEHEIGHT));
	}

	public void addBarCode(Bundle format, String code) {
		// WIDTH and HEIGHT read 0 when absent. The width is used both to draw the barcode and to
		// align it.
		int width = format.getInt(PrintFormat.WIDTH);
		int height = format.getInt(PrintFormat.HEIGHT);
		int x = x(format, format.getInt(PrintFormat.ALIGN), width);
		mPrinterManager.drawBarcode(code, x, mY, BARCODE_CODE128, width, height, 0);
		next(height + format.getInt(PrintFormat.LINEHEIGHT));
	}

	/** A square QR code, as high as EXHEIGHT, else HEIGHT. */
	public void addQrCode(Bundle format, String code) {
		// EXHEIGHT is read with HEIGHT as its default, so a format that carries only HEIGHT still
		// gives a square of that size. A 100-dot code aligned right lands at x 384 - 100 = 284.
		int size = format.getInt(PrintFormat.EXHEIGHT, format.getInt(PrintFormat.HEIGHT));
		int x = x(format, format.getInt(PrintFormat.ALIGN), size);
		mPrinterManager.drawBarcode(code, x, mY, BARCODE_QRCODE, size, size, 0);
		next(size + format.getInt(PrintFormat.LINEHEIGHT));
	}

	/**
	 * The image scaled to HEIGHT, or to the paper's width where it would be wider, "offsetY" dots
	 * below the item before. Bytes that are no image add nothing.
	 */
	public void addImage(Bundle format, byte[] data) {
		// decodeByteArray returns null for bytes that are not an image, and that is the only case
		// skipped here.
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (image == null) {
			return;
		}
		int height = format.getInt(PrintFormat.HEIGHT);
		// The width keeps the aspect ratio at the requested height, with integer division. A 40x20
		// image at HEIGHT 40 becomes 40 * 40 / 20 = 80 wide.
		int width = image.getWidth() * height / image.getHeight();
		// When the image is too wide, the width is pinned to 384 and the height is derived from
		// it. An 800x100 image at HEIGHT 100 becomes 384 wide and 100 * 384 / 800 = 48 high.
		if (width > PAGE_WIDTH) {
			width = PAGE_WIDTH;
			height = image.getHeight() * PAGE_WIDTH / image.getWidth();
		}
		// The extra gap is added before drawing, so it sits above this image rather than below it.
		mY += format.getInt("offsetY");
		Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
		mPrinterManager.drawBitmap(scaled, x(format, format.getInt(PrintFormat.ALIGN), width), mY);
		next(height + format.getInt(PrintFormat.LINEHEIGHT));
	}

	public void addBitmap(Bitmap bitmap, int x) {
		// The bitmap is drawn as is and the cursor moves by its full height, with no LINEHEIGHT
		// added.
		mPrinterManager.drawBitmap(bitmap, x, mY);
		next(bitmap.getHeight());
	}

	public void feedLine(int lines) {
		// Blank lines move the cursor like an item but draw nothing. The same amount is kept in
		// mFed until the next item clears it, so two lines add 64 dots to both.
		mY += lines * LINE_HEIGHT;
		mFed += lines * LINE_HEIGHT;
	}

	/** Prints the page, then feeds the blank lines left below its last item. */
	public int startPrint() {
		// Only a print that returns 0 gets the trailing feed. Any other result is handed back
		// without feeding.
		int ret = mPrinterManager.printPage(0);
		if (ret == 0 && mFed > 0) {
			mPrinterManager.paperFeed(mFed);
		}
		return ret;
	}

	public void close() {
		mPrinterManager.close();
	}

	public void setGray(int level) {
		mPrinterManager.setGrayLevel(level);
	}

	public Bitmap drawPrintBitmap(List<PrintContentBean> contents, PaintView paintView, int height) {
		// Only delegates to the given PaintView and leaves this instance's cursor untouched.
		return paintView.draw(contents, height);
	}

	/** Left, centred or right by align, moved OFFSET dots to the right. */
	private int x(Bundle format, int align, int width) {
		int free = PAGE_WIDTH - width;
		// Any align other than centre or right counts as left. For a 300-dot barcode, free is 84:
		// centred it lands at x 42, aligned right at x 84.
		int x = align == PrintFormat.ALIGN_CENTER ? free / 2 : align == PrintFormat.ALIGN_RIGHT ? free : 0;
		return x + format.getInt(PrintFormat.OFFSET);
	}

	private void next(int height) {
		mY += height;
		// Every drawn item clears mFed, so only lines fed after the last item are fed after
		// printing. Lines fed earlier are already space inside the page.
		mFed = 0;
	}
}
