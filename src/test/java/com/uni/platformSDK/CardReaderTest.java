/*
 * Exercises the magnetic stripe, contact and contactless modules under Robolectric. The device
 * classes are driven from the test through static calls such as MagManager.swipe,
 * IccManager.insert and PiccManager.hold. Every module answer lands in one TestHost.Answers list
 * in arrival order, and tests read them by index, either through await or straight from data. Each
 * test gets fresh modules, and tearDown releases all three.
 */
package com.uni.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.device.IccManager;
import android.device.MagManager;
import android.device.PiccManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.uni.platformSDK.utils.ReadIDStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 16 to 19 and 25: the magnetic stripe, contact and contactless card modules. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    /**
     * The card the contactless tests hold. check reports it as "04A1B2C3", the upper-case hex of
     * these bytes.
     */
    private static final byte[] UID = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3};
    /**
     * The key the held card accepts, so "010203040506" authenticates and "FFFFFFFFFFFF" does not.
     */
    private static final byte[] KEY = {1, 2, 3, 4, 5, 6};

    private final PlatformSDKMagManagerModule mag = new PlatformSDKMagManagerModule();
    private final PlatformSDKIccManagerModule icc = new PlatformSDKIccManagerModule();
    private final PlatformSDKPiccManagerModule picc = new PlatformSDKPiccManagerModule();
    private final TestHost.Answers answers = new TestHost.Answers();

    @After
    public void tearDown() {
        // Runs after every test, including for modules that test left untouched.
        mag.release();
        icc.release();
        picc.release();
    }

    /**
     * Plays one swipe and returns answer number n as JSON with sorted keys, so whole strings can
     * be compared. An answer that never comes shows as "null".
     */
    private String swipe(int n, String track1, String track2, String track3) throws Exception {
        MagManager.swipe(track1, track2, track3);
        return JSON.toJSONString(answers.await(n), SerializerFeature.MapSortField);
    }

    @Test
    public void swipesReachTheCallback() throws Exception {
        mag.init();
        mag.setCallback(answers);
        mag.startRead();
        // Track values pass through as given, and an empty track stays an empty string.
        assertEquals("{\"code\":0,\"track1\":\"%B1234^A/B^25?\",\"track2\":\";1234=25?\",\"track3\":\"\"}",
                swipe(0, "%B1234^A/B^25?", ";1234=25?", ""));
        assertEquals("{\"code\":0,\"track1\":\"\",\"track2\":\";5678=26?\",\"track3\":\"+99?\"}",
                swipe(1, "", ";5678=26?", "+99?"));
    }

    @Test
    public void emptyAndFailedSwipesAndStop() throws Exception {
        // No init here: setting the callback and calling startRead is enough to get answers.
        mag.setCallback(answers);
        mag.startRead();
        // With every track empty or null, the answer is code -3 instead of track data.
        assertEquals(-3, ((JSONObject) JSONObject.parse(swipe(0, "", null, ""))).getIntValue("code"));
        MagManager.failedSwipe();
        // A failed read from the reader gives code -2, as answer 1.
        assertEquals(-2, ((JSONObject) answers.await(1)).getIntValue("code"));
        mag.stopRead();
        // After stopRead, the swipe produces no answer at index 2.
        assertEquals("null", swipe(2, "%B1?", "", ""));
        mag.startRead();
        // Restarting reads again, and its answer takes index 2 because the swipe made while
        // stopped added none.
        assertEquals(0, ((JSONObject) JSONObject.parse(swipe(2, "%B2?", "", ""))).getIntValue("code"));
    }

    @Test
    public void contactCard() {
        // The inserted card's ATR, which activate returns as upper-case hex.
        IccManager.insert(new byte[]{0x3B, 0x68, 0x00, (byte) 0xFF});
        icc.initialize();
        assertEquals(0, icc.open((byte) 0, (byte) 1, (byte) 3));
        assertEquals(0, icc.detect());
        assertEquals("3B6800FF", icc.activate());
        // The command is given in lower case, and answer 0 holds it in upper case followed by
        // 9000.
        icc.apduTransmit("00a4040000", answers);
        icc.apduTransmit("", answers);
        assertEquals(0, icc.request_Type(new byte[1]));
        // A second initialize in the middle of the session leaves the card usable, as answer 2
        // shows.
        icc.initialize();
        icc.apduTransmit("00B0000000", answers);
        icc.deactivate();
        icc.apduTransmit("00B0000000", answers);
        assertEquals(JSON.parse("{\"retCode\":0,\"retMsg\":\"00A40400009000\"}"), answers.data.get(0));
        // This answer has retCode as the string "-1", while answer 3 has the number -1. JSON
        // equality tells these apart, so both types are fixed by the test.
        assertEquals(JSON.parse("{\"retCode\":\"-1\",\"retMsg\":\"Apdu value is empty\"}"), answers.data.get(1));
        assertEquals(JSON.parse("{\"retCode\":0,\"retMsg\":\"00B00000009000\"}"), answers.data.get(2));
        assertEquals(JSON.parse("{\"retCode\":-1,\"retMsg\":\"Apdu cmd is fail\"}"), answers.data.get(3));
    }

    @Test
    public void contactCardRefusesWithoutInitializeAndBadHex() {
        // Nothing works before initialize: open gives -1, activate gives an empty string, and the
        // APDU gets a not-initialized answer.
        assertEquals(-1, icc.open((byte) 0, (byte) 1, (byte) 3));
        assertEquals("", icc.activate());
        icc.apduTransmit("00A4040000", answers);
        icc.initialize();
        // Nine digits (odd length) and ten digits containing a G are both refused as bad values.
        icc.apduTransmit("00A404000", answers);
        icc.apduTransmit("00A40400G0", answers);
        assertEquals("not initialized", ((JSONObject) answers.data.get(0)).getString("retMsg"));
        assertEquals("Apdu value is error", ((JSONObject) answers.data.get(1)).getString("retMsg"));
        assertEquals("Apdu value is error", ((JSONObject) answers.data.get(2)).getString("retMsg"));
    }

    @Test
    public void contactlessCard() throws Exception {
        PiccManager.hold(UID, KEY);
        // The contactless module also refuses before initialize, even with a card held.
        picc.apduTransmit("00A4040000", answers);
        assertEquals("not initialized", ((JSONObject) answers.data.get(0)).getString("retMsg"));
        picc.initialize();
        assertEquals(0, picc.open());
        assertEquals("04A1B2C3", picc.check());
        picc.apduTransmit("0084000008", answers);
        // The APDU answer comes through await, with retCode as the string "0" and the reply under
        // retData.
        assertEquals(JSON.parse("{\"retCode\":\"0\",\"retMsg\":\"success\",\"retData\":\"00840000089000\"}"), answers.await(1));
        PiccManager.remove();
        // Once the card is removed, check has no UID to give and returns null.
        assertNull(picc.check());
    }

    @Test
    public void m1Blocks() throws Exception {
        PiccManager.hold(UID, KEY);
        picc.initialize();
        // The correct key, then a wrong one, both on block 4. The four answers keep call order, 0
        // to 3.
        picc.authM1Key(4, "010203040506", answers);
        picc.authM1Key(4, "FFFFFFFFFFFF", answers);
        // The write takes lower-case hex, and the read gives it back in upper case.
        picc.writeM1Block(4, "00112233445566778899aabbccddeeff", answers);
        picc.readM1Block(4, answers);
        assertEquals(true, ((JSONObject) answers.await(0)).getBoolean("isAuthen"));
        assertEquals(false, ((JSONObject) answers.await(1)).getBoolean("isAuthen"));
        assertEquals(0, ((JSONObject) answers.await(2)).getIntValue("retCode"));
        assertEquals("00112233445566778899AABBCCDDEEFF", ((JSONObject) answers.await(3)).getString("retData"));
        // Block 64 is refused, and the next test shows that block -1 is refused too.
        picc.readM1Block(64, answers);
        assertEquals("val is error", ((JSONObject) answers.await(4)).getString("retMsg"));
    }

    @Test
    public void m1CallsCheckKeysAndBlockNumbers() {
        // No card is held, and this first call comes before initialize. Every later call fails on
        // its arguments.
        picc.authM1Key(4, "010203040506", answers);
        picc.initialize();
        picc.authM1Key(4, "", answers);
        // Seven hex digits, an odd count, fail the key check just as the negative block number
        // does.
        picc.authM1Key(4, "0102030", answers);
        picc.authM1Key(-1, "010203040506", answers);
        picc.writeM1Block(64, "00112233445566778899AABBCCDDEEFF", answers);
        picc.writeM1Block(4, "", answers);
        String[] expected = {"not initialized", "key is empty", "val is error", "val is error", "val is error", "blockData is empty"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((JSONObject) answers.data.get(i)).getString("retMsg"));
        }
    }

    @Test
    public void statusMessages() {
        assertEquals("success.", ReadIDStatus.getMapMsg(ReadIDStatus.SUCCESS));
        // -9 has its own message, while -10 has none and falls back to the generic text.
        assertEquals("Please put the card.", ReadIDStatus.getMapMsg(-9));
        assertEquals("unknown error", ReadIDStatus.getMapMsg(-10));
    }
}
