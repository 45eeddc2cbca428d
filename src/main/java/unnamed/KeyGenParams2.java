package unnamed;

import org.bouncycastle.crypto.v;

import java.security.SecureRandom;

public class KeyGenParams2 extends v {
	private ParamSpecHolder params;

	public KeyGenParams2(SecureRandom random, ParamSpecHolder params) {
		// Passes the fixed value 256 to the superclass with the random source.
		super(random, 256);
		this.params = params;
	}

	public ParamSpecHolder getParams() {
		return this.params;
	}
}
