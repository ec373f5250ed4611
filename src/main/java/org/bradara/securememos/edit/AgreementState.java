/*
 * Serves as the navigation state for the agreement screen: it shows an empty AgreementDataIn and
 * moves on to PersonalizationState when the Agreement destination arrives. When the screen reports
 * back through setState, the lifeCycle parameter is set to personalization and the memo store is
 * committed. subscribe supplies the coordinator and the parameter store, so it must run before
 * setState.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.R;
import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.model.Parameter;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.AgreementDataIn;
import org.jetbrains.annotations.NotNull;

public final class AgreementState implements Navigator
{
    @NotNull
    private Coordinator coordinator;
    @NotNull
    private AppParameterStore appParams;
    
    @NotNull
    private final String name = "Agreement";   
    @NotNull
    private final AgreementDataIn initialView = AgreementDataIn.Companion.empty();
    @NotNull
    private final AgreementDataIn view = initialView;
    
    @Override
    public Navigator navigate(@NotNull Destination event)
    {
        // Agreement is the only event that leaves this state; Back and every other destination
        // reach the final return and keep the agreement screen.
        if (event instanceof Destination.Agreement)
        {
            return new PersonalizationState();
        }
        else if (event instanceof Destination.Back)
        {            
        }
        return this;
    }

    @Override
    public AgreementDataIn getState()
    {
        return view;
    }

    @Override
    public void setState(@NotNull Serializable data)
    {
        // The passed data is not read; the only change made before the commit is this parameter.
        appParams.setParameter("lifeCycle", new Parameter("personalization", ""));
        if (!coordinator.getMemos().commit())
        {
            // A false commit result only shows the commit-failed text; the state stays current.
            coordinator.showMessage(coordinator.getResources().getString(R.string.error_commit_failed));
        }
    }

    @Override
    public void subscribe(@NotNull Coordinator coordinator, @NotNull Coordinator.StateListener actionListener)
    {
        this.coordinator = coordinator;
        appParams = coordinator.getMemos().getAppParams();
    }

    @Override
    @NotNull
    public String getTag()
    {
        return name;
    }
}
