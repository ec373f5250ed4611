package org.bradara.securememos.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Sha256Hasher implements HashStrategy {
    private final MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");

    public Sha256Hasher() throws NoSuchAlgorithmException {
    }

    @Override
    public String hash(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.sha256Digest.reset();
        MessageDigest messageDigest = this.sha256Digest;
        byte[] bytes = message.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        messageDigest.update(bytes);
        Base64Utils.Companion companion = Base64Utils.Companion;
        byte[] digest = this.sha256Digest.digest();
        Intrinsics.checkNotNullExpressionValue(digest, "md256.digest()");
        return companion.encodeBase64(digest);
    }

    @Override
    public boolean verify(String message, String hash) {
        Intrinsics.checkNotNullParameter(message, "digestInput");
        Intrinsics.checkNotNullParameter(hash, "digestPattern");
        return Intrinsics.areEqual((Object) hash(message), (Object) hash);
    }
}
