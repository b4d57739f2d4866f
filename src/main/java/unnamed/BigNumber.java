package unnamed;

import java.math.BigInteger;

/**
 * Big integer for RsaCipher and ServerConnection, over java.math.BigInteger.
 */
public final class BigNumber {
    private final BigInteger value;

    private BigNumber(BigInteger value) {
        this.value = value;
    }

    public BigNumber(String digits, int radix) {
        this(new BigInteger(digits, radix));
    }

    public BigNumber(int signum, byte[] magnitude) {
        this(new BigInteger(signum, magnitude));
    }

    public final int bitLength() {
        return value.bitLength();
    }

    public final BigNumber modPow(BigNumber exponent, BigNumber modulus) {
        return new BigNumber(value.modPow(exponent.value, modulus.value));
    }

    /** Two's complement, big-endian: a set top bit gets a leading zero sign byte. */
    public final byte[] toByteArray() {
        return value.toByteArray();
    }
}
