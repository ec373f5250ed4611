/*
 * Static helpers for URL-safe Base64 without line wrapping or trailing padding, built on Android's
 * Base64 class, plus random identifier generation. The static methods forward to the Companion
 * instance, which holds the code. The hashers use encodeBase64 to turn digests into text.
 */
package org.bradara.securememos.model;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Base64Utils {
    public static final Companion Companion = new Companion(null);

    public static String encodeBase64(byte[] data) {
        return Companion.encodeBase64(data);
    }

    public static byte[] decodeBase64(String data) {
        return Companion.decodeBase64(data);
    }

    public static String generateId() {
        return Companion.generateId();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String encodeBase64(byte[] data) {
            Intrinsics.checkNotNullParameter(data, "data");
            // These flags must stay identical to those in decodeBase64 and generateId, since text
            // from one flag set may fail to decode, or decode to other bytes, under another.
            byte[] encoded = Base64.encode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Intrinsics.checkNotNullExpressionValue(encoded, "Base64.encode(data,\n    …    Base64Flags\n        )");
            // The encoder emits only ASCII, so reading it as UTF-8 gives the same characters.
            return new String(encoded, Charsets.UTF_8);
        }

        public final byte[] decodeBase64(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
            byte[] decoded = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Intrinsics.checkNotNullExpressionValue(decoded, "Base64.decode(data,\n    …    Base64Flags\n        )");
            return decoded;
        }

        public final String generateId() {
            // Writes the 128 bits of a random UUID into 16 bytes, high half first, then encodes
            // them; 16 bytes always give 22 characters without padding.
            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
            UUID uuid = UUID.randomUUID();
            Intrinsics.checkNotNullExpressionValue(uuid, "uuid");
            bb.putLong(uuid.getMostSignificantBits());
            bb.putLong(uuid.getLeastSignificantBits());
            byte[] encoded = Base64.encode(bb.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            Intrinsics.checkNotNullExpressionValue(encoded, "bu");
            return new String(encoded, Charsets.UTF_8);
        }
    }
}
