/*
 * Helpers that let the tests stand in for the host. module() builds a module by reflection and
 * attaches a UniSDKInstance on Robolectric's application. output() captures what is printed to
 * System.out while a call runs. Answers is a callback that records every answer in order.
 * Answers.await waits for answers that arrive later, either from another thread or through the
 * main looper.
 */
package com.uni.platformSDK;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the tests need of the host: modules made as it makes them, callbacks that keep what they are answered. */
class TestHost {

    /**
     * The no-argument constructor must be reachable from this package; a private one makes
     * newInstance throw.
     */
    static <T extends UniModule> T module(Class<T> type) throws Exception {
        T module = type.getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
        return module;
    }

    /** Runs the call and answers what the stand-ins printed meanwhile. */
    static String output(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The stream flushes on every line and uses UTF-8 to match the decoding below; the finally
        // block restores System.out even when the call throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    static class Answers implements UniJSCallback {
        /**
         * Synchronized because answers may be added from another thread while the test thread
         * reads the list.
         */
        final List<Object> data = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void invoke(Object answer) {
            data.add(answer);
        }

        @Override
        public void invokeAndKeepAlive(Object answer) {
            data.add(answer);
        }

        /** Answer number n (from 0), once it has come from another thread or the main looper. */
        Object await(int n) throws InterruptedException {
            // Waits at most 300 rounds of 10 ms, about 3 seconds, idling the main looper each
            // round so that posted answers run; answers null if answer n never arrives.
            for (int i = 0; i < 300 && data.size() <= n; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return data.size() > n ? data.get(n) : null;
        }
    }
}
