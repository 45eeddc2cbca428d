package unnamed;

import java.math.BigInteger;

public abstract class sz1 implements yz1 {
    @Override
    public zz1 a(zz1 p, BigInteger k) {
        int sign = k.signum();
        // A zero k, or a p for which y() holds, returns p.i().w() without calling b.
        if (sign == 0 || p.y()) {
            return p.i().w();
        }

        // b always receives a non-negative k; for a negative k, C() is applied to b's result.
        zz1 positive = b(p, k.abs());
        zz1 result = sign > 0 ? positive : positive.C();

        return uz1.t(result);
    }

    protected abstract zz1 b(zz1 p, BigInteger k);
}
