/*
 * Wraps a single ASN.1 INTEGER as an ASN1Object. It offers seven shared constants for 0 through 6.
 * fromObject returns an existing instance unchanged, builds a new one from anything
 * ASN1Integer.getInstance accepts, and returns null for null. A parsed value is not limited to the
 * 0 to 6 range, and getValue gives it as a BigInteger.
 */
package unnamed;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;

public class SmallIntegerOption
    extends ASN1Object
{
    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    public static final int THREE_VALUE = 3;
    public static final int FOUR_VALUE = 4;
    public static final int FIVE_VALUE = 5;
    public static final int SIX_VALUE = 6;


    public static final SmallIntegerOption ZERO = new SmallIntegerOption(ZERO_VALUE);
    public static final SmallIntegerOption ONE = new SmallIntegerOption(ONE_VALUE);
    public static final SmallIntegerOption TWO = new SmallIntegerOption(TWO_VALUE);
    public static final SmallIntegerOption THREE = new SmallIntegerOption(THREE_VALUE);

    public static final SmallIntegerOption FOUR = new SmallIntegerOption(FOUR_VALUE);
    public static final SmallIntegerOption FIVE = new SmallIntegerOption(FIVE_VALUE);
    public static final SmallIntegerOption SIX = new SmallIntegerOption(SIX_VALUE);



    /**
     * Both encoding and getValue read this one integer.
     */
    private ASN1Integer value;

    /**
     * Private, so new instances come only from the constants or from fromObject.
     */
    private SmallIntegerOption(int i)
    {
        this(new ASN1Integer(i));
    }

    private SmallIntegerOption(ASN1Integer value)
    {
        this.value = value;
    }

    public static SmallIntegerOption fromObject(Object obj)
    {
        if (obj instanceof SmallIntegerOption)
        {
            return (SmallIntegerOption)obj;
        }
        else if (obj != null)
        {
            return new SmallIntegerOption(ASN1Integer.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        // Returns the wrapped integer itself, so the encoding is a bare INTEGER with no
        // surrounding sequence.
        return value;
    }

    public BigInteger getValue()
    {
        return value.getValue();
    }
}
