/*
 * Adds a BigInteger to the KeyWrapper base, which is built with true and the given parameters. Two
 * keys are equal only when both the numbers and the KeyWrapper part match, and hashCode XORs the
 * two hashes to stay consistent with that.
 */
package unnamed;

import java.math.BigInteger;

public class BigNumberKey extends KeyWrapper {
    private BigInteger value;

    public BigNumberKey(BigInteger value, DhDomainParameters parameters) {
        super(true, parameters);
        this.value = value;
    }

    public BigInteger getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BigNumberKey)) {
            return false;
        }
        return ((BigNumberKey) obj).getValue().equals(this.value) && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode() ^ super.hashCode();
    }
}
