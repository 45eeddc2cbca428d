package unnamed;

import org.bouncycastle.math.ec.AbstractECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import java.math.BigInteger;

public class MontgomeryLadderMultiplier extends AbstractECMultiplier {
	@Override
	protected ECPoint multiplyPositive(ECPoint p, BigInteger k) {
		// R[0] starts at the point at infinity and ends up holding the result
		ECPoint[] R = new ECPoint[]{p.getCurve().getInfinity(), p};

		int n = k.bitLength();
		// Scans k from the least significant bit up; a k of bitLength n takes n steps, and zero
		// returns infinity.
		for (int i = 0; i < n; i++) {
			int b = k.testBit(i) ? 1 : 0;
			int bit = 1 - b;
			R[bit] = R[bit].twicePlus(R[b]);
		}

		return R[0];
	}
}
