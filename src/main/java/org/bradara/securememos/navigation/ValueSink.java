package org.bradara.securememos.navigation;

// Receives a title, message and label as well as int and string values and options.
public interface ValueSink {
    void setTitle(String title);
    void setMessage(String message);
    void setLabel(String label);
    void setIntValue(int value);
    void setIntOption(int option);
    void setStringValue(String value);
    void setStringOption(String option);
}
