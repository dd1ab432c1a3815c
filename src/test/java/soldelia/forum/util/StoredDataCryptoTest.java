/*
 * Round-trips a device id through SimpleCrypto under a seed. Also checks the StringCodec digest
 * and URL helpers against fixed expected values.
 */
package soldelia.forum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device id file keeps the id encrypted with its HMAC-SHA1 checksum (NWUuidManagerOld). */
@RunWith(RobolectricTestRunner.class)
public class StoredDataCryptoTest {

    @Test
    public void theIdComesBackOnlyWithItsSeed() throws Exception {
        String stored = SimpleCrypto.encrypt("seed", "device-42");
        // The same id encrypted twice gives different text, so two stored values cannot be
        // compared to match ids; only decryption recovers them.
        assertNotEquals(stored, SimpleCrypto.encrypt("seed", "device-42"));
        assertEquals("device-42", SimpleCrypto.decrypt("seed", stored));
        // Another seed's key mostly fails the padding; where the padding happens to pass, the text is another.
        try {
            // The catch accepts either outcome for a wrong seed: a thrown error or text other than
            // the id.
            assertNotEquals("device-42", SimpleCrypto.decrypt("other seed", stored));
        } catch (Exception expected) {
        }
    }

    @Test
    public void checksumsAreTheStandardOnes() {
        // Digests come back as lowercase hex, and hmacSha1Digest takes the message first and the
        // key second.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringCodec.md5sum("abc"));
        // RFC 2202, HMAC-SHA1 test case 2.
        assertEquals("effcdf6ae5eb2fa2d27416d5f184df9c259a7c79", StringCodec.hmacSha1Digest("what do ya want for nothing?", "Jefe"));
        // A space and an ampersand survive encoding followed by decoding.
        assertEquals("a b&c", StringCodec.urldecode(StringCodec.urlencode("a b&c")));
    }
}
