package com.ixberio.zade;

/**
 * Callback from DSAdImageView, invoked once for each tap it receives.
 */
abstract class DSAdImageViewTouchEventListener {

   abstract void DSAdImageViewOnTap();  ;
}
