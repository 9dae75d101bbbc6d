package com.tortafen.utility.encrypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The digests and encodings that stored registration values and signed replies rest on. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    @Test
    public void md5IsLowerCaseHexOfTheUtf8Text() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CryptoUtil.md5Hex(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtil.md5Hex("abc"));
        assertEquals(CryptoUtil.md5Hex("value" + "seed"), CryptoUtil.buildCode("value", "seed"));
    }

    @Test
    public void base64RoundTripsAndRejectsGarbage() {
        assertEquals("MTIzNDU2", CryptoUtil.base64Encode("123456"));
        assertEquals("導航王", CryptoUtil.base64Decode(CryptoUtil.base64Encode("導航王")));
        assertEquals("", CryptoUtil.base64Decode("@@not base64@@"));
        assertEquals("", CryptoUtil.base64Encode(null));
    }
}
