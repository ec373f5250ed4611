/*
 * Final state of the app after termination: it holds the warning message built by the login flow,
 * sends it to the listener on subscribe, ignores any data passed to setState and answers every
 * event with itself, so nothing navigates away.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Coordinator.StateListener;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.WarningDataIn;

public final class TerminationState implements Navigator {
    private final WarningDataIn warningData;
    private final WarningDataIn data;
    private final String name = "Termination";

    public TerminationState(WarningDataIn warningDataIn) {
        warningData = warningDataIn;
        data = warningData;
    }

    /**
     * No Destination is checked, so even a login success keeps the app here.
     */
    @Override
    public Navigator navigate(Destination event) {
        return this;
    }

    @Override
    public WarningDataIn getState() {
        return data;
    }

    @Override
    public void setState(Serializable data) {
    }

    @Override
    public void subscribe(Coordinator coordinator, StateListener actionListener) {
        actionListener.onResult(warningData);
    }

    @Override
    public String getTag() {
        return name;
    }
}
