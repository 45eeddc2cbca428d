/*
 * Computes k·g for a positive scalar with the fixed-point comb method, using the lookup table,
 * width and offset that FixedPointUtil precomputes for g. Scalars with more bits than the curve's
 * comb size are rejected before any precomputation.
 */
package unnamed;

import org.bouncycastle.math.ec.AbstractECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.FixedPointUtil;
import org.bouncycastle.math.ec.FixedPointPreCompInfo;
import org.bouncycastle.math.ec.ECLookupTable;
import java.math.BigInteger;

public class FixedPointCombMultiplier extends AbstractECMultiplier {
  @Override
  protected ECPoint multiplyPositive(ECPoint g, BigInteger k) {
		 ECCurve m = g.getCurve();
		 int n = FixedPointUtil.getCombSize(m);
		 if (k.bitLength() > n) {
			 throw new IllegalStateException("fixed-point comb doesn't support scalars larger than the curve order");
		 } else {
			 FixedPointPreCompInfo info = FixedPointUtil.precompute(g);
			 ECLookupTable lookupTable = info.getLookupTable();
			 int width = info.getWidth();
			 // d is the column count, ceil(n / width); e.g. n 256 and width 5 give d 52 and
			 // fullComb 260.
			 int d = (n + width - 1) / width;
			 ECPoint q = m.getInfinity();
			 int fullComb = width * d;
			 int top = fullComb - 1;

			 // Each column of the comb selects one precomputed point
			 for (int i = 0; i < d; ++i) {
				 int index = 0;

				 // Reads width bits spaced d apart from the highest down, so the first bit read
				 // ends up as the index's most significant bit.
				 for (int bit = top - i; bit >= 0; bit -= d) {
					 index <<= 1;
					 if (k.testBit(bit)) {
						 index |= 1;
					 }
				 }

				 q = q.twicePlus(lookupTable.lookup(index));
			 }

			 return q.add(info.getOffset());
		 }
	}

	/**
	 * Example: 256 bits gives width 5, 384 bits gives 6.
	 */
	protected int getWindowWidth(int bits) {
	    return bits > 257 ? 6 : 5;
	}
 
}
