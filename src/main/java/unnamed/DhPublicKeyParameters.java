/*
 * Holds a Diffie-Hellman public value y together with its DHParameters domain, passing false and
 * those parameters to ToggleSettings.
 */
package unnamed;

import org.bouncycastle.crypto.params.DHParameters;
import java.math.BigInteger;

public class DhPublicKeyParameters
    extends ToggleSettings
{
    private BigInteger      y;

    public DhPublicKeyParameters(
        BigInteger              y,
        DHParameters parameters)
    {
        super(false, parameters);

        this.y = y;
    }

    public BigInteger getY()
    {
        return y;
    }
}
