/*
 * Hashes a string as plain SHA-256 over its UTF-8 bytes, giving 43 characters of unpadded URL-safe
 * Base64; verify rehashes and compares the text.
 */
package org.bradara.securememos.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Sha256Hasher implements HashStrategy {
    /**
     * Kept per instance and reset on each call, so one instance must not be used by two threads at
     * once.
     */
    private final MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");

    public Sha256Hasher() throws NoSuchAlgorithmException {
    }

    @Override
    public String hash(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.sha256Digest.reset();
        byte[] bytes = message.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        this.sha256Digest.update(bytes);
        byte[] digest = this.sha256Digest.digest();
        Intrinsics.checkNotNullExpressionValue(digest, "md256.digest()");
        return Base64Utils.Companion.encodeBase64(digest);
    }

    @Override
    public boolean verify(String message, String hash) {
        Intrinsics.checkNotNullParameter(message, "digestInput");
        Intrinsics.checkNotNullParameter(hash, "digestPattern");
        // Only a message whose hash gives the exact same text passes, since the comparison is
        // plain string equality.
        return Intrinsics.areEqual(hash(message), hash);
    }
}
