/*
 * Immutable Serializable snapshot of a memo's edited values. It holds the same twelve fields as
 * EditMemoDataIn, in the same order, but without the three error strings and without setters. The
 * constructor rejects null for all ten Strings, so every String getter of an instance built
 * through it returns a value. equals, hashCode and toString cover every field, so two snapshots
 * holding the same values behave as one map key.
 */
package org.bradara.securememos.settings;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class EditMemoDataOut implements Serializable {

    /**
     * Every field is final and assigned exactly once, in the constructor.
     */
    private final String memoId;
    private final String memoTitle;
    private final String memoDate;
    private final String memoSize;
    private final String memoAlgorithm;
    private final String memoKeyDerivation;
    private final String memoPin;
    private final String memoPinConfirmed;
    private final String memoPinHint;
    private final boolean backupEnabled;
    private final boolean pinAutoSubmitEnabled;
    private final String memoContent;

    /**
     * Argument order mirrors field order, and several neighbouring parameters are Strings, so a
     * swapped pair goes unnoticed. A null String stops construction at the first failing check,
     * before any field is set.
     */
    public EditMemoDataOut(String memoId, String memoTitle, String memoDate, String memoSize, String memoAlgorithm, String memoKeyDerivation, String memoPin, String memoPinConfirmed, String memoPinHint, boolean backupEnabled, boolean pinAutoSubmitEnabled, String memoContent) {
        Intrinsics.checkParameterIsNotNull(memoId, "memoId");
        Intrinsics.checkParameterIsNotNull(memoTitle, "memoTitle");
        Intrinsics.checkParameterIsNotNull(memoDate, "memoDate");
        Intrinsics.checkParameterIsNotNull(memoSize, "memoSize");
        Intrinsics.checkParameterIsNotNull(memoAlgorithm, "memoAlgorithm");
        Intrinsics.checkParameterIsNotNull(memoKeyDerivation, "memoKeyDerivation");
        Intrinsics.checkParameterIsNotNull(memoPin, "memoPin");
        Intrinsics.checkParameterIsNotNull(memoPinConfirmed, "memoPinConfirmed");
        Intrinsics.checkParameterIsNotNull(memoPinHint, "memoPinHint");
        Intrinsics.checkParameterIsNotNull(memoContent, "memoContent");
        this.memoId = memoId;
        this.memoTitle = memoTitle;
        this.memoDate = memoDate;
        this.memoSize = memoSize;
        this.memoAlgorithm = memoAlgorithm;
        this.memoKeyDerivation = memoKeyDerivation;
        this.memoPin = memoPin;
        this.memoPinConfirmed = memoPinConfirmed;
        this.memoPinHint = memoPinHint;
        this.backupEnabled = backupEnabled;
        this.pinAutoSubmitEnabled = pinAutoSubmitEnabled;
        this.memoContent = memoContent;
    }

    public final String getMemoId() {
        return this.memoId;
    }

    public final String getMemoTitle() {
        return this.memoTitle;
    }

    public final String getMemoDate() {
        return this.memoDate;
    }

    public final String getMemoSize() {
        return this.memoSize;
    }

    public final String getMemoAlgorithm() {
        return this.memoAlgorithm;
    }

    public final String getMemoKeyDerivation() {
        return this.memoKeyDerivation;
    }

    public final String getMemoPin() {
        return this.memoPin;
    }

    public final String getMemoPinConfirmed() {
        return this.memoPinConfirmed;
    }

    public final String getMemoPinHint() {
        return this.memoPinHint;
    }

    public final boolean isBackupEnabled() {
        return this.backupEnabled;
    }

    public final boolean isPinAutoSubmitEnabled() {
        return this.pinAutoSubmitEnabled;
    }

    public final String getMemoContent() {
        return this.memoContent;
    }

    /**
     * Reference equality returns true at once. Otherwise the other object must be an
     * EditMemoDataOut whose nine leading Strings match by null-safe comparison, then
     * backupEnabled, then pinAutoSubmitEnabled and memoContent.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof EditMemoDataOut) {
                EditMemoDataOut editMemoDataOut = (EditMemoDataOut) obj;
                if (Intrinsics.areEqual(this.memoId, editMemoDataOut.memoId) && Intrinsics.areEqual(this.memoTitle, editMemoDataOut.memoTitle) && Intrinsics.areEqual(this.memoDate, editMemoDataOut.memoDate) && Intrinsics.areEqual(this.memoSize, editMemoDataOut.memoSize) && Intrinsics.areEqual(this.memoAlgorithm, editMemoDataOut.memoAlgorithm) && Intrinsics.areEqual(this.memoKeyDerivation, editMemoDataOut.memoKeyDerivation) && Intrinsics.areEqual(this.memoPin, editMemoDataOut.memoPin) && Intrinsics.areEqual(this.memoPinConfirmed, editMemoDataOut.memoPinConfirmed) && Intrinsics.areEqual(this.memoPinHint, editMemoDataOut.memoPinHint)) {
                    if (this.backupEnabled == editMemoDataOut.backupEnabled) {
                        // Either a differing auto-submit flag or differing content ends the chain
                        // with false.
                        if (!(this.pinAutoSubmitEnabled == editMemoDataOut.pinAutoSubmitEnabled) || !Intrinsics.areEqual(this.memoContent, editMemoDataOut.memoContent)) {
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
     * Runs the same fold as EditMemoDataIn.hashCode: running = (running + fieldHash) * 31 over the
     * fields in declaration order, with 0 for a null String and no multiply after memoContent.
     * With the error fields absent, the sequence has three fewer steps.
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
        String memoPinConfirmed = this.memoPinConfirmed;
        int pinConfirmedHash = (pinHash + (memoPinConfirmed != null ? memoPinConfirmed.hashCode() : 0)) * 31;
        String memoPinHint = this.memoPinHint;
        int pinHintHash = (pinConfirmedHash + (memoPinHint != null ? memoPinHint.hashCode() : 0)) * 31;
        boolean backupEnabled = this.backupEnabled;
        // Starts at 1 and drops to 0 only when the flag is false, so true contributes 1 and false
        // contributes 0, like backupEnabled.
        int autoSubmitHash = 1;
        int backupHash = (pinHintHash + (backupEnabled ? 1 : 0)) * 31;
        boolean pinAutoSubmitEnabled = this.pinAutoSubmitEnabled;
        if (!pinAutoSubmitEnabled) {
            autoSubmitHash = pinAutoSubmitEnabled ? 1 : 0;
        }
        // Example: with a running value of 5 after memoPinHint, backupEnabled false gives (5 + 0)
        // * 31 = 155, and pinAutoSubmitEnabled true gives (155 + 1) * 31 = 4836, before
        // memoContent's hash is added.
        int autoSubmitTotal = (backupHash + autoSubmitHash) * 31;
        String memoContent = this.memoContent;
        if (memoContent != null) {
            contentHash = memoContent.hashCode();
        }
        return autoSubmitTotal + contentHash;
    }

    /**
     * Lists all twelve fields as name=value pairs in declaration order inside
     * "EditMemoDataOut(...)".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EditMemoDataOut(memoId=");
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
        sb.append(", memoPinConfirmed=");
        sb.append(this.memoPinConfirmed);
        sb.append(", memoPinHint=");
        sb.append(this.memoPinHint);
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
