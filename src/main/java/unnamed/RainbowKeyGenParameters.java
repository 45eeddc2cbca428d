/*
 * Key-generation parameters that pair a SecureRandom, with a fixed strength of 128 passed to the
 * superclass, with a PasswordHashConfig the key generator can read.
 */
package unnamed;

import java.security.SecureRandom;

import org.bouncycastle.crypto.KeyGenerationParameters;

public class RainbowKeyGenParameters extends KeyGenerationParameters
{

    private PasswordHashConfig parameters;

    public RainbowKeyGenParameters(SecureRandom random,  PasswordHashConfig parameters)
    {
        super(random,128);
        this.parameters = parameters;
    }

    public PasswordHashConfig getParameters()
    {
        return parameters;
    }
}
