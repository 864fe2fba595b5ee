package android.device;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the terminal's contactless card reader (no antenna here). A card is held to it
 * through hold() with its UID and M1 key; its 16-byte blocks start zeroed and keep what is
 * written. APDUs are answered with the command's bytes followed by 90 00.
 */
public class PiccManager {
    private static final int BLOCK_SIZE = 16;
    private static volatile byte[] sUid;
    private static volatile byte[] sKey;
    private static final Map<Integer, byte[]> sBlocks = new ConcurrentHashMap<>();

    /** The hardware: a new card held to the reader. */
    public static void hold(byte[] uid, byte[] key) {
        sBlocks.clear();
        sKey = key;
        sUid = uid;
    }

    /** The hardware: the card taken away. */
    public static void remove() {
        sUid = null;
    }

    public int open() {
        return 0;
    }

    public int close() {
        return 0;
    }

    /** The number of cards that answer: 1 with a card held, 0 with none. */
    public int request(byte[] cardType, byte[] atq) {
        if (sUid == null) {
            return 0;
        }
        cardType[0] = 'A';
        return 1;
    }

    /** Writes the card's UID into sn and answers its length, or -1 with no card. */
    public int antisel(byte[] sn, byte[] sak) {
        return uid(sn);
    }

    /** Writes the card's answer (here its UID) into atr and answers its length, or -1. */
    public int activateEx(byte[] atr) {
        return uid(atr);
    }

    private int uid(byte[] into) {
        byte[] uid = sUid;
        if (uid == null) {
            return -1;
        }
        System.arraycopy(uid, 0, into, 0, uid.length);
        return uid.length;
    }

    public int apduTransmit(byte[] apdu, int apduLen, byte[] rsp, byte[] status) {
        if (sUid == null) {
            return -1;
        }
        return StandIn.answer(apdu, apduLen, rsp, status);
    }

    /** 0 when the key is the card's, -1 when not or with no card. */
    public int m1_keyAuth(int keyType, int blockNo, int keyLen, byte[] key, int snLen, byte[] sn) {
        if (!Arrays.equals(Arrays.copyOf(key, keyLen), sKey)) {
            return -1;
        }
        return uid(sn) < 0 ? -1 : 0;
    }

    public int m1_readBlock(int blockNo, byte[] data) {
        if (sUid == null) {
            return -1;
        }
        System.arraycopy(sBlocks.getOrDefault(blockNo, new byte[BLOCK_SIZE]), 0, data, 0, BLOCK_SIZE);
        return 0;
    }

    /** -1 with no card or for data that is not one block long. */
    public int m1_writeBlock(int blockNo, int len, byte[] data) {
        if (sUid == null || len != BLOCK_SIZE) {
            return -1;
        }
        sBlocks.put(blockNo, Arrays.copyOf(data, BLOCK_SIZE));
        return 0;
    }
}
