/*
 * Picks a hashing strategy by name: the empty name and "HF_Sha256_v1" give plain SHA-256, while
 * "HF_Sha256_v2" gives the salted variant. Both hashers are built once in the constructor and
 * returned on every matching call, so callers share their digest objects.
 */
package org.bradara.securememos.model;

import java.security.NoSuchAlgorithmException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HashSelector implements AlgorithmSelector<HashStrategy> {
    static {
        new Companion(null);
    }

    private final Sha256Hasher sha256Hasher;
    private final SaltedSha256Hasher saltedSha256Hasher;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Fails with NoSuchAlgorithmException when the platform offers no SHA-256 provider.
     */
    public HashSelector() throws NoSuchAlgorithmException {
        this.sha256Hasher = new Sha256Hasher();
        this.saltedSha256Hasher = new SaltedSha256Hasher();
    }

    public HashStrategy select(String algorithm) {
        try {
            Intrinsics.checkNotNullParameter(algorithm, "algorithm");

            // The hashCode switch only narrows the search; the equals test in each case decides,
            // and any other name, including a case variant, reaches the Exception.
            switch (algorithm.hashCode()) {
                case 0:
                    // An empty name is treated like v1 and gets the unsalted hasher.
                    if (algorithm.equals("")) {
                        return sha256Hasher;
                    }
                    break;
                case 821966194:
                    if (algorithm.equals("HF_Sha256_v1")) {
                        return sha256Hasher;
                    }
                    break;
                case 821966195:
                    if (algorithm.equals("HF_Sha256_v2")) {
                        return saltedSha256Hasher;
                    }
                    break;
                default:
                    break;
            }
            throw new Exception("Unknown hash algorithm");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
