/*
 * Mutable Serializable form state for one memo: a fixed memoId, five descriptive strings, and the
 * PIN, its confirmation and its hint, each paired with an error string. It also holds two flags
 * and the content. All thirteen String fields stay non-null, because the constructor and every
 * String setter reject null. hasNoErrors sums up the three error strings, while equals, hashCode
 * and toString cover all fifteen fields. Because setters change the hash, an instance mutated
 * while stored in a hash-based collection can no longer be found there.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EditMemoDataIn implements Serializable {

    /**
     * The only final field and the only one without a setter, so it stays fixed for the life of
     * the instance.
     */
    private final String memoId;
    private String memoTitle;
    private String memoDate;
    private String memoSize;
    private String memoAlgorithm;
    private String memoKeyDerivation;
    private String memoPin;
    /**
     * Error text for memoPin; any non-empty value makes hasNoErrors false. memoPinConfirmedError
     * and memoPinHintError pair with their fields the same way.
     */
    private String memoPinError;
    private String memoPinConfirmed;
    private String memoPinConfirmedError;
    private String memoPinHint;
    private String memoPinHintError;
    /**
     * The two flags are primitives, so their setters carry no null check.
     */
    private boolean backupEnabled;
    private boolean pinAutoSubmitEnabled;
    private String memoContent;

    static {
        new Companion(null);
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Parameters arrive in field declaration order, and many neighbours are Strings, so swapping
     * two arguments goes unnoticed. The null checks run in parameter order, so the first null
     * String is the one named in the exception. No field is assigned until all thirteen checks
     * pass.
     */
    public EditMemoDataIn(String memoId, String memoTitle, String memoDate, String memoSize, String memoAlgorithm, String memoKeyDerivation, String memoPin, String memoPinError, String memoPinConfirmed, String memoPinConfirmedError, String memoPinHint, String memoPinHintError, boolean backupEnabled, boolean pinAutoSubmitEnabled, String memoContent) {
        Intrinsics.checkParameterIsNotNull(memoId, "memoId");
        Intrinsics.checkParameterIsNotNull(memoTitle, "memoTitle");
        Intrinsics.checkParameterIsNotNull(memoDate, "memoDate");
        Intrinsics.checkParameterIsNotNull(memoSize, "memoSize");
        Intrinsics.checkParameterIsNotNull(memoAlgorithm, "memoAlgorithm");
        Intrinsics.checkParameterIsNotNull(memoKeyDerivation, "memoKeyDerivation");
        Intrinsics.checkParameterIsNotNull(memoPin, "memoPin");
        Intrinsics.checkParameterIsNotNull(memoPinError, "memoPinError");
        Intrinsics.checkParameterIsNotNull(memoPinConfirmed, "memoPinConfirmed");
        Intrinsics.checkParameterIsNotNull(memoPinConfirmedError, "memoPinConfirmedError");
        Intrinsics.checkParameterIsNotNull(memoPinHint, "memoPinHint");
        Intrinsics.checkParameterIsNotNull(memoPinHintError, "memoPinHintError");
        Intrinsics.checkParameterIsNotNull(memoContent, "memoContent");
        this.memoId = memoId;
        this.memoTitle = memoTitle;
        this.memoDate = memoDate;
        this.memoSize = memoSize;
        this.memoAlgorithm = memoAlgorithm;
        this.memoKeyDerivation = memoKeyDerivation;
        this.memoPin = memoPin;
        this.memoPinError = memoPinError;
        this.memoPinConfirmed = memoPinConfirmed;
        this.memoPinConfirmedError = memoPinConfirmedError;
        this.memoPinHint = memoPinHint;
        this.memoPinHintError = memoPinHintError;
        this.backupEnabled = backupEnabled;
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
        this.memoContent = memoContent;
    }

    /**
     * Getters hand back the stored references; Strings are immutable, so callers cannot alter
     * state through them.
     */
    public final String getMemoId() {
        return this.memoId;
    }

    public final String getMemoTitle() {
        return this.memoTitle;
    }

    /**
     * Every String setter rejects null under the label "<set-?>" rather than the field name,
     * keeping the non-null rule the constructor sets up.
     */
    public final void setMemoTitle(String memoTitle) {
        Intrinsics.checkParameterIsNotNull(memoTitle, "<set-?>");
        this.memoTitle = memoTitle;
    }

    public final String getMemoDate() {
        return this.memoDate;
    }

    public final void setMemoDate(String memoDate) {
        Intrinsics.checkParameterIsNotNull(memoDate, "<set-?>");
        this.memoDate = memoDate;
    }

    public final String getMemoSize() {
        return this.memoSize;
    }

    public final void setMemoSize(String memoSize) {
        Intrinsics.checkParameterIsNotNull(memoSize, "<set-?>");
        this.memoSize = memoSize;
    }

    public final String getMemoAlgorithm() {
        return this.memoAlgorithm;
    }

    public final void setMemoAlgorithm(String memoAlgorithm) {
        Intrinsics.checkParameterIsNotNull(memoAlgorithm, "<set-?>");
        this.memoAlgorithm = memoAlgorithm;
    }

    public final String getMemoKeyDerivation() {
        return this.memoKeyDerivation;
    }

    public final void setMemoKeyDerivation(String memoKeyDerivation) {
        Intrinsics.checkParameterIsNotNull(memoKeyDerivation, "<set-?>");
        this.memoKeyDerivation = memoKeyDerivation;
    }

    public final String getMemoPin() {
        return this.memoPin;
    }

    public final void setMemoPin(String memoPin) {
        Intrinsics.checkParameterIsNotNull(memoPin, "<set-?>");
        this.memoPin = memoPin;
    }

    public final String getMemoPinError() {
        return this.memoPinError;
    }

    public final void setMemoPinError(String memoPinError) {
        Intrinsics.checkParameterIsNotNull(memoPinError, "<set-?>");
        this.memoPinError = memoPinError;
    }

    public final String getMemoPinConfirmed() {
        return this.memoPinConfirmed;
    }

    public final void setMemoPinConfirmed(String memoPinConfirmed) {
        Intrinsics.checkParameterIsNotNull(memoPinConfirmed, "<set-?>");
        this.memoPinConfirmed = memoPinConfirmed;
    }

    public final String getMemoPinConfirmedError() {
        return this.memoPinConfirmedError;
    }

    public final void setMemoPinConfirmedError(String memoPinConfirmedError) {
        Intrinsics.checkParameterIsNotNull(memoPinConfirmedError, "<set-?>");
        this.memoPinConfirmedError = memoPinConfirmedError;
    }

    public final String getMemoPinHint() {
        return this.memoPinHint;
    }

    public final void setMemoPinHint(String memoPinHint) {
        Intrinsics.checkParameterIsNotNull(memoPinHint, "<set-?>");
        this.memoPinHint = memoPinHint;
    }

    public final String getMemoPinHintError() {
        return this.memoPinHintError;
    }

    public final void setMemoPinHintError(String memoPinHintError) {
        Intrinsics.checkParameterIsNotNull(memoPinHintError, "<set-?>");
        this.memoPinHintError = memoPinHintError;
    }

    public final boolean isBackupEnabled() {
        return this.backupEnabled;
    }

    public final void setBackupEnabled(boolean backupEnabled) {
        this.backupEnabled = backupEnabled;
    }

    public final boolean isPinAutoSubmitEnabled() {
        return this.pinAutoSubmitEnabled;
    }

    public final void setPinAutoSubmitEnabled(boolean pinAutoSubmitEnabled) {
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
    }

    public final String getMemoContent() {
        return this.memoContent;
    }

    public final void setMemoContent(String memoContent) {
        Intrinsics.checkParameterIsNotNull(memoContent, "<set-?>");
        this.memoContent = memoContent;
    }

    /**
     * Evaluates all three length tests with the non-short-circuit &, and is true only when every
     * error string is empty. For example, memoPinError empty, memoPinConfirmedError "mismatch" and
     * memoPinHintError empty give true & false & true, which is false.
     */
    public final boolean hasNoErrors() {
        return this.memoPinError.length() == 0 & (this.memoPinConfirmedError.length() == 0) & (this.memoPinHintError.length() == 0);
    }

    /**
     * The same reference is equal at once. Otherwise the other object must be an EditMemoDataIn
     * whose twelve leading String fields match by the null-safe Intrinsics.areEqual, followed by
     * backupEnabled, pinAutoSubmitEnabled and memoContent in that order. Any mismatch, or another
     * type, falls through to false.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EditMemoDataIn) {
                EditMemoDataIn editMemoDataIn = (EditMemoDataIn) obj;
                if (Intrinsics.areEqual(this.memoId, editMemoDataIn.memoId) && Intrinsics.areEqual(this.memoTitle, editMemoDataIn.memoTitle) && Intrinsics.areEqual(this.memoDate, editMemoDataIn.memoDate) && Intrinsics.areEqual(this.memoSize, editMemoDataIn.memoSize) && Intrinsics.areEqual(this.memoAlgorithm, editMemoDataIn.memoAlgorithm) && Intrinsics.areEqual(this.memoKeyDerivation, editMemoDataIn.memoKeyDerivation) && Intrinsics.areEqual(this.memoPin, editMemoDataIn.memoPin) && Intrinsics.areEqual(this.memoPinError, editMemoDataIn.memoPinError) && Intrinsics.areEqual(this.memoPinConfirmed, editMemoDataIn.memoPinConfirmed) && Intrinsics.areEqual(this.memoPinConfirmedError, editMemoDataIn.memoPinConfirmedError) && Intrinsics.areEqual(this.memoPinHint, editMemoDataIn.memoPinHint) && Intrinsics.areEqual(this.memoPinHintError, editMemoDataIn.memoPinHintError)) {
                    if (this.backupEnabled == editMemoDataIn.backupEnabled) {
                        // The last step of the chain: a differing auto-submit flag or content
                        // returns false; otherwise all fifteen fields have matched.
                        if (!(this.pinAutoSubmitEnabled == editMemoDataIn.pinAutoSubmitEnabled) || !Intrinsics.areEqual(this.memoContent, editMemoDataIn.memoContent)) {
                            return false;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in declaration order as running = (running + fieldHash) * 31. A null String
     * counts as 0, and the last field, memoContent, is added without a final multiply. Int
     * overflow wraps, which a hash tolerates, and the result agrees with equals because both use
     * the same fields.
     */
    public int hashCode() {
        String memoId = this.memoId;
        int contentHash = 0;
        int idHash = (memoId != null ? memoId.hashCode() : 0) * 31;
        String memoTitle = this.memoTitle;
        int titleHash = (idHash + (memoTitle != null ? memoTitle.hashCode() : 0)) * 31;
        String memoDate = this.memoDate;
        int dateHash = (titleHash + (memoDate != null ? memoDate.hashCode() : 0)) * 31;
        String memoSize = this.memoSize;
        int sizeHash = (dateHash + (memoSize != null ? memoSize.hashCode() : 0)) * 31;
        String memoAlgorithm = this.memoAlgorithm;
        int algorithmHash = (sizeHash + (memoAlgorithm != null ? memoAlgorithm.hashCode() : 0)) * 31;
        String memoKeyDerivation = this.memoKeyDerivation;
        int keyDerivationHash = (algorithmHash + (memoKeyDerivation != null ? memoKeyDerivation.hashCode() : 0)) * 31;
        String memoPin = this.memoPin;
        int pinHash = (keyDerivationHash + (memoPin != null ? memoPin.hashCode() : 0)) * 31;
        String memoPinError = this.memoPinError;
        int pinErrorHash = (pinHash + (memoPinError != null ? memoPinError.hashCode() : 0)) * 31;
        String memoPinConfirmed = this.memoPinConfirmed;
        int pinConfirmedHash = (pinErrorHash + (memoPinConfirmed != null ? memoPinConfirmed.hashCode() : 0)) * 31;
        String memoPinConfirmedError = this.memoPinConfirmedError;
        int pinConfirmedErrorHash = (pinConfirmedHash + (memoPinConfirmedError != null ? memoPinConfirmedError.hashCode() : 0)) * 31;
        String memoPinHint = this.memoPinHint;
        int pinHintHash = (pinConfirmedErrorHash + (memoPinHint != null ? memoPinHint.hashCode() : 0)) * 31;
        String memoPinHintError = this.memoPinHintError;
        int pinHintErrorHash = (pinHintHash + (memoPinHintError != null ? memoPinHintError.hashCode() : 0)) * 31;
        boolean backupEnabled = this.backupEnabled;
        // autoSubmitHash starts at 1 and is reset to 0 only when the flag is false, so it
        // contributes 1 for true and 0 for false, just as backupEnabled's ternary does.
        int autoSubmitHash = 1;
        int backupHash = (pinHintErrorHash + (backupEnabled ? 1 : 0)) * 31;
        boolean pinAutoSubmitEnabled = this.pinAutoSubmitEnabled;
        if (!pinAutoSubmitEnabled) {
            autoSubmitHash = pinAutoSubmitEnabled ? 1 : 0;
        }
        // Example: if the running value after memoPinHintError is 2, backupEnabled true gives (2 +
        // 1) * 31 = 93, and pinAutoSubmitEnabled false gives (93 + 0) * 31 = 2883. memoContent's
        // hash is then added.
        int autoSubmitTotal = (backupHash + autoSubmitHash) * 31;
        String memoContent = this.memoContent;
        if (memoContent != null) {
            contentHash = memoContent.hashCode();
        }
        return autoSubmitTotal + contentHash;
    }

    /**
     * Prints every field in declaration order as name=value pairs inside "EditMemoDataIn(...)",
     * with no quoting of the string values.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EditMemoDataIn(memoId=");
        sb.append(this.memoId);
        sb.append(", memoTitle=");
        sb.append(this.memoTitle);
        sb.append(", memoDate=");
        sb.append(this.memoDate);
        sb.append(", memoSize=");
        sb.append(this.memoSize);
        sb.append(", memoAlgorithm=");
        sb.append(this.memoAlgorithm);
        sb.append(", memoKeyDerivation=");
        sb.append(this.memoKeyDerivation);
        sb.append(", memoPin=");
        sb.append(this.memoPin);
        sb.append(", memoPinError=");
        sb.append(this.memoPinError);
        sb.append(", memoPinConfirmed=");
        sb.append(this.memoPinConfirmed);
        sb.append(", memoPinConfirmedError=");
        sb.append(this.memoPinConfirmedError);
        sb.append(", memoPinHint=");
        sb.append(this.memoPinHint);
        sb.append(", memoPinHintError=");
        sb.append(this.memoPinHintError);
        sb.append(", backupEnabled=");
        sb.append(this.backupEnabled);
        sb.append(", pinAutoSubmitEnabled=");
        sb.append(this.pinAutoSubmitEnabled);
        sb.append(", memoContent=");
        sb.append(this.memoContent);
        sb.append(")");
        return sb.toString();
    }
}
