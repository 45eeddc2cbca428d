package unnamed;

import java.math.BigInteger;

public class SignedDigitMultiplier
	extends ScalarMultiplierBase
{
    /**
     * The low 16 bits of each recoded digit are passed to L; a negative digit
     * adds the negated point instead.
     */
    @Override
    protected zz1 multiplyPositive(zz1 p, BigInteger k)
    {
    	int[] ds = RecodeUtil.toSignedDigits(k);

        zz1 R = p.i().w();

        // The first digit uses shift 0 and each later digit uses 1.
        int shift = 0;
        for (int i = 0; i < ds.length; ++i)
        {
            int ds_i = ds[i];
            // Example: ds_i 0xFFFF0003 passes 3 here. Its high half shifts to -1, which counts as
            // negative.
            p = p.L(shift + (ds_i & 0xFFFF));

            R = R.a((ds_i >> 16) < 0 ? p.C() : p);

            shift = 1;
        }

        return R;
    }
}
