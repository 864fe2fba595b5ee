package android.device;

/**
 * Stand-in for the terminal's contact IC card reader (no card slot here). A card is put in
 * through insert() with its ATR; an activated card answers each APDU with the command's bytes
 * followed by 90 00.
 */
public class IccManager {
    private static volatile byte[] sAtr;

    private boolean mActive;
    private byte mCardType;

    /** The hardware: a card inserted, answering reset with atr. */
    public static void insert(byte[] atr) {
        sAtr = atr;
    }

    /** The hardware: the card taken out. */
    public static void remove() {
        sAtr = null;
    }

    /**
     * Ignores slot and volt and always answers 0, while the terminal's reader opens the given
     * slot; only cardType is kept, for request_Type.
     */
    public int open(byte slot, byte cardType, byte volt) {
        mCardType = cardType;
        return 0;
    }

    /** 0 when a card is in the slot, -1 when none. */
    public int detect() {
        return sAtr == null ? -1 : 0;
    }

    /** Writes the card's ATR into atr and answers its length, or -1 with no card. */
    public int activate(byte[] atr) {
        byte[] card = sAtr;
        if (card == null) {
            return -1;
        }
        System.arraycopy(card, 0, atr, 0, card.length);
        mActive = true;
        return card.length;
    }

    /** Answers the length written to rsp, or -1 when no card is active. */
    public int apduTransmit(byte[] apdu, int apduLen, byte[] rsp, byte[] status) {
        if (!mActive || sAtr == null) {
            return -1;
        }
        return StandIn.answer(apdu, apduLen, rsp, status);
    }

    public int deactivate() {
        mActive = false;
        return 0;
    }

    public int close() {
        mActive = false;
        return 0;
    }

    /** Writes the card type given to open() into type[0]; -1 with no card. */
    public int request_Type(byte[] type) {
        if (sAtr == null) {
            return -1;
        }
        type[0] = mCardType;
        return 0;
    }
}
