package unnamed;

import java.math.BigInteger;

import org.bouncycastle.math.ec.AbstractECMultiplier;
import org.bouncycastle.math.ec.ECPoint;

public abstract class SignHandlingECMultiplier extends AbstractECMultiplier {
    @Override
    public ECPoint multiply(ECPoint p, BigInteger k) {
        int sign = k.signum();
        // A zero k, or a p for which isInfinity() holds, returns p.getCurve().getInfinity() without calling multiplyPositive.
        if (sign == 0 || p.isInfinity()) {
            return p.getCurve().getInfinity();
        }

        // multiplyPositive always receives a non-negative k; for a negative k, negate() is applied to its result.
        ECPoint positive = multiplyPositive(p, k.abs());
        ECPoint result = sign > 0 ? positive : positive.negate();

        return checkResult(result);
    }

    @Override
    protected abstract ECPoint multiplyPositive(ECPoint p, BigInteger k);
}
