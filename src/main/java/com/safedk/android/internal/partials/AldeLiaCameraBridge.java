/*
 * Both methods log, then forward to the platform start call only if CameraBridge reports camera
 * use enabled for "com.aldelia" or the intent is not a camera action; a blocked call returns
 * without starting anything or throwing.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.safedk.android.utils.Logger;

/**
 * Starts activities for "com.aldelia" unless the intent is a camera action and camera use is
 * disabled.
 */
public class AldeLiaCameraBridge {

    public static void activityStartActivity(Context context,Intent intent) {
        Logger.d("AldeLiaCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/AldeLiaCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");

        // The check short-circuits: with camera use enabled, the intent is never inspected.
        if (CameraBridge.isCameraEnabled("com.aldelia") || !CameraBridge.isIntentCameraAction(intent)) {
            context.startActivity(intent);
        }

    }

    public static void activityStartIntentSenderForResult(Activity a,IntentSender sender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws android.content.IntentSender.SendIntentException

    {
        Logger.d("AldeLiaCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/AldeLiaCameraBridge;->activityStartIntentSenderForResult(Landroid/app/Activity;Landroid/content/IntentSender;ILandroid/content/Intent;III)V");

        // Only fillInIntent is checked, not the intent held by sender; a blocked call never
        // reaches startIntentSenderForResult, so SendIntentException can only arise when the call
        // goes through.
        if (CameraBridge.isCameraEnabled("com.aldelia") || !CameraBridge.isIntentCameraAction(fillInIntent)) {
            a.startIntentSenderForResult(sender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        }

    }

}
