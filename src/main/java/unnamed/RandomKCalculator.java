/*
 * Supplies random nonces k for BouncyCastle DSA-style signers by rejection sampling in the range 1
 * to bound minus 1. init must be called before nextK.
 */
package unnamed;

import org.bouncycastle.crypto.signers.DSAKCalculator;
import java.math.BigInteger;
import java.security.SecureRandom;

public class RandomKCalculator implements DSAKCalculator {
	private SecureRandom random;
	private BigInteger bound;
	private static final BigInteger ZERO = BigInteger.valueOf(0);

	@Override
	public void init(BigInteger bound, SecureRandom random) {
		this.bound = bound;
		this.random = random;
	}

	@Override
	public BigInteger nextK() {
		BigInteger dt = null;
		// draw until 0 < k < bound
		do {
			// With bound 11, which has 4 bits, draws fall in 0 to 15, and only 1 to 10 are kept.
			dt = new BigInteger(bound.bitLength(), random);
			if (dt.equals(ZERO) || dt.compareTo(bound) >= 0) {
				continue;
			}
			break;
		} while (true);
		return dt;
	}

	@Override
	public boolean isDeterministic() {
		// false makes the signer call the random-based init instead of the message-based one.
		return false;
	}

	@Override
	public void init(BigInteger bound, BigInteger d, byte[] message) {
		throw new IllegalStateException("Operation not supported");
	}
}
