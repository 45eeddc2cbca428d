package unnamed;

import java.math.BigInteger;

public class DhPublicKeyParameters
    extends ToggleSettings
{
    private BigInteger      y;

    public DhPublicKeyParameters(
        BigInteger              y,
        ConfigOptions parameters)
    {
        super(false, parameters);

        // y is stored as given, with no null or range check.
        this.y = y;
    }

    public BigInteger getY()
    {
        return y;
    }
}
