/*
 * Abstract base for encoded values: subclasses supply bytes, equality, hashing, text, a
 * Permutation-parameterised variant, combination with another value and a zero test.
 */
package unnamed;

import org.bouncycastle.pqc.math.linearalgebra.Permutation;

public abstract class EncodedValue
{
    protected int tagNumber;

    public abstract byte[] toBytes();
    public abstract boolean equals(Object obj);
    public abstract int hashCode();
    public abstract String toString();
    public abstract EncodedValue withParameter(Permutation param);
    public abstract EncodedValue combine(EncodedValue value);
    public abstract boolean isZero();

    public final int getTagNumber()
    {
        return tagNumber;
    }
}
