/*
 * Mutable holder for an array of precomputed elliptic-curve points, stored and returned by
 * reference.
 */
package unnamed;

import org.bouncycastle.math.ec.PreCompInfo;
import org.bouncycastle.math.ec.ECPoint;

public class PrecomputedHolder implements PreCompInfo {
	protected ECPoint[] precomputed = null;

	public ECPoint[] getPrecomputed() {
		return precomputed;
	}

	public void setPrecomputed(ECPoint[] precomputed) {
		this.precomputed = precomputed;
	}

}
