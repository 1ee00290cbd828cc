package com.ixberio.dstfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixberio.dst.StoredURL;

public class CustomURLReceiverActivity extends Activity 
{
  
  @Override
  protected void onCreate(Bundle savedInstance)
  {
    super.onCreate(savedInstance);

    // Set an empty content view
    View view = new View(this);
    setContentView(view);  
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    Intent receivedIntent = getIntent();
    Uri url = receivedIntent.getData();

    if( url != null)
    {
      // The data URI is handed over through the static StoredURL.launchURL. An intent without data
      // leaves any earlier value untouched.
      StoredURL.launchURL = url.toString();
    }

    String packageName = getPackageName();

    // We want to launch the package name with a ".Main" at the end
    String componentString = packageName + "/." + "Main";
    try
    {
      Intent postIntent = new Intent(Intent.ACTION_MAIN);
      // This resolves to <package>.Main in whichever package runs, e.g. com.ixberio.dstfree.Main.
      postIntent.setComponent(ComponentName.unflattenFromString(componentString));
      postIntent.addCategory(Intent.CATEGORY_LAUNCHER);
      startActivity(postIntent);
    }
    catch(ActivityNotFoundException e)
    {
        //If we weren't able to launch the activity, nothing todo
    } 
    // This runs whether or not the launch succeeded, so this activity never stays behind.
    finish();
  }

}
