/*
 * Main activity on top of the loader. It shows a splash image on first creation and sends activity
 * results to Payments first, then to Facebook and GameHelper. Launch extras from a remote
 * notification or hero widget are saved to shared preferences, and later intents are forwarded to
 * AndroidNotification. firstCreate is static and also kept in the saved instance state, so a
 * recreated activity does not add the splash again.
 */
package com.ixberio.dst;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ixberio.notification.AndroidNotification;
import com.ixberio.zade.AdsManager;
import com.normetro.payments.Payments;

public class DstMainActivity extends LoaderActivity
{    
	public static ImageView iv = null;

	/**
	 * The constructor resets this to true on every new instance, so only the value restored in
	 * onCreate stops a recreated activity from showing the splash.
	 */
	public static boolean firstCreate = true;
	public static final String KEY_firstCreate = "kFirstCreate";

	public DstMainActivity()
	{
		firstCreate = true;
	}
	
	public static void print(final String s)
    {
        Log.v("devlog", s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        print("onActivityResult");
    	// Payments gets the result first; super, Facebook and GameHelper see it only when Payments
    	// returns false.
    	if (!Payments.onActivityResult(requestCode, resultCode, data))
        {
    		super.onActivityResult(requestCode, resultCode, data);
        	Facebook facebook = DstContext.getInstance().getFacebook();
        	if (facebook != null)
        		facebook.authorizeCallback(requestCode, resultCode, data);
        	if(DstContext.getInstance().getGameHelper() != null)
                DstContext.getInstance().getGameHelper().onActivityResult(requestCode, resultCode, data);
       }
    } 
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        
        print("onCreate=============================================");
        // Runs on every creation, so the preferences always match the launching intent: its event
        // is stored, or all keys are cleared.
        saveRemoteNotifPref(getIntent());
        
        // A saved value overrides the constructor's true. For example, after a rotation the saved
        // false means no splash is added.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_firstCreate))
            firstCreate = savedInstanceState.getBoolean(KEY_firstCreate);
        
        if (firstCreate)
        {
        	firstCreate = false;
        	setSplashView();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) 
    {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the one that first launched
        // the activity.
        setIntent(intent);
        
    	print("onNewIntent=============================================1");
        
        Bundle extras = intent.getExtras();
        
		if(extras != null && extras.getBoolean("fromRemoteNotif", false))
		{                
		    // A remote notification is forwarded only when both eventName and eventData are
		    // present; eventGameID may be null.
		    if (extras.getString("eventName") != null && extras.getString("eventData") != null)
		    {
		    	AndroidNotification.onRemoteNotification(extras.getString("eventName"), extras.getString("eventData"), extras.getString("eventGameID"));
		    }
		}
		else {
			// Widget data is forwarded as event "hero_widget" with empty data and the widget
			// string in the game ID slot, the same layout saveRemoteNotifPref stores.
			if(intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA") != null) {
				String widgetInfo = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
				AndroidNotification.onRemoteNotification("hero_widget", "", widgetInfo);
			}
		}
    }  
    
    public void setSplashView(){
    	// Adds a full-screen, center-cropped image only when none is showing and the top-level
    	// container exists. Because iv is static, it survives across activity instances until
    	// setRegularView removes it.
    	if(iv == null && m_TopLevel != null){
	        iv= new ImageView(getApplicationContext()); 
	        iv.setImageResource(R.drawable.loadingscreen);
	        iv.setLayoutParams(new ViewGroup.LayoutParams(
	        		ViewGroup.LayoutParams.FILL_PARENT, 
	        		ViewGroup.LayoutParams.FILL_PARENT));
	        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        m_TopLevel.addView(iv);
    	}
    }
    
    public void setRegularView(){
    	if(iv != null && m_TopLevel != null){
    		m_TopLevel.removeView(iv);
    		iv.destroyDrawingCache();
    		iv = null;
    	}
    }
    
    @Override
    protected void onDestroy()
    {
    	// The banner ad is torn down before the loader's own teardown runs.
    	AdsManager.getInstance().destroyBannerAd();

        super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	 print("saving instance state");
        outState.putBoolean(KEY_firstCreate, firstCreate);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	print("saving restore state");
    	if (savedInstanceState.containsKey(KEY_firstCreate))
    	{
    		print("this is not first create");
    		firstCreate = savedInstanceState.getBoolean(KEY_firstCreate);
    	}
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Has three outcomes: notification extras are stored with fromRemoteNotif, widget data is
     * stored with fromHeroWidget, and otherwise the whole preference file is cleared. commit
     * writes synchronously.
     */
    private void saveRemoteNotifPref(Intent intent)
    {
    	Bundle extras = intent.getExtras();
    	
    	SharedPreferences prefs = m_Activity.getSharedPreferences("REMOTE_NOTIFICATIONS", Context.MODE_PRIVATE);
    	SharedPreferences.Editor e = prefs.edit();
    	
    	if(extras != null && extras.getBoolean("fromRemoteNotif", false))
    	{
    		e.putString("eventName", extras.getString("eventName"));
    		e.putString("eventData", extras.getString("eventData"));
    		e.putString("eventGameID", extras.getString("eventGameID"));
    		e.putBoolean("fromRemoteNotif", true);
    		e.commit();
    	} else {
    		
    		if(intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA") != null) {
				String widgetInfo = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
				e.putString("eventName", "hero_widget");
	    		e.putString("eventData", "");
	    		e.putString("eventGameID", widgetInfo);
	    		e.putBoolean("fromHeroWidget", true);
	    		e.commit();
			} else {
    			print("saveRemoteNotifPref - NO extras");
    			// Clearing removes any event left from an earlier launch, so it cannot be read
    			// again.
    			e.clear();
    			e.commit();
			}
    	}
    }
}
