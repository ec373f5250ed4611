/*
 * Acts as the navigation state for the info screen, whose view is the InfoDataIn given at
 * construction. subscribe stores the coordinator and parameter store and then pushes that data to
 * the listener straight away, so the screen gets it without calling getState. A Register event
 * assembles PIN login input from resources and parameters for a new PinLoginPresenter. A Legal
 * event opens SecureAreaScreen, and other events keep this state; setState ignores its argument.
 */
package org.bradara.securememos.edit;

import java.io.Serializable;

import org.bradara.securememos.R;
import org.bradara.securememos.model.AppParameterStore;
import org.bradara.securememos.navigation.Coordinator;
import org.bradara.securememos.navigation.Destination;
import org.bradara.securememos.navigation.Navigator;
import org.bradara.securememos.settings.InfoDataIn;
import org.bradara.securememos.settings.LoginDataIn;
import org.jetbrains.annotations.NotNull;

public final class InfoState implements Navigator
{
    @NotNull
    private Coordinator coordinator;
    @NotNull
    private AppParameterStore appParams;
        
    @NotNull
    private final String name;
	@NotNull
    private final InfoDataIn infoData;
    @NotNull
    private final InfoDataIn view;
    
	public InfoState(@NotNull InfoDataIn infoDataIn)
    {
		name = "Info";   
        infoData = infoDataIn;
        // view and infoData refer to the same object, so getState returns exactly what subscribe
        // sends to the listener.
        view = infoData;
    }   
    
    @Override
    public Navigator navigate(@NotNull Destination event)
    {
        if (event instanceof Destination.Register)
        {
            
            String title = coordinator.getResources().getString(R.string.text_enter_pin);
            String attemptsFormat = coordinator.getResources().getString(R.string.text_remaining_login_attempts);
            // Consumed in order by the format's placeholders: the current attempt count, then
            // appId.
            Object[] formatArgs =
            {
              appParams.getParameter("pinCurrentLoginAttempts").getValue(), appParams.getParameter("appId").getValue()
            };
            String remainingAttempts = String.format(attemptsFormat, formatArgs);

            boolean isEmpty;
            int pinCodeLength;
            String pinCodeLengthStr = appParams.getParameter("pinCodeLength").getValue();
            // Checking for an empty string first keeps Integer.parseInt from throwing: "" maps to
            // 0 and "6" to 6, while text that is not a number still raises NumberFormatException.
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
            LoginDataIn data = new LoginDataIn(title, remainingAttempts, pinCodeLength, pinCodeMethod);
            return new PinLoginPresenter(data);

        }
        else if (event instanceof Destination.Legal)
        {
            return new SecureAreaScreen();
        }
        return this;
    }

    @Override
    public InfoDataIn getState()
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
        this.coordinator = coordinator;
        appParams = coordinator.getMemos().getAppParams();
        // Sent only after both fields are set, so a listener that navigates at once finds
        // coordinator and appParams ready.
        actionListener.onResult(infoData);
    }

    @Override
    @NotNull
    public String getTag()
    {
        return name;
    }
}
