/*
 * Checks three core routines against independent references. RsaCipher blocks are compared with
 * BigInteger.modPow, using the key read by reflection from ServerConnection's static fields.
 * PayloadDecoder is fed java.util.zip.Deflater output and then raw or truncated bytes. The two
 * field encoders are given text that follows the last complete field. The RSA test draws random
 * frames until it has met both result lengths that change how toByteArray's bytes must be placed
 * in 128.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

public class CoreTest {
    /**
     * Reads a private static BigInteger of ServerConnection by reflection; get(null) works only
     * because the field is static, and a wrong name throws NoSuchFieldException and fails the
     * test.
     */
    private static BigInteger key(String name) throws Exception {
        Field f = ServerConnection.class.getDeclaredField(name);
        f.setAccessible(true);
        return (BigInteger) f.get(null);
    }

    /** m^e mod n as a 128-byte big-endian block. */
    private static byte[] plainRsa(byte[] block, BigInteger n, BigInteger e) {
        // The signum 1 reads the block as unsigned, so a set high bit in its first byte does not
        // make the number negative.
        byte[] c = new BigInteger(1, block).modPow(e, n).toByteArray();
        byte[] out = new byte[128];
        // toByteArray gives 129 bytes when a 1024-bit result has its top bit set, because it adds
        // a leading sign byte, and fewer than 128 bytes when the result is short. Copying the last
        // len bytes right-aligned drops that sign byte and left-pads with zeros. A 127-byte
        // result, for example, lands in out[1..127] with out[0] left 0.
        int len = Math.min(c.length, 128);
        System.arraycopy(c, c.length - len, out, 128 - len, len);
        return out;
    }

    @Test
    public void rsaBlocksMatchPlainRsaWithTheServerKey() throws Exception {
        BigInteger n = key("publicKey"), e = key("publicExponent");
        RsaCipher cipher = new RsaCipher();
        cipher.init(n, e);
        // 100-byte blocks inside a bigger buffer, as ServerConnection.encrypt hands them over:
        // one whose result has its top bit set (toByteArray adds a sign byte), one whose result is
        // shorter than the modulus
        boolean signByte = false, shorter = false;
        Random random = new Random(1);
        byte[] frame = new byte[300];
        // Seed 1 makes the draws repeatable; the loop ends as soon as both kinds have been
        // checked, or after 5000 tries.
        for (int i = 0; i < 5000 && !(signByte && shorter); i++) {
            random.nextBytes(frame);
            // Sets the high bit of the block's first byte, so the plaintext is a full 800-bit
            // number with no leading zero bytes.
            frame[100] |= (byte) 0x80;
            byte[] block = Arrays.copyOfRange(frame, 100, 200);
            int bits = new BigInteger(1, block).modPow(e, n).bitLength();
            // A bitLength of 1024 means toByteArray will add a sign byte, and under 1016 means the
            // result fits in 127 bytes or fewer. The !signByte and !shorter guards let each kind
            // be compared only once.
            boolean top = bits == 1024 && !signByte, small = bits < 1016 && !shorter;
            if (top || small) {
                signByte |= top;
                shorter |= small;
                // The cipher gets the whole 300-byte frame with offset 100 and length 100, so it
                // must read only the middle block.
                assertArrayEquals(plainRsa(block, n, e), cipher.process(frame, 100, 100));
            }
        }
        assertTrue("both kinds of block found", signByte && shorter);
    }

    @Test
    public void payloadDecoderInflatesZlibAndRejectsOtherBytes() throws IOException {
        byte[] payload = "[u:Привет][i:42] payload payload payload".getBytes("UTF-8");
        Deflater deflater = new Deflater();
        deflater.setInput(payload);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        // Drains the compressor in 64-byte pieces until finished() reports that the zlib stream is
        // complete.
        while (!deflater.finished())
            zipped.write(buf, 0, deflater.deflate(buf));
        assertArrayEquals(payload, PayloadDecoder.decode(zipped.toByteArray()));
        byte[] whole = zipped.toByteArray();
        // The raw UTF-8 text has no zlib header, and the half copy ends mid-stream; decode must
        // throw IOException for both.
        for (byte[] bad : new byte[][]{payload, Arrays.copyOf(whole, whole.length / 2)}) {
            try {
                PayloadDecoder.decode(bad);
                fail("decoded non-zlib bytes");
            } catch (IOException expected) {
            }
        }
    }

    /** Text after the last ']' is dropped; it used to make both field encoders loop forever. */
    @Test(timeout = 10000)
    public void fieldTextAfterTheLastBracketEndsTheFields() {
        // Both inputs hold one complete [i:5] field, encoded as the four big-endian bytes of 5. In
        // the first input the trailing text is left out of the result; in the second the unclosed
        // [u:x field is left out.
        byte[] five = {0, 0, 0, 5};
        assertArrayEquals(five, ServerConnection.encodeFields("[i:5]tail"));
        assertArrayEquals(five, SocketSender.encodeTaggedFields("[i:5][u:x"));
    }
}
