/*
 * A setter-only callback target into which a producer pushes one memo's values: text fields as
 * String, icon resource and PIN length as int.
 */
package org.bradara.securememos.navigation;

// Receives the fields of one memo row: id, title, date, size, icon, key derivation and PIN length.
public interface ValueSink {
    void setMemoDate(String date);
    void setMemoId(String id);
    void setMemoSize(String size);
    void setIconRes(int iconRes);
    void setPinLength(int pinLength);
    void setKeyDerivation(String keyDerivation);
    void setMemoTitle(String title);
}
