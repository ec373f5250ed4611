/*
 * Acts as the navigation state for the help screen, which shows a fixed empty HelpDataIn. A
 * Register event builds the PIN login screen's input from string resources and the parameter store
 * and hands it to a new PinLoginPresenter. An Info event opens SecureAreaScreen, and any other
 * event keeps this state. subscribe stores the coordinator and parameter store that navigate
 * reads, so it must come first; setState has no effect.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.R;
import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.HelpDataIn;
import org.bradara.securememos.settings.LoginDataIn;
import org.jetbrains.annotations.NotNull;

public final class HelpState implements Navigator
{
    @NotNull
    private Coordinator coordinator;
    @NotNull
    private AppParameterStore appParams;
        
    @NotNull
    private final String name = "Help";   
    @NotNull
    private final HelpDataIn initialView = HelpDataIn.Companion.empty();
    @NotNull
    private final HelpDataIn view = initialView;
       
    @Override
    public Navigator navigate(@NotNull Destination event)
    {
        if (event instanceof Destination.Register)
        {
            
            String title = coordinator.getResources().getString(R.string.text_enter_pin);
            String attemptsFormat = coordinator.getResources().getString(R.string.text_remaining_login_attempts);
            // Unindexed placeholders in the text_remaining_login_attempts format consume these in
            // order: first pinCurrentLoginAttempts, then appId.
            Object[] formatArgs =
            {
              appParams.getParameter("pinCurrentLoginAttempts").getValue(), appParams.getParameter("appId").getValue()
            };
            String remainingAttempts = String.format(attemptsFormat, formatArgs);

            boolean isEmpty;
            int pinCodeLength;
            String pinCodeLengthStr = appParams.getParameter("pinCodeLength").getValue();
            // The empty check guards Integer.parseInt, which throws on an empty string: "" yields
            // 0 and "4" yields 4, while other non-numeric text still throws NumberFormatException
            // out of navigate.
            if (pinCodeLengthStr.length() == 0)
            {
                isEmpty = true;
            }
            else
            {
                isEmpty = false;
            }
            // An empty pin code length parameter counts as length 0
            if (isEmpty)
            {
                pinCodeLength = 0;
            }
            else
            {
                pinCodeLength = Integer.parseInt(appParams.getParameter("pinCodeLength").getValue());
            }
            String pinCodeMethod = appParams.getParameter("authenticationMethod").getValue();
            // The authentication method string is passed through unchanged alongside the title,
            // the attempts text and the length.
            LoginDataIn data = new LoginDataIn(title, remainingAttempts, pinCodeLength, pinCodeMethod);
            return new PinLoginPresenter(data);

        }
        else if (event instanceof Destination.Info)
        {
            return new SecureAreaScreen();
        }
        return this;
    }

    @Override
    public HelpDataIn getState()
    {
        return view;
    }

    @Override
    public void setState(@NotNull Serializable data)
    {
    }

    @Override
    public void subscribe(@NotNull Coordinator coordinator, @NotNull Coordinator.StateListener actionListener)
    {
        // navigate dereferences both fields, so a Register event must not arrive before this call.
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
