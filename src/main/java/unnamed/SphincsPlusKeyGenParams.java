/*
 * Carries a SecureRandom and a SPHINCS+ parameter set into key generation; the strength given to
 * the base class is fixed at 256 whatever parameter set is used.
 */
package unnamed;

import org.bouncycastle.pqc.crypto.sphincsplus.SPHINCSPlusParameters;
import org.bouncycastle.crypto.KeyGenerationParameters;

import java.security.SecureRandom;

public class SphincsPlusKeyGenParams extends KeyGenerationParameters {
	private SPHINCSPlusParameters params;

	public SphincsPlusKeyGenParams(SecureRandom random, SPHINCSPlusParameters params) {
		super(random, 256);
		this.params = params;
	}

	public SPHINCSPlusParameters getParams() {
		return this.params;
	}
}
