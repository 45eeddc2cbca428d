package unnamed;

import org.bouncycastle.openssl.MiscPEMGenerator;
import java.io.IOException;
import java.io.Writer;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObjectGenerator;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Writes PEM objects for an expanded range of objects.
 */
public class ObjectPemWriter extends PemWriter {

    public ObjectPemWriter(Writer out) {
        super(out);
    }

    /**
     * Generator arguments bind to this overload and bypass the encrypted path below.
     */
    @Override
    public void writeObject(PemObjectGenerator pemObj) throws IOException {
        super.writeObject(pemObj);
    }

    /**
     * Write an optionally encrypted object to the writer.
     *
     * @param object the object to write.
     * @param encryptor the encryptor to use, null for no encryption.
     * @throws java.io.IOException for any low level I/O problems.
     */
    public void writeEncryptedObject(Object object,
                                     org.bouncycastle.openssl.PEMEncryptor encryptor)
            throws IOException {
        try {
            // A null encryptor writes the object unencrypted.
            super.writeObject(new MiscPEMGenerator(object, encryptor));
        } catch (PemGenerationException e) {
            // unwrap an underlying I/O failure
            if (e.getCause() instanceof IOException)
            {
                // Callers see the underlying IOException instead of the PEM generation wrapper.
                throw (IOException)e.getCause();
            }
            // Any other cause propagates as the PemGenerationException itself, which is an
            // IOException.
            throw e;
        }
    }

    /**
     * Write an unencrypted object out.
     *
     * @param object the object to be written.
     * @throws java.io.IOException for any low level I/O problems.
     */
    public void writeObject(Object object)
            throws IOException {
        // The same path as the encrypted write, with no encryptor.
        writeEncryptedObject(object, null);
    }

}
