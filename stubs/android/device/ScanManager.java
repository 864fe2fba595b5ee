package android.device;

import android.device.scanner.configuration.Triggering;
import android.os.Bundle;

import com.ubx.scanner.StatusListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the terminal's barcode scanner (no scan engine here). It keeps the power state,
 * trigger lock, output mode and the int and string parameters set through it (the trigger mode
 * is int parameter 8), and hands its listeners the events that status() and preview() give,
 * as the engine would.
 */
public class ScanManager {
    /** The one engine type this stand-in has. */
    private static final int SCANNER_TYPE = 1;
    private static final int PARAMETER_TRIGGER_MODE = 8;
    private static final List<StatusListener> sListeners = new CopyOnWriteArrayList<>();

    private boolean mOpen;
    private boolean mTriggerLocked;
    private int mOutputMode;
    private final Map<Integer, Integer> mInts = new HashMap<>();
    private final Map<Integer, String> mStrings = new HashMap<>();

    /** The engine: a status event, handed to every listener with an empty Bundle. */
    public static void status(int event) {
        for (StatusListener listener : sListeners) {
            listener.onStatus(event, new Bundle());
        }
    }

    /** The engine: a preview frame of grey bytes, one a pixel, row by row (event 10). */
    public static void preview(int format, int width, int height, int previewRotate, byte[] previewData) {
        Bundle bundle = new Bundle();
        bundle.putInt("format", format);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("previewRotate", previewRotate);
        bundle.putByteArray("previewData", previewData);
        for (StatusListener listener : sListeners) {
            listener.onStatus(10, bundle);
        }
    }

    /**
     * Always answers true and powers no engine here.
     */
    public boolean openScanner() {
        mOpen = true;
        return true;
    }

    public boolean closeScanner() {
        mOpen = false;
        return true;
    }

    public boolean getScannerState() {
        return mOpen;
    }

    public int getScannerType() {
        return SCANNER_TYPE;
    }

    public boolean lockTriggler() {
        mTriggerLocked = true;
        return true;
    }

    public boolean unlockTriggler() {
        mTriggerLocked = false;
        return true;
    }

    public boolean getTriggerLockState() {
        return mTriggerLocked;
    }

    /** Decoding needs the scanner open. */
    public boolean startDecode() {
        StandIn.line("ScanManager.startDecode", new Object[0], " -> " + mOpen);
        return mOpen;
    }

    public boolean stopDecode() {
        StandIn.line("ScanManager.stopDecode", new Object[0], " -> " + mOpen);
        return mOpen;
    }

    public void setTriggerMode(Triggering mode) {
        mInts.put(PARAMETER_TRIGGER_MODE, mode.ordinal());
    }

    public int getOutputMode() {
        return mOutputMode;
    }

    public boolean switchOutputMode(int mode) {
        mOutputMode = mode;
        return true;
    }

    /**
     * Clears every parameter back to 0 and "" here, whereas the terminal's engine restores its
     * factory defaults.
     */
    public boolean resetScannerParameters() {
        mInts.clear();
        mStrings.clear();
        return true;
    }

    /** -1 when the two arrays differ in length; nothing is set then. */
    public int setParameterInts(int[] index, int[] value) {
        if (index.length != value.length) {
            return -1;
        }
        for (int i = 0; i < index.length; i++) {
            mInts.put(index[i], value[i]);
        }
        return 0;
    }

    public int setPropertyInts(int[] index, int[] value) {
        return setParameterInts(index, value);
    }

    /** A parameter never set reads 0. */
    public int[] getParameterInts(int[] index) {
        int[] value = new int[index.length];
        for (int i = 0; i < index.length; i++) {
            value[i] = mInts.getOrDefault(index[i], 0);
        }
        return value;
    }

    public boolean setParameterString(int[] index, String[] value) {
        if (index.length != value.length) {
            return false;
        }
        for (int i = 0; i < index.length; i++) {
            mStrings.put(index[i], value[i]);
        }
        return true;
    }

    /** A parameter never set reads "". */
    public String[] getParameterString(int[] index) {
        String[] value = new String[index.length];
        for (int i = 0; i < index.length; i++) {
            value[i] = mStrings.getOrDefault(index[i], "");
        }
        return value;
    }

    /**
     * The listener list is static here, so a listener added through one ScanManager also hears
     * events meant for every other instance.
     */
    public void addStatusActionListener(StatusListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public void removeStatusActionListener(StatusListener listener) {
        sListeners.remove(listener);
    }
}
