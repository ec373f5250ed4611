package org.bradara.securememos.model;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Base64Utils {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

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
            byte[] encode = Base64.encode(data, 11);
            Intrinsics.checkNotNullExpressionValue(encode, "Base64.encode(data,\n    …    Base64Flags\n        )");
            return new String(encode, Charsets.UTF_8);
        }

        public final byte[] decodeBase64(String data) {
            Intrinsics.checkNotNullParameter(data, "data");
            byte[] decode = Base64.decode(data, 11);
            Intrinsics.checkNotNullExpressionValue(decode, "Base64.decode(data,\n    …    Base64Flags\n        )");
            return decode;
        }

        public final String generateId() {
            ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
            UUID uuid = UUID.randomUUID();
            Intrinsics.checkNotNullExpressionValue(uuid, "uuid");
            bb.putLong(uuid.getMostSignificantBits());
            bb.putLong(uuid.getLeastSignificantBits());
            byte[] bu = Base64.encode(bb.array(), 11);
            Intrinsics.checkNotNullExpressionValue(bu, "bu");
            return new String(bu, Charsets.UTF_8);
        }
    }
}
