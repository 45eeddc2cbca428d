package unnamed;

public class PrecomputedHolder implements PrecomputedHolderInterface {
	protected ECPoint.PrecomputedPoint[] precomputed = null;

	public ECPoint.PrecomputedPoint[] getPrecomputed() {
		return precomputed;
	}

	/**
	 * Stores the array reference as given; null clears it, as it starts.
	 */
	public void setPrecomputed(ECPoint.PrecomputedPoint[] precomputed) {
		this.precomputed = precomputed;
	}

}
