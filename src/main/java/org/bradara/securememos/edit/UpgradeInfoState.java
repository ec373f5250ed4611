/*
 * Shows upgrade information and, on an update event, asks the coordinator for a fresh initial
 * state. subscribe must run before navigate, since it stores the coordinator and replaces the
 * empty placeholder info with data built from the app id parameter, which it passes to the
 * listener.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Coordinator.StateListener;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.UpgradeInfoDataIn;

public final class UpgradeInfoState implements Navigator {
    private final UpgradeInfoDataIn initialInfo;
    private UpgradeInfoDataIn info;
    private final String name = "UpgradeInfo";
    private Coordinator coordinator;

    public UpgradeInfoState() {
        // Placeholder until subscribe has the parameter store to read the app id from.
        info = UpgradeInfoDataIn.Companion.empty();
        initialInfo = info;
    }

    @Override
    public Navigator navigate(Destination event) {
        Navigator next;
        if (event instanceof Destination.Update) {
            // Restarts the flow from whatever start state the coordinator builds; any other event
            // keeps this screen.
            next = coordinator.createInitialState();
        } else {
            next = this;
        }

        return next;
    }

    @Override
    public UpgradeInfoDataIn getState() {
        return initialInfo;
    }

    @Override
    public void setState(Serializable data) {
    }

    @Override
    public void subscribe(Coordinator coordinator, StateListener actionListener) {
        this.coordinator = coordinator;
        info = new UpgradeInfoDataIn(coordinator.getMemos().getAppParams().getParameter("appId").getValue());
        actionListener.onResult(info);
    }

    @Override
    public String getTag() {
        return name;
    }
}
