/*
 * Builds OutputEncryptor objects that generate a fresh secret key for a given algorithm and
 * encrypt data written through a cipher output stream. Settings such as the provider and random
 * source are fixed when build() is called; each call creates a new key and a new cipher.
 */
package unnamed;

import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.cert.crmf.CRMFException;

public class CmsEnvelopedBuilder
{
    /**
     * Default key sizes, looked up by algorithm when no size was given.
     */
    private static final org.bouncycastle.operator.SecretKeySizeProvider DEFAULT_KEY_SIZES  = org.bouncycastle.operator.DefaultSecretKeySizeProvider.a;

    private final org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm;
    private final int keySize;

    private JcaHelper helper = new JcaHelper(new DefaultHelperFactory());
    private SecureRandom random;

    public CmsEnvelopedBuilder(org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm)
    {
        // A size of -1 means the key size comes from DEFAULT_KEY_SIZES.
        this(algorithm, -1);
    }

    public CmsEnvelopedBuilder(org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm, int keySize)
    {
        this.algorithm = algorithm;
        this.keySize = keySize;
    }
        
    public org.bouncycastle.operator.OutputEncryptor build()
        throws CRMFException
    {
        // Each call makes a new EncryptorImpl, which reads the builder's current helper, so
        // changing the provider later does not affect encryptors already built.
        return new EncryptorImpl(algorithm, keySize, random);
    }
    
    /**
     * Both provider setters replace the helper, so the last one called wins.
     */
    public CmsEnvelopedBuilder setProviderName(String providerName)
    {
        helper = new JcaHelper(new NamedProviderFactory(providerName));

        return this;
    }

    public CmsEnvelopedBuilder setProvider(Provider provider)
    {
        helper = new JcaHelper(new ProviderFactory(provider));

        return this;
    }

    public CmsEnvelopedBuilder setRandom(SecureRandom random)
    {
        this.random = random;

        return this;
    }

    private class EncryptorImpl implements org.bouncycastle.operator.OutputEncryptor
    {
        private org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithmIdentifier;
        private SecretKey secretKey;
        private Cipher cipher;

        /**
         * These parameters shadow the builder's fields, so the defaults filled in below stay local
         * to this encryptor.
         */
        EncryptorImpl(org.bouncycastle.asn1.ASN1ObjectIdentifier algorithm, int keySize, SecureRandom random)
            throws CRMFException
        {
            KeyGenerator keyGen = helper.createKeyGenerator(algorithm);

            if (random == null)
            {
                random = new SecureRandom();
            }

            if (keySize < 0)
            {
                // If the table also has no size, it stays negative and the generator picks its
                // own.
                keySize = DEFAULT_KEY_SIZES.getKeySize(algorithm);
            }

            if (keySize < 0)
            {
                keyGen.init(random);
            }
            else
            {
                keyGen.init(keySize, random);
            }

            cipher = helper.createCipher(algorithm);

            secretKey = keyGen.generateKey();
            // Parameters are generated before the cipher is initialized so that the same ones go
            // into the algorithm identifier.
            AlgorithmParameters params = helper.generateParameters(algorithm, secretKey, random);

            try
            {
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, params, random);
            }
            catch (GeneralSecurityException e)
            {
                throw new CRMFException("unable to initialize cipher: " + e.getMessage(), e);
            }

            if (params == null)
            {
                // When no parameters were generated, those the cipher made for itself during init
                // are used, so the identifier still describes them.
                params = cipher.getParameters();
            }

            algorithmIdentifier = helper.getAlgorithmIdentifier(algorithm, params);
        }

        @Override
        public org.bouncycastle.asn1.x509.AlgorithmIdentifier a()
        {
            return algorithmIdentifier;
        }

        @Override
        public OutputStream b(OutputStream out)
        {
            return new CipherOutputStream(out, cipher);
        }

        @Override
        public org.bouncycastle.operator.GenericKey getKey()
        {
            // Pairs the key with its identifier so a recipient wrapper can wrap this content key.
            return new org.bouncycastle.operator.jcajce.JceGenericKey(algorithmIdentifier, secretKey);
        }
    }
}
