/*
 * Turns a GenericKey into raw bytes: a JCA Key yields its encoded form, a byte array is returned
 * directly, anything else is rejected.
 */
package unnamed;

import java.security.Key;

import org.bouncycastle.operator.GenericKey;

/**
 * Utility method for converting a generic key to bytes.
 */
class GenericKeyBytes
{

    static byte[] encodedKeyBytes(GenericKey key)
    {
		  if (key.getRepresentation() instanceof Key)
		  {
		      return ((Key)key.getRepresentation()).getEncoded();
		  }
		  else if (key.getRepresentation() instanceof byte[])
		  {
		      // The cast hands back the key's own array, not a copy.
		      return (byte[])key.getRepresentation();
		  }
		  else
		  {
		      throw new IllegalArgumentException("unknown generic key type");
		  }
    }
}
