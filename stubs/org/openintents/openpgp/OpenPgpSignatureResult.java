// Stand-in for openpgp-api (not served by any registry): the signature check result of a decrypted message.
package org.openintents.openpgp;

public class OpenPgpSignatureResult {
}
