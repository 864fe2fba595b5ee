/*
 * Holds one line of receipt text with its size level, alignment and weight. It is a mutable holder
 * whose fields keep Java's defaults until set: null content, level 0, align 0, not bold. PaintView
 * reads a bean both to measure and to draw it, so a change between those two calls changes the
 * layout.
 */
package com.uni.platformSDK.print.paint;

/**
 * One text of a receipt drawn by PaintView: fontSize is a PrintFormat FONT level, align a
 * PrintFormat ALIGN value.
 */
public class PrintContentBean {
	private String content;
	private int fontSize;
	private int align;
	private boolean bold;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getAlign() {
		return align;
	}

	public void setAlign(int align) {
		this.align = align;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}
}
