/*
 * Pass-through cipher: rekey only checks its argument, and encrypt and decrypt return the very
 * array they were given, ignoring associated data. CipherSelector hands it out for the "None"
 * algorithm.
 */
package org.bradara.securememos.model;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpCipher implements CipherStrategy {
    public NoOpCipher(byte[] keyingMaterial) {
        Intrinsics.checkNotNullParameter(keyingMaterial, "keyingMaterial");
        rekey(keyingMaterial);
    }

    @Override
    public void rekey(byte[] keyingMaterial) {
        Intrinsics.checkNotNullParameter(keyingMaterial, "keyingMaterial");
    }

    @Override
    public byte[] encrypt(byte[] message, byte[] aad) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(aad, "associatedData");
        // The input array itself is returned, so changing the result also changes the caller's
        // message.
        return message;
    }

    @Override
    public byte[] decrypt(byte[] cryptogram, byte[] aad) {
        Intrinsics.checkNotNullParameter(cryptogram, "cryptogram");
        Intrinsics.checkNotNullParameter(aad, "associatedData");
        return cryptogram;
    }
}
