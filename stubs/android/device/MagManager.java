package android.device;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the terminal's magnetic stripe reader (no read head here). Cards are swiped
 * through swipe() and failedSwipe(); an open reader hands them out one by one through
 * checkCard() and getTrack(). Swipes made before open() are lost, as on a closed reader.
 */
public class MagManager {
    /** A swipe that the head could not read. */
    private static final String[] FAILED = new String[0];
    private static final BlockingQueue<String[]> sSwipes = new LinkedBlockingQueue<>();

    private String[] mTracks = new String[3];

    /** The hardware: a card swiped, with the text of tracks 1, 2 and 3 (null or "" for none). */
    public static void swipe(String track1, String track2, String track3) {
        sSwipes.add(new String[]{track1, track2, track3});
    }

    /** The hardware: a swipe that could not be read. */
    public static void failedSwipe() {
        sSwipes.add(FAILED);
    }

    public int open() {
        sSwipes.clear();
        return 0;
    }

    /**
     * Releases nothing here, unlike the terminal's reader. Swipes stay queued until the next
     * open() clears them.
     */
    public int close() {
        return 0;
    }

    /**
     * Waits up to timeoutMillis for a swipe: 0 when one came and was read (its tracks are then
     * given by getTrack), -1 when one came and could not be read, 1 when none came.
     */
    public int checkCard(long timeoutMillis) throws InterruptedException {
        String[] swipe = sSwipes.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        if (swipe == null) {
            return 1;
        }
        if (swipe == FAILED) {
            return -1;
        }
        mTracks = swipe;
        return 0;
    }

    /** Track 1, 2 or 3 of the last swipe read. */
    public String getTrack(int track) {
        return mTracks[track - 1];
    }
}
