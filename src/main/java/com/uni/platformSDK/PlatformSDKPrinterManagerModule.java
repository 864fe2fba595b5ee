/*
 * Exposes a device thermal printer to JS bridge calls in two layers. The thin wrappers lazily
 * create one PrinterManager in mPrintManager and pass their arguments straight through, returning
 * the manager's result or INIT_NO. startPrint, startPrintPaintView and the two test methods
 * instead use the PrinterProviderImpl singleton in a fixed order: initPrint, a status check that
 * stops unless it reads PRNSTS_OK, queueing content, one startPrint, then close. The outcome goes
 * back through the UniJSCallback as a JSONObject whose message text comes from getPrinterMsg.
 * startPrintPaintView first renders its text rows into one bitmap through PaintView and prints
 * that bitmap as an image.
 */
package com.uni.platformSDK;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.uni.platformSDK.print.PrintFormat;
import com.uni.platformSDK.print.PrinterProviderImpl;
import com.uni.platformSDK.print.paint.PaintView;
import com.uni.platformSDK.print.paint.PictureTool;
import com.uni.platformSDK.print.paint.PrintContentBean;
import com.uni.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every exported method is marked uiThread = false, so the bridge calls it off the UI thread. The
 * wrappers share mPrintManager, while the job methods fetch the provider per call with
 * getInstance.
 */
public class PlatformSDKPrinterManagerModule extends UniModule {

    /**
     * Tag for this class's log lines; several LogHelper calls below pass only a message and do not
     * use it.
     */
    private final String TAG = PlatformSDKPrinterManagerModule.class.getSimpleName();
    /**
     * Created on first use by initPrinter and then kept for the module's lifetime; only the thin
     * wrapper methods read it, never the provider-based print jobs.
     */
    private PrinterManager mPrintManager;

    /**
     * Of these status constants, only PRNSTS_OK is compared anywhere in this class; getPrinterMsg
     * matches its other cases on literal numbers instead.
     */
    public static final int PRNSTS_OK = 0; //打印机成功
    public static final int PRNSTS_OUT_OF_PAPER = -1; //缺纸
    public static final int PRNSTS_OVER_HEAT = -2; //打印机过热
    public static final int PRNSTS_UNDER_VOLTAGE = -3; //电量过低
    public static final int PRNSTS_BUSY = -4; //打印机忙
    public static final int PRNSTS_ERR = -256; //其他错误
    public static final int PRNSTS_ERR_DRIVER = -257;
    /**
     * Returned by the int wrappers when mPrintManager is still null; it lies far below the
     * negative status codes above, so a caller can tell it apart from a printer status.
     */
    public static final int INIT_NO = -1000;

    /**
     * Idempotent: a second call keeps the existing manager. Each wrapper calls it first, so a JS
     * caller can use any wrapper without calling open beforehand.
     */
    public void initPrinter() {
        if (mPrintManager == null)
            mPrintManager = new PrinterManager();
    }

    /**
     * Returns PrinterManager.open's result unchanged; the meaning of nonzero values is set by that
     * library, not by this class.
     */
    @UniJSMethod(uiThread = false)
    public int open() {
        initPrinter();

        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.open();
        return result;
    }

    /**
     * Goes through initPrinter like the others, so calling close before open still creates a
     * manager and passes close to it.
     */
    @UniJSMethod(uiThread = false)
    public int close() {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.close();
        return result;
    }

    /**
     * Void result, so a missing manager is only written to the error log and the JS caller gets no
     * signal.
     */
    @UniJSMethod(uiThread = false)
    public void setGrayLevel(int level) {
        initPrinter();
        if (mPrintManager != null) {
            mPrintManager.setGrayLevel(level);
        } else {
            Log.e(TAG, "setGrayLevel()  mPrintManager == null");
        }
    }

    /**
     * value goes to the manager unchanged; no range check happens here, and failure is only
     * logged.
     */
    @UniJSMethod(uiThread = false)
    public void paperFeed(int value) {
        initPrinter();
        if (mPrintManager != null) {
            mPrintManager.paperFeed(value);
        } else {
            Log.e(TAG, "paperFeed()  mPrintManager == null");
        }
    }

    /**
     * Same pattern as setGrayLevel: forward when a manager exists, otherwise log and return
     * nothing.
     */
    @UniJSMethod(uiThread = false)
    public void setSpeedLevel(int level) {
        initPrinter();
        if (mPrintManager != null) {
            mPrintManager.setSpeedLevel(level);
        } else {
            Log.e(TAG, "setSpeedLevel()  mPrintManager == null");
        }
    }//设置打印机速度

    /**
     * width and height are forwarded as given; any limits on page size are enforced inside
     * PrinterManager, if at all.
     */
    @UniJSMethod(uiThread = false)
    public int setupPage(int width, int height) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.setupPage(width, height);
        return result;
    }

    /**
     * Returns the manager's clearPage result, or INIT_NO when no manager is held.
     */
    @UniJSMethod(uiThread = false)
    public int clearPage() {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.clearPage();
        return result;
    }

    /**
     * rotate is passed through without validation; the return value is the manager's print result.
     */
    @UniJSMethod(uiThread = false)
    public int printPage(int rotate) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.printPage(rotate);
        return result;
    }

    /**
     * Coordinates and line width are forwarded in the order left, top, right, bottom, width.
     */
    @UniJSMethod(uiThread = false)
    public int drawLine(int left, int top, int right, int bottom, int width) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.drawLine(left, top, right, bottom, width);
        return result;
    }

    /**
     * All eight arguments, including fontname and the bold and italic flags, reach
     * PrinterManager.drawText unchanged.
     */
    @UniJSMethod(uiThread = false)
    public int drawText(String data, int x, int y, String fontname,
                        int fontsize, boolean bold, boolean italic, int rotate) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.drawText(data, x, y, fontname,
                    fontsize, bold, italic, rotate);
        return result;
    }

    /**
     * Adds a bounding width and height and two int codes, style and format, all forwarded
     * unchanged; their meaning is defined by PrinterManager.
     */
    @UniJSMethod(uiThread = false)
    //drawText的升级版
    public int drawTextEx(String data, int x, int y, int width,
                          int height, String fontname, int fontsize, int rotate, int style, int format) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.drawTextEx(data, x, y, width,
                    height, fontname, fontsize, rotate, style, format);
        return result;
    }

    /**
     * barcodetype is passed as a raw int with no check against supported symbologies.
     */
    @UniJSMethod(uiThread = false)
    public int drawBarcode(String data, int x, int y, int barcodetype, int width, int height, int rotate) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.drawBarcode(data, x, y, barcodetype, width, height, rotate);
        return result;
    }

    /**
     * Draws an already decoded Bitmap at x, y; this class performs no scaling or copying before
     * handing it over.
     */
    @UniJSMethod(uiThread = false)
    public int drawBitmap(Bitmap bmp, int x, int y) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.drawBitmap(bmp, x, y);
        return result;
    }

    /**
     * Takes raw image bytes plus explicit width and height, all handed to the manager unchanged.
     */
    @UniJSMethod(uiThread = false)
    public int drawBitmapEx(byte[] bmp, int x, int y, int width, int height) {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.drawBitmapEx(bmp, x, y, width, height);
        return result;
    }


    /**
     * Reads status straight from PrinterManager; the print jobs below check status through
     * PrinterProviderImpl instead.
     */
    @UniJSMethod(uiThread = false)
    public int getStatus() {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.getStatus();
        return result;
    }

    /**
     * Returns the manager's temperature reading, or INIT_NO when no manager is held.
     */
    @UniJSMethod(uiThread = false)
    public int getTemp() {
        initPrinter();
        int result = INIT_NO;
        if (mPrintManager != null)
            result = mPrintManager.getTemp();
        return result;
    }

    // 使用此方法打印
    @UniJSMethod(uiThread = false)
    public void startPrint(Context mContext, JSONObject options, UniJSCallback uniJSCallback) {
        // Turns options.printData, a list of entries keyed by type (0 text, 1 barcode, 2 QR code,
        // 3 image, 4 feed lines), into one provider print job; entries with any other type are
        // skipped silently. The result is only delivered through the callback, never returned.
        LogHelper.e(TAG, "startPrint");
        try {
            // A missing options object or printData key answers code "00" with an "empty print
            // data" message and returns before the provider is touched, so "00" here does not mean
            // anything was printed.
            if (options == null || options.get("printData") == null) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("code", "00");
                    returnData.put("retMsg", "打印数据为空");
                    uniJSCallback.invoke(returnData);
                }
                return;
            }

            // Unchecked cast: a fastjson array is a List, but any other value throws
            // ClassCastException, which the outer catch reports as code "-1".
            List<JSONObject> printList = (List<JSONObject>) options.get("printData");
            // An empty list is answered the same way, code "00" with a message that printData is
            // empty.
            if (printList == null || printList.isEmpty()) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("code", "00");
                    returnData.put("retMsg", "printData字段为空");
                    uniJSCallback.invoke(returnData);
                }
                return;
            }
            LogHelper.e(TAG, printList.size() + "?printData==" + printList.toString());

            // initPrint must run before getStatus and before any add call, because every later
            // step assumes the provider has been prepared for this job.
            PrinterProviderImpl mPrinterProvider = PrinterProviderImpl.getInstance(mContext);
            //打印前初始化
            mPrinterProvider.initPrint();
            //获取Printer Status
            int printerStatus = mPrinterProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + printerStatus);
            // Any status other than PRNSTS_OK stops the job before anything is queued. This reply
            // uses the key retCode, not code; for example, status 240 yields retCode "240" with
            // the out-of-paper message.
            if (printerStatus != PRNSTS_OK) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("retCode", printerStatus + "");
                    returnData.put("retMsg", getPrinterMsg(printerStatus));
                    uniJSCallback.invoke(returnData);
                }
                return;
            }

            // 字号沿用上一条文本的设置
            int font = 1;
            // spaceHeight and imageDataBytes outlive one entry but are reset at the start of every
            // image entry, so a failed decode never reuses the previous image's bytes.
            int spaceHeight = 0;
            byte[] imageDataBytes = null;
            for (JSONObject pos : printList) {
                // A fresh Bundle per entry keeps keys such as width, offset or fontName from
                // leaking into the next entry; only the font size carries over, through the local
                // variable font.
                Bundle format = new Bundle();

                // fastjson's getIntValue gives 0 for an absent key, so an entry with no type is
                // treated as text and one with no align is left-aligned.
                int posType = pos.getIntValue("type");
                int posAlign = pos.getIntValue("align");//0左对齐，1居中，2右对齐,3左右对齐,4左中右
                format.putInt("align", posAlign);
                // lineHeight is always written, so an entry without it sends 0 to the provider
                // rather than omitting the key.
                format.putInt("lineHeight", pos.getIntValue("lineHeight"));

                LogHelper.e("printType==" + posType);
                switch (posType) {
                    case 0://文本

                        // fontTextSize wins and is sent under key fontSize; otherwise fontSize is
                        // sent under key font. Example: {fontSize:2} followed by an entry with
                        // neither key sends font 2 again. A non-Integer value makes the cast
                        // throw, and the whole job ends in the outer catch.
                        Object fontSizeObj = pos.get("fontTextSize");
                        LogHelper.e("fontSizeObj=" + fontSizeObj);
                        if (fontSizeObj == null) {
                            Object fontObj = pos.get("fontSize");
                            if (fontObj != null) {
                                font = (int) fontObj;
                            }
                            format.putInt("font", font);//可选字号大小
                        } else {
                            format.putInt("fontSize", (int) fontSizeObj);
                        }
                        format.putBoolean("fontBold", pos.getBooleanValue("fontBold"));
                        String fontName = pos.getString("fontName");
                        if (!TextUtils.isEmpty(fontName)) {
                            format.putString("fontName", fontName);
                        }

                        // Aligns 3 and 4 split the row into separate text parts; any part that is
                        // null or empty is replaced with "", so the provider always receives
                        // non-null strings.
                        if (posAlign == PrintFormat.ALIGN_LEFT_RIGHT) {
                            String leftText = pos.getString("leftText");
                            String rightText = pos.getString("rightText");

                            mPrinterProvider.addTextLeft_Right(format, TextUtils.isEmpty(leftText) ? "" : leftText, TextUtils.isEmpty(rightText) ? "" : rightText);
                        } else if (posAlign == PrintFormat.ALIGN_LEFT_RIGHT_CENTER) {
                            String leftText = pos.getString("leftText");
                            String centerText = pos.getString("centerText");
                            String rightText = pos.getString("rightText");
                            mPrinterProvider.addTextLeft_Center_Right(format, TextUtils.isEmpty(leftText) ? "" : leftText, TextUtils.isEmpty(centerText) ? "" : centerText, TextUtils.isEmpty(rightText) ? "" : rightText);
                        } else {
                            format.putInt("align", posAlign);// align  0左对齐，1居中，2右对齐
                            // Plain rows print the text key; a missing value becomes "", so the
                            // provider still receives a row.
                            String text = pos.getString("text");
                            mPrinterProvider.addText(format, TextUtils.isEmpty(text) ? "" : text);
                        }
                        break;
                    case 1://一维码
                        // A barcode entry with width or height absent or 0 gets 300 and 100; for
                        // example {width:0, height:80} sends 300 by 80.
                        String contentBarCode = pos.getString("barcode");
                        int contentBarCodeWidth = pos.getIntValue("width");
                        int contentBarCodeHeight = pos.getIntValue("height");
                        format.putInt("width", contentBarCodeWidth == 0 ? 300 : contentBarCodeWidth);
                        format.putInt("height", contentBarCodeHeight == 0 ? 100 : contentBarCodeHeight);
                        mPrinterProvider.addBarCode(format, TextUtils.isEmpty(contentBarCode) ? "" : contentBarCode);
                        break;
                    case 2://二维码
                        // The QR entry's height is sent under expectedHeight, defaulting to 100
                        // when absent or 0, while offset, when nonzero, sets the image width.
                        String qrCode = pos.getString("barcode");
                        format.putInt("offset", pos.getIntValue("offset"));//二维码图片宽度，如果不为0，则使用该值作为宽度
                        int qrHeight = pos.getIntValue("height");
                        format.putInt("expectedHeight", qrHeight == 0 ? 100 : qrHeight);
                        mPrinterProvider.addQrCode(format, qrCode);
                        break;
                    case 3://图片
                        // This inner try isolates image errors: a bad base64 string or unreadable
                        // path is logged and the loop goes on with the next entry, so the rest of
                        // the job still prints.
                        try {
                            String imageData = pos.getString("imageData");
                            int imageType = pos.getIntValue("imageType");//0:bast64   1:url
                            spaceHeight = pos.getIntValue("offsetY");
                            imageDataBytes = null;
                            if (!TextUtils.isEmpty(imageData)) {
                                // imageType 0 decodes base64 and 1 loads by path through
                                // PictureTool; any other type leaves the bytes null, and the entry
                                // is skipped without a message.
                                if (imageType == 0) {
                                    imageDataBytes = PictureTool.base64ToBytes(imageData);
                                } else if (imageType == 1) {
                                    imageDataBytes = PictureTool.getImageBytesByPath(imageData);
                                }

                                // addImage runs only with decoded bytes; height defaults to 100
                                // when absent or 0, and offsetY is passed under its own key.
                                if (imageDataBytes != null) {
                                    LogHelper.e(TAG, "imageDataBytes:" + imageDataBytes.length);
                                    format.putInt("offset", pos.getIntValue("offset"));//图片宽度，如果不为0，则使用该值作为宽度
                                    int imageHeight = pos.getIntValue("height");
                                    format.putInt("height", imageHeight == 0 ? 100 : imageHeight);//期望打印图片的高度
                                    format.putInt("offsetY", spaceHeight);//图片偏移量y
                                    mPrinterProvider.addImage(format, imageDataBytes);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            LogHelper.e(TAG, "addImage Exception" + e.getMessage());
                        }
                        break;
                    case 4://空行数设置
                        // An absent or 0 feedLineCount feeds one line; any other value, negative
                        // included, is passed through as given.
                        int feedLines = pos.getIntValue("feedLineCount");
                        mPrinterProvider.feedLine(feedLines == 0 ? 1 : feedLines);
                        break;
                }
            }

            // The whole queued job prints once, after the loop. Its result is answered in code and
            // retMsg, and close follows on every path that gets this far.
            int iRet = mPrinterProvider.startPrint();
            LogHelper.e(TAG, "Printer iRet:" + iRet);
            mPrinterProvider.close();

            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                // Success answers code "00"; any other result is sent as its number, e.g. iRet 243
                // gives code "243" with the overheat message.
                returnData.put("code", iRet == PRNSTS_OK ? "00" : iRet + "");
                returnData.put("retMsg", getPrinterMsg(iRet));
                uniJSCallback.invoke(returnData);
            }
        } catch (Exception e) {
            // Any uncaught exception in the job, including the casts above, is answered code "-1"
            // with a general "print error" message.
            e.printStackTrace();
            LogHelper.e("startPrint Exception:" + e.getMessage());

            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                returnData.put("code", "-1");
                returnData.put("retMsg", "打印出错");
                uniJSCallback.invoke(returnData);
            }
        }
    }


    /**
     * 自定义方法
     */
    // 使用此方法打印
    @UniJSMethod(uiThread = false)
    public void startPrintPaintView(Context mContext, JSONObject options, UniJSCallback uniJSCallback) {
        // Handles only text entries (type 0): each row becomes one or more PrintContentBean
        // objects drawn into a single bitmap, which is printed as one image; entries of other
        // types add nothing.
        LogHelper.e("startPrintBitmap");
        try {
            if (options == null || options.get("printData") == null) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("code", "00");
                    returnData.put("retMsg", "打印数据为空");
                    uniJSCallback.invoke(returnData);
                }
                return;
            }

            // Same unchecked cast and empty-list replies as startPrint, both answered with code
            // "00".
            List<JSONObject> printList = (List<JSONObject>) options.get("printData");
            if (printList == null || printList.isEmpty()) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("code", "00");
                    returnData.put("retMsg", "printData字段为空");
                    uniJSCallback.invoke(returnData);
                }
                return;
            }
            LogHelper.e(TAG, printList.size() + "?printData==" + printList.toString());
            PrinterProviderImpl mPrinterProvider = PrinterProviderImpl.getInstance(mContext);
            //打印前初始化
            mPrinterProvider.initPrint();
            //获取Printer Status
            int printerStatus = mPrinterProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + printerStatus);
            // A bad status is reported under retCode with the getPrinterMsg text, and the method
            // returns before any bitmap is built.
            if (printerStatus != PRNSTS_OK) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("retCode", printerStatus + "");
                    returnData.put("retMsg", getPrinterMsg(printerStatus));
                    uniJSCallback.invoke(returnData);
                }
                return;
            }

            // printHeight is the sum of getTextHeight for every bean added, each piece of a split
            // row included, and becomes the bitmap height given to drawPrintBitmap.
            PaintView paintView = PaintView.getInstance(mContext);
            int printHeight = 0;//纸张实际高度

            List<PrintContentBean> printContentList = new ArrayList<>();
            PrintContentBean printContentBean = null;
            for (JSONObject pos : printList) {
                int posType = pos.getIntValue("type");
                int posAlign = pos.getIntValue("align");//0左对齐，1居中，2右对齐,3左右对齐,4左中右
                switch (posType) {
                    case 0://文本
                        // Unlike startPrint, the font size is not carried over: an entry without
                        // fontSize sends 0.
                        int fontSize = pos.getIntValue("fontSize");
                        boolean isBold = pos.getBooleanValue("fontBold");

                        // A left-right row becomes two beans, the left text tagged
                        // ALIGN_LEFT_RIGHT and the right text tagged ALIGN_RIGHT, so the align
                        // value on each bean tells drawPrintBitmap which part it is. Both heights
                        // are added; with height h per bean the row adds 2h.
                        if (posAlign == PrintFormat.ALIGN_LEFT_RIGHT) {
                            String leftText = pos.getString("leftText");
                            String rightText = pos.getString("rightText");

                            printContentBean = new PrintContentBean();
                            printContentBean.setContent(leftText);
                            printContentBean.setBold(isBold);
                            printContentBean.setFontSize(fontSize);
                            printContentBean.setAlign(PrintFormat.ALIGN_LEFT_RIGHT);
                            printContentList.add(printContentBean);
                            printHeight += paintView.getTextHeight(printContentBean);

                            printContentBean = new PrintContentBean();
                            printContentBean.setContent(rightText);
                            printContentBean.setBold(isBold);
                            printContentBean.setFontSize(fontSize);
                            printContentBean.setAlign(PrintFormat.ALIGN_RIGHT);
                            printContentList.add(printContentBean);
                            printHeight += paintView.getTextHeight(printContentBean);

                        } else if (posAlign == PrintFormat.ALIGN_LEFT_RIGHT_CENTER) {
                            String leftText = pos.getString("leftText");
                            String centerText = pos.getString("centerText");
                            String rightText = pos.getString("rightText");

                            printContentBean = new PrintContentBean();
                            printContentBean.setContent(leftText);
                            printContentBean.setFontSize(fontSize);
                            printContentBean.setAlign(PrintFormat.ALIGN_LEFT_RIGHT);
                            printContentBean.setBold(isBold);
                            printContentList.add(printContentBean);
                            printHeight += paintView.getTextHeight(printContentBean);

                            printContentBean = new PrintContentBean();
                            printContentBean.setContent(centerText);
                            printContentBean.setFontSize(fontSize);
                            printContentBean.setAlign(PrintFormat.ALIGN_LEFT_RIGHT_CENTER);
                            printContentBean.setBold(isBold);
                            printContentList.add(printContentBean);
                            printHeight += paintView.getTextHeight(printContentBean);

                            printContentBean = new PrintContentBean();
                            printContentBean.setContent(rightText);
                            printContentBean.setFontSize(fontSize);
                            printContentBean.setAlign(PrintFormat.ALIGN_RIGHT);
                            printContentBean.setBold(isBold);
                            printContentList.add(printContentBean);
                            printHeight += paintView.getTextHeight(printContentBean);
                        } else {
                            // Only this branch replaces a null text with ""; the bean takes
                            // posAlign directly.
                            String text = pos.getString("text");

                            printContentBean = new PrintContentBean();
                            printContentBean.setBold(isBold);
                            printContentBean.setFontSize(fontSize);
                            printContentBean.setAlign(posAlign);//0左对齐，1居中，2右对齐
                            printContentBean.setContent(TextUtils.isEmpty(text) ? "" : text);
                            printContentList.add(printContentBean);
                            printHeight += paintView.getTextHeight(printContentBean);
                        }
                        break;
                }
            }

            //返回打印内容的bitmap
            Bitmap printBitmap = mPrinterProvider.drawPrintBitmap(printContentList, paintView, printHeight);

            // The bitmap is queued at offset 0, printed and the provider closed before recycle, so
            // the pixels stay valid while the job is sent; the bitmap must not be used after
            // recycle.
            mPrinterProvider.addBitmap(printBitmap, 0);
            int iRet = mPrinterProvider.startPrint();
            LogHelper.e(TAG, "Printer iRet:" + iRet);
            mPrinterProvider.close();
            printBitmap.recycle();

            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                // The success reply uses retCode with the raw number, e.g. "0", whereas startPrint
                // answers success with code "00".
                returnData.put("retCode", iRet + "");
                returnData.put("retMsg", getPrinterMsg(iRet));
                uniJSCallback.invoke(returnData);
            }
        } catch (Exception e) {
            // This catch logs only the message, with no stack trace, and answers code "-1".
            LogHelper.e("startPrint Exception:" + e.getMessage());

            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                returnData.put("code", "-1");
                returnData.put("retMsg", "打印出错");
                uniJSCallback.invoke(returnData);
            }
        }
    }


    //设置灰度
    @UniJSMethod(uiThread = false)
    public void setPrinterGray(Context mContext, int grayLevel) {

        // Opens the provider, applies the gray level and closes it again, with no status check and
        // no callback, so the JS side learns nothing about the outcome.
        LogHelper.e("setPrinterGray:" + grayLevel);
        PrinterProviderImpl mPrinterProvider = PrinterProviderImpl.getInstance(mContext);
        mPrinterProvider.initPrint();
        mPrinterProvider.setGray(grayLevel);
        mPrinterProvider.close();
    }

    @UniJSMethod(uiThread = false)
    public void startPrintPaintViewTest(Context mContext, UniJSCallback uniJSCallback) {

        // Prints a fixed sample through the same bitmap path as startPrintPaintView, without
        // reading any options; it runs the same status check first.
        LogHelper.e("startPrintPaintViewTest");
        try {
            PrinterProviderImpl mPrinterProvider = PrinterProviderImpl.getInstance(mContext);
            //打印前初始化
            mPrinterProvider.initPrint();
            //获取Printer Status
            int printerStatus = mPrinterProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + printerStatus);
            if (printerStatus != PRNSTS_OK) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("retCode", printerStatus + "");
                    returnData.put("retMsg", getPrinterMsg(printerStatus));
                    uniJSCallback.invoke(returnData);
                }
                return;
            }

            // Eight fixed beans follow: a large centered line, bold left and right lines, a
            // two-part row and a three-part row, each adding its height to printHeight.
            PaintView paintView = PaintView.getInstance(mContext);
            int printHeight = 0;//纸张实际高度

            List<PrintContentBean> printContentList = new ArrayList<>();
            PrintContentBean printContentBean = null;

            // FONT_LARGE here is the only bean not using FONT_NORMAL, giving the tallest height in
            // the sample.
            printContentBean = new PrintContentBean();
            printContentBean.setContent("CENTERCENTERCENTER");
            printContentBean.setFontSize(PrintFormat.FONT_LARGE);
            printContentBean.setAlign(PrintFormat.ALIGN_CENTER);//0左对齐，1居中，2右对齐
            printContentBean.setBold(false);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            printContentBean = new PrintContentBean();
            printContentBean.setContent("LEFTLEFTLEFTLEFT");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_LEFT);//0左对齐，1居中，2右对齐
            printContentBean.setBold(true);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            printContentBean = new PrintContentBean();
            printContentBean.setContent("RIGHTRIGHTRIGHT");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_RIGHT);//0左对齐，1居中，2右对齐
            printContentBean.setBold(true);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);


            // This pair uses the same tagging as a left-right row in startPrintPaintView: the left
            // part ALIGN_LEFT_RIGHT, the right part ALIGN_RIGHT.
            printContentBean = new PrintContentBean();
            printContentBean.setContent("LEFTLEFT");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_LEFT_RIGHT);
            printContentBean.setBold(false);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            printContentBean = new PrintContentBean();
            printContentBean.setContent("RIGHTRIGHT");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_RIGHT);//0左对齐，1居中，2右对齐
            printContentBean.setBold(false);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            printContentBean = new PrintContentBean();
            printContentBean.setContent("LEFT");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_LEFT_RIGHT_CENTER);
            printContentBean.setBold(false);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            printContentBean = new PrintContentBean();
            printContentBean.setContent("CENTER");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_LEFT_RIGHT);
            printContentBean.setBold(false);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            printContentBean = new PrintContentBean();
            printContentBean.setContent("RIGHT");
            printContentBean.setFontSize(PrintFormat.FONT_NORMAL);
            printContentBean.setAlign(PrintFormat.ALIGN_RIGHT);//0左对齐，1居中，2右对齐
            printContentBean.setBold(false);
            printContentList.add(printContentBean);
            printHeight += paintView.getTextHeight(printContentBean);

            //返回打印内容的bitmap
            Bitmap printBitmap = mPrinterProvider.drawPrintBitmap(printContentList, paintView, printHeight);

            // Same order as startPrintPaintView: queue at offset 0, print, close, then recycle the
            // bitmap.
            mPrinterProvider.addBitmap(printBitmap, 0);
            int iRet = mPrinterProvider.startPrint();
            LogHelper.e(TAG, "Printer iRet:" + iRet);
            mPrinterProvider.close();

            printBitmap.recycle();

            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                // Reply keys match startPrintPaintView: retCode with the raw result and the
                // message from getPrinterMsg.
                returnData.put("retCode", iRet + "");
                returnData.put("retMsg", getPrinterMsg(iRet));
                uniJSCallback.invoke(returnData);
            }
        } catch (Exception e) {
            // A failure anywhere above, bitmap drawing included, is answered code "-1".
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                returnData.put("code", "-1");
                returnData.put("retMsg", "打印出错");
                uniJSCallback.invoke(returnData);
            }
        }
    }


    @UniJSMethod(uiThread = false)
    public void startPrintTest(Context mContext, UniJSCallback uniJSCallback) {
        // Queues a fixed sample through the provider's queue path: three text lines with a custom
        // font file, a barcode, a QR code and three fed lines, then prints once.
        LogHelper.e("startPrint");
        try {
            PrinterProviderImpl mPrinterProvider = PrinterProviderImpl.getInstance(mContext);
            //打印前初始化
            mPrinterProvider.initPrint();
            //获取Printer Status
            int printerStatus = mPrinterProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + printerStatus);
            if (printerStatus != PRNSTS_OK) {
                if (uniJSCallback != null) {
                    JSONObject returnData = new JSONObject();
                    returnData.put("retCode", printerStatus + "");
                    returnData.put("retMsg", getPrinterMsg(printerStatus));
                    uniJSCallback.invoke(returnData);
                }
                return;
            }


            // /sdcard/fonts/
            String typefacePath = Environment.getExternalStorageDirectory() + "/fonts/consolas.ttf";

            // Only this first bundle sets lineHeight; each later bundle is created anew and omits
            // it.
            Bundle format = new Bundle();
            format.putInt("font", PrintFormat.FONT_NORMAL);
            format.putInt("align", PrintFormat.ALIGN_LEFT);//0左对齐，1居中，2右对齐
            format.putBoolean("fontBold", false); //是否使用粗体
            format.putString("fontName", typefacePath);//字体名称，可以设置成字体文件的路径
            format.putInt("lineHeight", 10);//行距
            mPrinterProvider.addText(format, "LEFT(左对齐)");

            format = new Bundle();
            format.putInt("font", PrintFormat.FONT_NORMAL);
            format.putInt("align", PrintFormat.ALIGN_CENTER);
            format.putBoolean("fontBold", true);
            format.putString("fontName", typefacePath);
            mPrinterProvider.addText(format, "CENTER(中间对齐)");

            format = new Bundle();
            format.putInt("font", PrintFormat.FONT_NORMAL);
            format.putInt("align", PrintFormat.ALIGN_RIGHT);//1居中，0左对齐，2右对齐
            format.putBoolean("fontBold", true);
            format.putString("fontName", typefacePath);
            mPrinterProvider.addText(format, "RIGHT(右对齐)");

            // The barcode bundle sets align, width and height directly, matching the defaults
            // startPrint uses for barcodes.
            format = new Bundle();
            format.putInt("align", PrintFormat.ALIGN_CENTER);
            format.putInt("width", 300);
            format.putInt("height", 100);
            mPrinterProvider.addBarCode(format, "70050020020");

            // The QR bundle sets offset 20 and height 300, and no align.
            format = new Bundle();
            format.putInt("offset", 20);//二维码图片宽度，如果不为0，则使用该值作为宽度
            format.putInt("height", 300);
            mPrinterProvider.addQrCode(format, "222222222222222222222");
            // Three feed lines are queued after the QR code and before startPrint.
            mPrinterProvider.feedLine(3);

            int iRet = mPrinterProvider.startPrint();
            LogHelper.e(TAG, "Printer iRet:" + iRet);
            mPrinterProvider.close();

            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                // Reports under retCode, like the paint view methods, rather than under code.
                returnData.put("retCode", iRet + "");
                returnData.put("retMsg", getPrinterMsg(iRet));
                uniJSCallback.invoke(returnData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the stack trace and message, then answers code "-1".
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (uniJSCallback != null) {
                JSONObject returnData = new JSONObject();
                returnData.put("code", "-1");
                returnData.put("retMsg", "打印出错");
                uniJSCallback.invoke(returnData);
            }
        }
    }

    /**
     * Casts the drawable to BitmapDrawable, so a resource of any other drawable type throws
     * ClassCastException, which this method does not catch.
     */
    private Bitmap getLogoBitmap(Context context, int resIcon) {
        BitmapDrawable draw = (BitmapDrawable) context.getResources().getDrawable(resIcon);
        Bitmap bitmap = draw.getBitmap();
        return bitmap;
    }

    /**
     * Compresses to JPEG at quality 100; a failure is caught and the method returns null, so
     * callers must handle null.
     */
    private byte[] getBitmapBytes(Bitmap bitmap) {
        byte[] imageData = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            imageData = baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageData;
    }

    /**
     * Maps a status or print result to its user-facing Chinese text: 0 gives "print succeeded",
     * 225 low battery, 240 out of paper, 243 overheat, 247 busy. Every other value falls to "print
     * error"; for example INIT_NO, -1000, gives that default text.
     */
    private String getPrinterMsg(int printerStatus) {
        String msg = "";
        switch (printerStatus) {
            case PRNSTS_OK:
                msg = "打印成功";
                break;
            case 225:
                msg = "电量过低";
                break;
            case 240:
                msg = "打印机缺纸";
                break;
            case 243:
                msg = "打印机过热";
                break;
            case 247:
                msg = "打印机忙";
                break;
            default:
                msg = "打印出错";
                break;
        }

        return msg;
    }

}
