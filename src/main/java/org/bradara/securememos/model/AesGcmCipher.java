/*
 * Encrypts and decrypts byte arrays with AES-GCM, using as the key the first 16 bytes of a SHA-1
 * digest of the keying material. Before encryption the message gets a random-length prefix of
 * random bytes. The output carries a one-byte IV length and the IV ahead of the ciphertext, and
 * decrypt parses that layout back. rekey replaces the key in place, and the constructor always
 * calls it, so a key is always set; empty keying material makes encrypt and decrypt pass their
 * input straight through.
 */
package org.bradara.securememos.model;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AesGcmCipher implements CipherStrategy {
    static {
        new Companion(null);
    }

    /**
     * Key installed when the keying material is empty; encrypt and decrypt return their input
     * unchanged in that case and never use it.
     */
    private static final byte[] zeroKey = new byte[16];
    /**
     * One Cipher object is reinitialised on every encrypt and decrypt call, so calls on one
     * instance have to run one at a time.
     */
    private final Cipher gcmCipher;
    private byte[] keyMaterial;
    private SecretKey secretKey;
    /**
     * Reused by every rekey call and reset before each use, so only the current keying material
     * feeds the digest.
     */
    private final MessageDigest sha1Digest;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public AesGcmCipher(byte[] keyingMaterial) {
        try {
            Intrinsics.checkNotNullParameter(keyingMaterial, "keyingMaterial");
            this.keyMaterial = keyingMaterial;
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            Intrinsics.checkNotNullExpressionValue(instance, "MessageDigest.getInstance(\"SHA-1\")");
            this.sha1Digest = instance;
            this.gcmCipher = Cipher.getInstance("AES/GCM/NoPadding");
            rekey(this.keyMaterial);
        } catch (Throwable throwable) {
            // Checked exceptions from getInstance, such as NoSuchAlgorithmException, leave the
            // constructor without being declared.
            throw sneakyThrow(throwable);
        }
    }

    private final byte[] addRandomPadding(byte[] data) {
        // nextInt(49) gives 0 to 48, so the padding is 16 to 64 bytes; that fits in the leading
        // byte as a positive value, which removeRandomPadding reads back as the same number.
        int bytesToAdd = new Random().nextInt(49) + 16;
        byte[] paddingBytes = new byte[bytesToAdd];
        // Layout is length byte, then padding, then message; for example a 10-byte message with 20
        // padding bytes becomes 1 + 20 + 10 = 31 bytes.
        ByteBuffer outputData = ByteBuffer.allocate(data.length + 1 + bytesToAdd);
        new SecureRandom().nextBytes(paddingBytes);
        outputData.put((byte) bytesToAdd);
        outputData.put(paddingBytes);
        outputData.put(data);
        byte[] array = outputData.array();
        Intrinsics.checkNotNullExpressionValue(array, "outputData.array()");
        return array;
    }

    private final byte[] removeRandomPadding(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        // The byte is read as signed, and addRandomPadding never writes more than 64; the padding
        // is read into a scratch array and dropped, leaving only the message.
        int sizeToRemove = byteBuffer.get();
        byteBuffer.get(new byte[sizeToRemove]);
        byte[] resultData = new byte[byteBuffer.remaining()];
        byteBuffer.get(resultData);
        return resultData;
    }

    @Override
    public void rekey(byte[] newKeyingMaterial) {
        Intrinsics.checkNotNullParameter(newKeyingMaterial, "newKeyingMaterial");
        this.keyMaterial = newKeyingMaterial;
        if (!(this.keyMaterial.length == 0)) {
            this.sha1Digest.reset();
            this.sha1Digest.update(this.keyMaterial);
            // SHA-1 yields 20 bytes; only bytes 0 to 15 become the AES-128 key, so any keying
            // material of any nonzero length gives a 16-byte key.
            this.secretKey = new SecretKeySpec(Arrays.copyOfRange(this.sha1Digest.digest(), 0, 16), "AES");
            return;
        }
        this.secretKey = new SecretKeySpec(zeroKey, "AES");
    }

    @Override
    public byte[] encrypt(byte[] message, byte[] aad) {
        try {
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(aad, "associatedData");
            // Empty keying material means no encryption: the same message array is returned.
            if (!(this.keyMaterial.length == 0)) {
                // A fresh random 12-byte IV on every call, because GCM must never repeat an IV
                // under one key.
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                // 128 is the tag length in bits, so doFinal appends a 16-byte tag to the
                // ciphertext.
                GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
                SecretKey key = this.secretKey;
                if (key != null) {
                    this.gcmCipher.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
                    // An empty AAD array is skipped, so it behaves the same as no AAD; decrypt
                    // needs the same AAD bytes or the tag check fails.
                    if (!(aad.length == 0)) {
                        this.gcmCipher.updateAAD(aad);
                    }
                    byte[] cipherText = this.gcmCipher.doFinal(addRandomPadding(message));
                    // Continuing the example, 31 padded bytes give 47 bytes of ciphertext and tag,
                    // so the output is 1 + 12 + 47 = 60 bytes.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + 1 + cipherText.length);
                    byteBuffer.put((byte) iv.length);
                    byteBuffer.put(iv);
                    byteBuffer.put(cipherText);
                    byte[] array = byteBuffer.array();
                    Intrinsics.checkNotNullExpressionValue(array, "byteBuffer.array()");
                    return array;
                }
                Intrinsics.throwUninitializedPropertyAccessException("key");
                throw null;
            }
            return message;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public byte[] decrypt(byte[] cryptogram, byte[] aad) {
        try {
            Intrinsics.checkNotNullParameter(cryptogram, "cryptogram");
            Intrinsics.checkNotNullParameter(aad, "associatedData");
            if (!(this.keyMaterial.length == 0)) {
                ByteBuffer buffer = ByteBuffer.wrap(cryptogram);
                // The length byte is signed; only 12 to 15 is accepted, and any other value,
                // including one that reads negative, throws IllegalArgumentException. An empty
                // array fails earlier, inside get.
                int ivLength = buffer.get();
                if (ivLength >= 12) {
                    if (ivLength < 16) {
                        byte[] iv = new byte[ivLength];
                        buffer.get(iv);
                        byte[] cipherText = new byte[buffer.remaining()];
                        buffer.get(cipherText);
                        SecretKey key = this.secretKey;
                        if (key != null) {
                            // The tag length must match encrypt's 128 bits; a wrong key, IV or
                            // AAD, or altered ciphertext, makes doFinal throw AEADBadTagException,
                            // which escapes undeclared.
                            this.gcmCipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
                            if (!(aad.length == 0)) {
                                this.gcmCipher.updateAAD(aad);
                            }
                            byte[] paddedPlainText = this.gcmCipher.doFinal(cipherText);
                            Intrinsics.checkNotNullExpressionValue(paddedPlainText, "cipher.doFinal(cipherText)");
                            // Strips the length byte and random prefix, giving back the original
                            // message.
                            return removeRandomPadding(paddedPlainText);
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("key");
                        throw null;
                    }
                }
                throw new IllegalArgumentException("invalid iv length");
            }
            // With empty keying material the cryptogram itself is returned as the plaintext.
            return cryptogram;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passes through as itself; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
