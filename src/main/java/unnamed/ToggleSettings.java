/*
 * Asymmetric key parameter that also carries Diffie-Hellman domain parameters; the boolean tells
 * AsymmetricKeyParameter whether the key is private.
 */
package unnamed;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.DHParameters;

public class ToggleSettings extends AsymmetricKeyParameter {
    private DHParameters options;

    public ToggleSettings(boolean active, DHParameters options) {
        super(active);
        this.options = options;
    }

    public DHParameters getOptions() {
        return options;
    }
}
