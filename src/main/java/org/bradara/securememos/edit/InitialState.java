/*
 * Acts as a placeholder navigation state: it ignores every destination, data update and
 * subscription, and always reports the empty InitialDataIn created when it was built, under the
 * tag Initial.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.InitialDataIn;
import org.jetbrains.annotations.NotNull;

public final class InitialState implements Navigator
{
    @NotNull
    private final String name;
    @NotNull
    private final InitialDataIn initialView;
    @NotNull
    private InitialDataIn view = InitialDataIn.Companion.createEmpty();
    
    @Override
    public Navigator navigate(@NotNull Destination event)
    {
        return this;
    }

    public InitialState()
    {
        name = "Initial";   
        // initialView captures the empty view made by the field initializer, which runs before
        // this constructor body; getState returns it.
        initialView = view;
    }
    @Override
    public InitialDataIn getState()
    {
        return initialView;
    }

    @Override
    public void setState(@NotNull Serializable data)
    {
    }

    @Override
    public void subscribe(@NotNull Coordinator coordinator, @NotNull Coordinator.StateListener actionListener)
    {
    }

    @Override
    @NotNull
    public String getTag()
    {
        return name;
    }
}
