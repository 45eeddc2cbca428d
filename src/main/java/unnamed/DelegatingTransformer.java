/*
 * Maps each elliptic-curve point by scaling its x coordinate by one fixed field element, given at
 * construction, through ECPoint.scaleX.
 */
package unnamed;

import org.bouncycastle.math.ec.ECPointMap;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

public class DelegatingTransformer implements ECPointMap {
    protected final ECFieldElement delegate;

    public DelegatingTransformer(ECFieldElement delegate) {
        this.delegate = delegate;
    }

    @Override
    public ECPoint map(ECPoint in) {
        return in.scaleX(delegate);
    }
}
