/*
 * Checks that CipherHelper.encrypt and descrypt are inverses for empty, plain and non-ASCII text,
 * and that descrypt throws IllegalStateException for text that was never encrypted.
 */
package com.priveria.lib.cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Stored passwords (SavePreferences, DBManager) go through the replacement of the native library. */
@RunWith(RobolectricTestRunner.class)
public class CipherHelperTest {

    @Test
    public void textRoundTripsThroughTheCipher() throws Exception {
        for (String text : new String[] {"", "Camera2468x", "p&w =%+\u00fc\u20ac"}) {
            String sealed = CipherHelper.encrypt(text);
            // Even the empty string must come out changed.
            assertNotEquals(text, sealed);
            assertEquals(text, CipherHelper.descrypt(sealed));
        }
    }

    @Test(expected = IllegalStateException.class)
    public void textThatWasNotSealedIsRefused() throws Exception {
        CipherHelper.descrypt("Camera2468x");
    }
}
