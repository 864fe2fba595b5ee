/*
 * Renders a list of text beans into an offscreen bitmap with a Canvas. A shared Paint builder sets
 * black text at the bean's FONT-level size and boldness. draw walks the beans with a running top,
 * and getTextHeight decides how far each bean moves that top. A bean that shares the next line
 * adds no height, so the bean after it is drawn at the same top; this is how pairs end up on one
 * line. Callers size the bitmap by summing getTextHeight over the same beans.
 */
package com.uni.platformSDK.print.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.uni.platformSDK.print.PrintFormat;
import com.uni.platformSDK.print.PrinterProviderImpl;

import java.util.List;

/**
 * Draws a receipt's texts into one bitmap as wide as the paper. Align 0, 1 and 2 put a text
 * left, centred or right on a line of its own; 3 and 4 put it left or centred on the line of the
 * text after it.
 */
public class PaintView {
	private static PaintView mPaintView;

	/** The context is not needed. */
	public static PaintView getInstance(Context context) {
		if (mPaintView == null) {
			mPaintView = new PaintView();
		}
		return mPaintView;
	}

	/** The height that the bean adds to the bitmap: none for a bean that shares the next line. */
	public int getTextHeight(PrintContentBean bean) {
		if (sharesNextLine(bean)) {
			return 0;
		}
		// getFontMetricsInt(null) returns the font's recommended line spacing, so the height
		// follows the FONT level. It is not zero even for an empty text.
		return paint(bean).getFontMetricsInt(null);
	}

	/** White paper with the beans in black, top down; height is the sum of their heights. */
	public Bitmap draw(List<PrintContentBean> beans, int height) {
		Bitmap bitmap = Bitmap.createBitmap(PrinterProviderImpl.PAGE_WIDTH, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A new bitmap starts transparent, and the white fill gives paper-white wherever nothing
		// is drawn.
		canvas.drawColor(Color.WHITE);
		int top = 0;
		for (PrintContentBean bean : beans) {
			Paint paint = paint(bean);
			String text = bean.getContent();
			// A null or empty text draws nothing but still takes its line height below.
			if (!TextUtils.isEmpty(text)) {
				float free = PrinterProviderImpl.PAGE_WIDTH - paint.measureText(text);
				int align = bean.getAlign();
				// Right ends the text at 384. Centre and the left-right-centre kind are centred.
				// Everything else, the left-right kind included, starts at 0.
				float x = align == PrintFormat.ALIGN_RIGHT ? free
						: align == PrintFormat.ALIGN_CENTER || align == PrintFormat.ALIGN_LEFT_RIGHT_CENTER ? free / 2 : 0;
				// ascent is negative, so top - ascent moves the baseline down just far enough that
				// the tallest glyphs start at top.
				canvas.drawText(text, x, top - paint.getFontMetricsInt().ascent, paint);
			}
			top += getTextHeight(bean);
		}
		return bitmap;
	}

	private boolean sharesNextLine(PrintContentBean bean) {
		return bean.getAlign() == PrintFormat.ALIGN_LEFT_RIGHT || bean.getAlign() == PrintFormat.ALIGN_LEFT_RIGHT_CENTER;
	}

	private Paint paint(PrintContentBean bean) {
		// A new Paint on every call, with anti-aliasing for smooth glyph edges on the white
		// background.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(PrinterProviderImpl.textSize(bean.getFontSize()));
		paint.setFakeBoldText(bean.isBold());
		return paint;
	}
}
