/*
 * Pairs a memoId string with an int memoPinLength in an immutable, serializable value; equals,
 * hashCode and toString all use both fields.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class SecureAreaDataOut implements Serializable {
    public SecureAreaDataOut(String memoId, int memoPinLength) {
        // memoId must be non-null or the check throws. memoPinLength is stored unchecked, so zero
        // or negative values are kept as given.
        Intrinsics.checkParameterIsNotNull(memoId, "memoId");
        this.memoId = memoId;
        this.memoPinLength = memoPinLength;
    }

    public final String getMemoId() {
        return this.memoId;
    }

    public final int getMemoPinLength() {
        return this.memoPinLength;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SecureAreaDataOut) {
                SecureAreaDataOut that = (SecureAreaDataOut) other;
                if (Intrinsics.areEqual(this.memoId, that.memoId) && this.memoPinLength == that.memoPinLength) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplies the memoId hash by 31 and adds the length. For example, a memoId hashing to
        // 10 with memoPinLength 4 gives 10 * 31 + 4 = 314; large hashes overflow and wrap, which a
        // hash code allows.
        return ((this.memoId != null ? this.memoId.hashCode() : 0) * 31) + this.memoPinLength;
    }

    @Override
    public String toString() {
        return "SecureAreaDataOut(memoId=" + this.memoId + ", memoPinLength=" + this.memoPinLength + ")";
    }

    private final String memoId;
    private final int memoPinLength;
}
