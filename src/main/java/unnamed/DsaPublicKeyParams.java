package unnamed;

import org.bouncycastle.crypto.params.DSAKeyParameters;
import org.bouncycastle.crypto.params.DSAParameters;
import java.math.BigInteger;

public class DsaPublicKeyParams extends DSAKeyParameters {

    BigInteger publicValue;

    public DsaPublicKeyParams(BigInteger publicValue, DSAParameters parameters){
        // The fixed false flag is passed to GroupKeyParams; the public value is stored here.
        super(false, parameters);
        this.publicValue = publicValue;
    }


    public BigInteger getPublicValue() {
        return publicValue;
    }
}
