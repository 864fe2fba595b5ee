package com.ubx.scanner;

import android.os.Bundle;

/**
 * Stand-in for the scanner SDK's status listener: ScanManager hands it each scanner event
 * (event 10 is a preview frame, its data in the Bundle).
 */
public interface StatusListener {
    void onStatus(int event, Bundle bundle);
}
