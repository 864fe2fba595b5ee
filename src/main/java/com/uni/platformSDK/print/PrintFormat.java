/*
 * Names the keys and integer values used to describe receipt print formatting. The string
 * constants such as font, align, width, offset and lineHeight act as keys, and the int constants
 * are values for the font and align keys. Both value sets start at 0 and rise by one. The class
 * holds no state and no methods.
 */
package com.uni.platformSDK.print;

/**
 * 小票格式类
 */
public class PrintFormat {
	
	/**
	 * 字体
	 */
	public static final String FONT = "font";
	/**
	 * 小字
	 */
	public static final int FONT_SMALL = 0x00;
	/**
	 * 中字
	 */
	public static final int FONT_NORMAL = 0x01;
	/**
	 * 大字
	 */
	public static final int FONT_LARGE = 0x02;

	// 对齐方式
	/**
	 * 位置
	 */
	public static final String ALIGN = "align";
	/**
	 * 居左
	 */
	public static final int ALIGN_LEFT = 0x00;
	/**
	 * 居中
	 */
	public static final int ALIGN_CENTER = 0x01;
	/**
	 * 居右
	 */
	public static final int ALIGN_RIGHT = 0x02;
	
	/**
	 * 居左右两端对齐
	 */
	public static final int ALIGN_LEFT_RIGHT = 0x03;
	/**
	 * Highest alignment code, 4, one past ALIGN_LEFT_RIGHT; like the other align values it goes
	 * under the ALIGN key.
	 */
	public static final int ALIGN_LEFT_RIGHT_CENTER = 0x04;

	// 定义长度
	// 打印图片的宽度
	public static final String WIDTH = "width";
	// 打印图片的高度
	public static final String HEIGHT = "height";
	// 打印图片的自适应高度
	public static final String EXHEIGHT = "expectedHeight";

	// 打印文本相对于起始点水平的距离
	public static final String OFFSET = "offset";

	// 是否打印下划线
	public static final String UNDERLINE = "underline";

	// 在解析文本的时候是否要对文本进行自动截取
	public static final String AUTOTRUNC = "autoTrunc";

	// 是否在最后一行打印完毕后换行
	public static final String NEWLINE = "newline";

	// 字体
	public static final String FONTNAME = "fontName";

	// 字体粗细
	public static final String FONTBOLD = "fontBold";

	// 字体大小
	public static final String FONTSIZE = "fontSize";

	// 行高
	public static final String LINEHEIGHT = "lineHeight";
}
