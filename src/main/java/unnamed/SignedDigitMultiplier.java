package unnamed;

import org.bouncycastle.math.ec.AbstractECMultiplier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.WNafUtil;
import java.math.BigInteger;

public class SignedDigitMultiplier
	extends AbstractECMultiplier
{
    /**
     * The low 16 bits of each recoded digit are passed to L; a negative digit
     * adds the negated point instead.
     */
    @Override
    protected ECPoint multiplyPositive(ECPoint p, BigInteger k)
    {
    	int[] ds = WNafUtil.generateCompactNaf(k);

        ECPoint R = p.getCurve().getInfinity();

        // The first digit uses shift 0 and each later digit uses 1.
        int shift = 0;
        for (int i = 0; i < ds.length; ++i)
        {
            int ds_i = ds[i];
            // Example: ds_i 0xFFFF0003 passes 3 here. Its high half shifts to -1, which counts as
            // negative.
            p = p.timesPow2(shift + (ds_i & 0xFFFF));

            R = R.add((ds_i >> 16) < 0 ? p.negate() : p);

            shift = 1;
        }

        return R;
    }
}
