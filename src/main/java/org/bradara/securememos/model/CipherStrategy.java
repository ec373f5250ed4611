/*
 * Contract for ciphers that take raw keying material, can be re-keyed, and encrypt or decrypt
 * bytes bound to associated data.
 */
package org.bradara.securememos.model;

public interface CipherStrategy {
    void rekey(byte[] keyingMaterial);
    byte[] encrypt(byte[] message, byte[] associatedData);
    byte[] decrypt(byte[] cryptogram, byte[] associatedData);

    /* DefaultImpls */
    final class DefaultImpls {
        /**
         * Serves callers that leave out associated data: when mask has the bit with value 2 set,
         * an empty array replaces aad, which AesGcmCipher treats as no AAD. A non-null marker
         * always throws.
         */
        public static byte[] decrypt(CipherStrategy cipherStrategy, byte[] cryptogram, byte[] aad, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getDecrypted");
            } else {
                if ((mask & 2) != 0) {
                    aad = new byte[0];
                }
                return cipherStrategy.decrypt(cryptogram, aad);
            }
        }
    }
}
