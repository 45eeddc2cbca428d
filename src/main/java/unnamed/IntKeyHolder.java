package unnamed;

public class IntKeyHolder implements BlockMultiplier {
    private int[] keys;

    @Override
    public void setKeys(byte[] bytes) {
        this.keys = BlockMath.toInts(bytes);
    }

    /**
     * Overwrites the given array in place; setKeys must have been called first.
     */
    @Override
    public void transform(byte[] bytes) {
        int[] values = BlockMath.toInts(bytes);
        BlockMath.combine(values, this.keys);
        BlockMath.toBytes(values, bytes);
    }
}
