package unnamed;

import java.math.BigInteger;

public class BigIntegerKey extends ParameterizedKey {
    private BigInteger value;

    public BigIntegerKey(BigInteger bigInteger, ConfigOptions configOptions) {
        // Always passes true for the superclass flag; value is kept as given.
        super(true, configOptions);
        this.value = bigInteger;
    }

    public BigInteger getValue() {
        return this.value;
    }
}
