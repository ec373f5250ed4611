/*
 * Maps an algorithm name to one of two ciphers built once from the same keying material: a
 * pass-through for "None" and AES-GCM for "AES_128_GCM_NoPadding". Both live as long as the
 * selector, so repeated select calls return the same objects and share their state.
 */
package org.bradara.securememos.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CipherSelector implements AlgorithmSelector<CipherStrategy> {
    static {
        new Companion(null);
    }

    private final AesGcmCipher aesGcmCipher;
    private final NoOpCipher noOpCipher;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public CipherSelector(byte[] keyingMaterial) {
        Intrinsics.checkNotNullParameter(keyingMaterial, "keyingMaterial");
        this.noOpCipher = new NoOpCipher(keyingMaterial);
        this.aesGcmCipher = new AesGcmCipher(keyingMaterial);
    }

    /**
     * Any other name, including one that differs only in case, throws a checked Exception that
     * escapes undeclared through sneakyThrow.
     */
    public CipherStrategy select(String algorithm) {
        try {
            Intrinsics.checkNotNullParameter(algorithm, "algorithm");
            int hashCode = algorithm.hashCode();
            // The hash comparisons only narrow the candidates; equals makes the decision, so a
            // name with a colliding hash still falls through to the exception.
            if (hashCode != 2433880) {
                if (hashCode == 1051233162) {
                    if (algorithm.equals("AES_128_GCM_NoPadding")) {
                        return this.aesGcmCipher;
                    }
                }
            } else if (algorithm.equals("None")) {
                return this.noOpCipher;
            }
            throw new Exception("Unknown cipher algorithm");
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
