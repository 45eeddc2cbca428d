/*
 * Wraps a copied byte range as Bouncy Castle derivation parameters; getBytes returns that internal
 * copy itself, not another copy.
 */
package unnamed;

public class ByteBlock implements org.bouncycastle.crypto.DerivationParameters {

  byte[] bytes;

  public ByteBlock(byte[] data) {
    this(data, 0, data.length);
  }

  public ByteBlock(byte[] data, int offset, int length) {
    this.bytes = new byte[length];

    System.arraycopy(data, offset, this.bytes, 0, length);
  }

  public byte[] getBytes() {
    return this.bytes;
  }
}
