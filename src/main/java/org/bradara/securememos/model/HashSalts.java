/*
 * Holds fixed prefix and suffix salt arrays that SaltedSha256Hasher feeds around its input,
 * reachable through static accessors and the Companion.
 */
package org.bradara.securememos.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HashSalts {
    public static final Companion Companion = new Companion(null);

    /**
     * The accessors return these arrays themselves rather than copies, so a caller that writes
     * into one changes the salt for every later hash.
     */
    private static final byte[] prefixSalt = {0, 0, 0, 0, 0, 0, 0, 0};
    private static final byte[] suffixSalt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final byte[] accessPrefixSalt() {
        return prefixSalt;
    }

    public static final byte[] accessSuffixSalt() {
        return suffixSalt;
    }

    // The prefix salt followed by the suffix salt.
    public static final byte[] generateSecret() {
        // With the 8-byte prefix and 16-byte suffix the result is 24 bytes: indexes 0 to 7 from
        // the prefix, 8 to 23 from the suffix.
        byte[] secret = new byte[prefixSalt.length + suffixSalt.length];
        System.arraycopy(prefixSalt, 0, secret, 0, prefixSalt.length);
        System.arraycopy(suffixSalt, 0, secret, prefixSalt.length, suffixSalt.length);
        return secret;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final byte[] getPrefixSalt() {
            return HashSalts.accessPrefixSalt();
        }

        public final byte[] getSuffixSalt() {
            return HashSalts.accessSuffixSalt();
        }
    }
}
