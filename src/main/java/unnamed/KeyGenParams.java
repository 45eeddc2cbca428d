/*
 * Carries a SecureRandom and GMSS parameters for key generation. The superclass gets a fixed
 * strength of 1, and getKeyParams returns the stored parameters.
 */
package unnamed;

import org.bouncycastle.pqc.crypto.gmss.GMSSParameters;
import java.security.SecureRandom;

public class KeyGenParams
	extends org.bouncycastle.crypto.KeyGenerationParameters
{
	private GMSSParameters keyParams;

	public KeyGenParams(
		SecureRandom random,
		GMSSParameters keyParams)
	{
		super(random, 1);

		this.keyParams = keyParams;
	}

	public GMSSParameters getKeyParams()
	{
		return keyParams;
	}

}
