/*
 * Bridges calls from the Cocos2d-x game into the user-acquisition Tracker. UAWInitialize builds a
 * settings map and passes it, with the running activity's application context, to
 * Tracker.Initialize. The other public methods forward game events (first-time experience done,
 * purchase, registration, game update) or read the invited player id, and none of them keep state
 * here. Purchase prices arrive as strings and are parsed before being reported in USD.
 */
package com.meldelix.uawrap;

import android.app.Activity;

import com.meldelix.uawrap.UserAcquisition.Tracker;
import com.meldelix.uawrap.UserAcquisition.enums.Registrar;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

class UAWrapper {

    public void UAWInitialize(String ZID, boolean debug) {

    	// Tracker receives the application context of the current Cocos2d-x activity, not the
    	// activity itself.
    	Activity activity = Cocos2dxHelper.getActivity();
    	Tracker.SetAdjustEnabled(true);
    	Map<String, String>  settings = PrepareInitMap(ZID, debug);
    	Tracker.Initialize(activity.getApplicationContext(), settings);
    }

    public void OnFTUECompleted() {

    	Tracker.OnFTUECompleted();
    }

    public void OnTrackPurchase (String usd_price) {

    	try {
	        // A price string that is not a number, such as "4.99x", throws here; the catch below
	        // logs the stack trace and no purchase is tracked.
	        double dPrice = Double.parseDouble(usd_price);
	        Tracker.TrackPurchase("USD", dPrice);

	    } catch(Exception nfe) {
	    nfe.printStackTrace();
	   }
    }

    public void OnRegistration(int registrarId) {

        // Only ids 1, 21 and 31 are mapped; any other id falls through the switch and nothing is
        // reported.
        switch(registrarId){
        case 1:
            Tracker.OnRegistration(Registrar.FACEBOOK);
            break;
        case 21:
            Tracker.OnRegistration(Registrar.GOOGLE_PLUS);
            break;
        case 31:
            Tracker.OnRegistration(Registrar.EMAIL);
            break;
        }
    }

    public void OnGameUpdated () {

    	Tracker.OnGameUpdated();
    }

    /**
     * With debug true the map gets Sandbox and Verbose; otherwise it gets Production and Error.
     * The game id and every Adjust token are fixed strings.
     */
    private Map<String, String> PrepareInitMap(String ZID, boolean debug) {
    	Map<String, String>  settings = new HashMap<String, String>();
    	String EnvironmentSetting = "Production";
    	String LogLevelSetting = "Error";

    	if (debug) {
    		EnvironmentSetting = "Sandbox";
    		LogLevelSetting = "Verbose";
    	}

	    settings.put("UA_Environment", EnvironmentSetting);
	    settings.put("UA_ZID", ZID);
	    settings.put("UA_GameID", "YOUR_GAME_ID");

	    settings.put("Adjust_AppToken","YOUR_ADJUST_APP_TOKEN");
	    settings.put("Adjust_FTUECompleteToken","YOUR_FTUE_COMPLETE_TOKEN");
	    settings.put("Adjust_PurchaseToken","YOUR_PURCHASE_TOKEN");
	    settings.put("Adjust_RegistrationToken","YOUR_REGISTRATION_TOKEN");
	    settings.put("Adjust_AppOpenToken","YOUR_APP_OPEN_TOKEN");
	    settings.put("Adjust_GameUpdatedToken","YOUR_GAME_UPDATED_TOKEN");
	    settings.put("Adjust_TutorialCompleteToken","YOUR_TUTORIAL_COMPLETE_TOKEN");
	    settings.put("UA_LogLevel", LogLevelSetting);

	    return settings;
    }

    public String GetInvitedPlayerId() {

    	return Tracker.GetInvitedPlayerId();
    }
}
