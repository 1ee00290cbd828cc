package com.ixberio.zade;

/**
 * Callback from DSAdImageView, invoked for each touch event it receives.
 */
abstract class DSAdImageViewTouchEventListener {

   abstract void DSAdImageViewOnTap();  ;
}
