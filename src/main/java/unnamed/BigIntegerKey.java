/*
 * Holds a private Diffie-Hellman key value together with its domain parameters; the true passed to
 * the superclass marks the key as private.
 */
package unnamed;

import org.bouncycastle.crypto.params.DHKeyParameters;
import org.bouncycastle.crypto.params.DHParameters;
import java.math.BigInteger;

public class BigIntegerKey extends DHKeyParameters {
    private BigInteger value;

    public BigIntegerKey(BigInteger bigInteger, DHParameters configOptions) {
        super(true, configOptions);
        this.value = bigInteger;
    }

    public BigInteger getValue() {
        return this.value;
    }
}
