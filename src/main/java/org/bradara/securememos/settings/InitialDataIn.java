/*
 * Serializable wrapper around a single non-null appId string that compares and hashes by value.
 * Its Companion's createEmpty builds an instance with an empty appId.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitialDataIn implements Serializable {
    private final String appId;

    @NotNull
    public static final InitialDataIn.Companion Companion = new InitialDataIn.Companion(null);

    public InitialDataIn(@NotNull String appId) {
        // Throws on null, so appId is never null.
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        this.appId = appId;
    }

    @NonNls
    @NotNull
    public String toString() {
        return "InitialDataIn(appId=" + this.appId + ")";
    }

    @NonNls
    public int hashCode() {
        return this.appId != null ? this.appId.hashCode() : 0;
    }

    @NonNls
    public boolean equals(@Nullable Object other) {
        // The same reference returns true at once. Otherwise the argument must be an InitialDataIn
        // with an equal appId.
        if (this != other) {
            if (!(other instanceof InitialDataIn)) {
                return false;
            }

            InitialDataIn that = (InitialDataIn)other;
            if (!Intrinsics.areEqual(this.appId, that.appId)) {
                return false;
            }
        }

        return true;
    }

    public static final class Companion {
        @NotNull
        public final InitialDataIn createEmpty() {
            return new InitialDataIn("");
        }

        private Companion() {
        }

        /**
         * Public constructor that ignores its marker argument. It lets the static Companion field
         * be built through the private constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
