/*
 * Holds one fixed key byte array and hands it out through static accessors and the Companion.
 */
package org.bradara.securememos.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class KeyBytes {
    public static final Companion Companion = new Companion(null);

    private static final byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0};

    public static final byte[] accessKeyBytes() {
        return keyBytes;
    }

    /**
     * Returns the same shared array on every call rather than a fresh key, so a write by any
     * caller is seen by all.
     */
    public static final byte[] generateKey() {
        return keyBytes;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final byte[] getKeyBytes() {
            return KeyBytes.accessKeyBytes();
        }
    }
}
