/*
 * Navigation node contract: navigate yields the next navigator, state is a Serializable snapshot,
 * and subscribe attaches a Coordinator listener.
 */
package org.bradara.securememos.navigation;

import java.io.Serializable;

public interface Navigator {

    // Navigate to new destination and return the resulting navigator
    Navigator navigate(Destination destination);

    String getTag();

    void setState(Serializable state);
    Serializable getState();
    void subscribe(Coordinator coordinator, Coordinator.StateListener listener);

}
