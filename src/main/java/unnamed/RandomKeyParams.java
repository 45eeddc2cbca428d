/*
 * Carries a random source and a RainbowLayerParams for key generation.
 */
package unnamed;

import java.security.SecureRandom;

public class RandomKeyParams extends org.bouncycastle.crypto.KeyGenerationParameters {
    private RainbowLayerParams params;

    public RandomKeyParams(SecureRandom secureRandom, RainbowLayerParams params)
    {
        // Strength is the last layer value minus the first, e.g. layers {6, 12, 17} give 11.
        super(secureRandom, params.getLayers()[params.getLayers().length - 1] - params.getLayers()[0]);
        this.params = params;
    }

    public RainbowLayerParams getParams()
    {
        return params;
    }

}
