/*
 * Performs raw RSA modular exponentiation on one block, with no padding scheme. init stores the
 * key and how many top bits of the modulus's leading byte are unused. process checks the input
 * size and reads the bytes as an unsigned integer. It then raises that value to the exponent
 * modulo the modulus and trims or left-pads the result to the block size.
 */
package unnamed;

import java.math.BigInteger;

public final class RsaCipher {

	private BigInteger modulus;
    private BigInteger exponent;
    private int padBits;

    private boolean isEncrypt = true;

    public final void init(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;

        int bits = modulus.bitLength();
        if ((bits % 8) == 0) {
            this.padBits = 0;
            return;
        }

        // For example, a 1023-bit modulus gives 1023 % 8 = 7, so padBits = 1.
        this.padBits = 8 - (bits % 8);
    }

    private int getInputBlockSize() {
        int bits = modulus.bitLength();

        if (isEncrypt) {
            // When encrypting, the input block is one byte shorter than the modulus; a 1024-bit
            // modulus gives 128 bytes, so 127 bytes of input.
            return ((bits + 7) / 8) - 1;
        } else {
            return (bits + 7) / 8;
        }
    }

    private int getOutputBlockSize() {
        int bits = modulus.bitLength();

        if (isEncrypt) {
            return (bits + 7) / 8;
        } else {
            return ((bits + 7) / 8) - 1;
        }
    }

    public final byte[] process(byte[] in, int inOff, int inLen) {
        if (inLen > getInputBlockSize() + 1) {
        	throw new RuntimeException("input too large for RSA cipher.\n");
        }

        // A block one byte longer than the input size is accepted only if the bit of its first
        // byte that lines up with the modulus's top bit is clear. With padBits 0, that bit is
        // 0x80.
        if (inLen == getInputBlockSize() + 1 && (in[inOff] & (0x80 >> padBits)) != 0) {
        	throw new RuntimeException("input too large for RSA cipher.\n");
        }

        byte[] block;
        if (inOff != 0 || inLen != in.length) {
            block = new byte[inLen];
            System.arraycopy(in, inOff, block, 0, block.length);
        } else {
            block = in;
        }

        // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more is not taken as
        // negative.
        BigInteger input = new BigInteger(1, block);
        BigInteger modExp = input.modPow(exponent, modulus);
        byte[] output = modExp.toByteArray();

        if (isEncrypt) {
            // toByteArray adds a zero sign byte when the top bit is set, which makes the result
            // one byte too long, so that byte is stripped.
            if ((output[0] == 0) && (output.length > getOutputBlockSize())) {
                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);
                return tmp;
            } else if (output.length < getOutputBlockSize()) {
                byte[] tmp = new byte[getOutputBlockSize()];

                System.arraycopy(output, 0, tmp, tmp.length - output.length, output.length);
                return tmp;
            }
        } else {
            if (output[0] == 0) {
                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);
                return tmp;
            }
        }

        return output;
    }
}
