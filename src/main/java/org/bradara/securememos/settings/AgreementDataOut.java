/*
 * Serializable holder of one non-null appId with no getter. Equality, hashing and printing use
 * appId alone. AgreementFragment builds one on accept and sends it inside Destination.Agreement.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class AgreementDataOut implements Serializable {

    private final String appId;

    /**
     * Rejects a null appId, so the "appId" parameter the caller reads must have a value.
     */
    public AgreementDataOut(String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        this.appId = appId;
    }

    /**
     * Only the same object or another AgreementDataOut with an equal appId matches; an
     * AgreementDataIn holding the same value is a different class and never equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AgreementDataOut) {
                AgreementDataOut agreementDataOut = (AgreementDataOut) obj;
                if (Intrinsics.areEqual(this.appId, agreementDataOut.appId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.appId != null ? this.appId.hashCode() : 0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AgreementDataOut(appId=");
        sb.append(this.appId);
        sb.append(")");
        return sb.toString();
    }
}
