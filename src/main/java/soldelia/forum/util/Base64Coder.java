package soldelia.forum.util;

/**
 * Standard Base64 alphabet (A-Z, a-z, 0-9, '+', '/'). map2 is the reverse lookup for ASCII codes,
 * with -1 for characters outside the alphabet.
 */
public class Base64Coder {
    public static char[] map1 = new char[64];
    public static byte[] map2;

    /**
     * Encodes a byte array into Base64 format. No blanks or line breaks are
     * inserted.
     *
     * @param in an array containing the data bytes to be encoded.
     * @return A character array containing the Base64 encoded data.
     */
    public static char[] encode(byte[] in) {
        final int length = in.length;

        // Example: 4 input bytes give oDataLen 6 and 8 output chars, ending "=="; 5 bytes give 7
        // and 8, ending "=".
        int oDataLen = (length * 4 + 2) / 3;    // output length without padding
        char[] out = new char[((length + 2) / 3) * 4];
        int ip = 0;
        int op = 0;
        while (ip < length) {
            int i0 = in[ip++] & 0xff;
            // Missing trailing bytes count as 0; the characters they produce are replaced by '='
            // below.
            int i1 = ip < length ? in[ip++] & 0xff : 0;
            int i2 = ip < length ? in[ip++] & 0xff : 0;

            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;

            out[op++] = map1[o0];
            out[op++] = map1[o1];

            out[op] = op < oDataLen ? map1[o2] : '=';
            op++;

            out[op] = op < oDataLen ? map1[o3] : '=';
            op++;
        }

        return out;
    }

    static {
        // ---------------------------------------------------- Create the Base64
        // alphabet data
        int i;
        char c;
        for (i = 0, c = 'A'; c <= 'Z'; c++, i++)
            map1[i] = c;
        for (c = 'a'; c <= 'z'; c++, i++)
            map1[i] = c;
        for (c = '0'; c <= '9'; c++, i++)
            map1[i] = c;
        map1[i++] = '+';
        map1[i++] = '/';

        // --------------------------------------------------------------------
        // Create the decoder map
        map2 = new byte[128];
        for (i = 0; i < map2.length; i++)
            map2[i] = -1;
        for (i = 0; i < 64; i++)
            map2[map1[i]] = (byte) i;
    }
}
