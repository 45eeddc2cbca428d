package unnamed;

public abstract class EncodedValue
{
    protected int tagNumber;

    public abstract byte[] toBytes();
    public abstract boolean equals(Object obj);
    public abstract int hashCode();
    public abstract String toString();
    public abstract EncodedValue withParameter(PublicSeedParameters param);
    public abstract EncodedValue combine(EncodedValue value);
    public abstract boolean isZero();

    public final int getTagNumber()
    {
        return tagNumber;
    }
}
