package unnamed;

import java.security.SecureRandom;

/**
 * Carries key parameters alongside the random source passed to the superclass.
 */
public class KeyGenParams
	extends org.bouncycastle.crypto.v
{
	private KeyParameters keyParams;

	public KeyGenParams(
		SecureRandom random,
		KeyParameters keyParams)
	{
		super(random, 1);

		this.keyParams = keyParams;
	}

	public KeyParameters getKeyParams()
	{
		return keyParams;
	}

}
