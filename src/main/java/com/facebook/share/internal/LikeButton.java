/*
 * Renders a deprecated toggle-style like button whose selected state picks both its left icon and
 * its label text. Every overridden hook first logs, then checks DexBridge.isSDKEnabled for
 * "com.facebook". When that is disabled, the hook falls back to the superclass or a zero result.
 * When enabled, it wraps the real work between StartTimeStats startMeasure and stopMeasure.
 * Selection flows from setSelected through safedk_LikeButton_setSelected and updateForLikeStatus
 * to applyLikeStatus, which reads resource ids through static getters gated on
 * "com.facebook.drawee".
 */
package com.facebook.share.internal;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;

import com.facebook.FacebookButtonBase;
import com.facebook.common.R;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * A FacebookButtonBase with fixed analytics event names. The like state lives only in the View's
 * selected flag, so isSelected() is the one source that applyLikeStatus reads for icon and text.
 */
@Deprecated
public class LikeButton
  extends FacebookButtonBase
{
  /**
   * Does the real construction for the public constructor, which passes the shared StartTimeStats
   * instance. The attribute set is null and both style arguments are 0, so appearance comes from
   * defaults such as getDefaultStyleResource.
   */
  private LikeButton(Context context, boolean isLiked, StartTimeStats startTimeStats)
  {
    super(context, null, 0, 0, "fb_like_button_create", "fb_like_button_did_tap");
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;-><init>(Landroid/content/Context;Z)V");
    // startMeasureIfSDKEnabled both checks and starts timing. The initial selection is applied
    // only when it returns true, so a disabled SDK leaves the button unselected whatever isLiked
    // was.
    if (DexBridge.startMeasureIfSDKEnabled("com.facebook|Lcom/facebook/share/internal/LikeButton;-><init>(Landroid/content/Context;Z)V")) {
      setSelected(isLiked);
    }
    // Runs on both branches, so stopMeasure is called even when no measurement was started.
    startTimeStats.stopMeasure("Lcom/facebook/share/internal/LikeButton;-><init>(Landroid/content/Context;Z)V");
  }
  
  /**
   * Body of setSelected when the SDK is enabled. The superclass must store the flag first, because
   * updateForLikeStatus reads isSelected(); swapping the two calls would redraw the previous
   * state.
   */
  @Deprecated
  public void safedk_LikeButton_setSelected_e7e5b6bca9fe5468644be4b210610217(boolean selected)
  {
    super.setSelected(selected);
    updateForLikeStatus();
  }
  
  /**
   * Body of configureButton when enabled. Base configuration runs first, then icon and text are
   * set from the current selection, replacing whatever the base applied.
   */
  protected void safedk_LikeButton_configureButton_31d772955a8bc3c3ad7e3c4c22116fa4(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super.configureButton(context, attrs, defStyleAttr, defStyleRes);
    updateForLikeStatus();
  }
  
  /**
   * Always 0, so the enabled and disabled paths of getDefaultRequestCode give the same result.
   */
  protected int safedk_LikeButton_getDefaultRequestCode_47b062db9db9748fbfc65f6e933d0565()
  {
    return 0;
  }
  
  /**
   * Resolves the style through the drawee-gated getter. The result is therefore 0 when
   * "com.facebook.drawee" is disabled, even if "com.facebook" is enabled.
   */
  protected int safedk_LikeButton_getDefaultStyleResource_7913fa7bf97276c48422f5841d5a97c4()
  {
    return safedk_getSField_I_com_facebook_button_like_41a9ff7b86ce0968953f9f50ca808b6b();
  }
  
  /**
   * Public entry point. Its log line runs after the private constructor's, so one construction
   * logs the same execution message twice.
   */
  @Deprecated
  public LikeButton(Context context, boolean isLiked)
  {
    this(context, isLiked, StartTimeStats.getInstance());
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;-><init>(Landroid/content/Context;Z)V");
  }
  
  /**
   * Every static getter below follows this shape: log, return 0 if "com.facebook.drawee" is
   * disabled, otherwise read one R field between startMeasure and stopMeasure. Callers receive 0
   * as the id whenever that SDK is off.
   */
  public static int safedk_getSField_I_com_facebook_button_icon_1d743e6a1212dd29455122718cb9a20e() {
    Logger.d("Fresco|SafeDK: SField> Lcom/facebook/common/R$drawable;->com_facebook_button_icon:I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook.drawee", "Lcom/facebook/common/R$drawable;->com_facebook_button_icon:I");
    int icon = R.drawable.com_facebook_button_icon;
    startTimeStats.stopMeasure("Lcom/facebook/common/R$drawable;->com_facebook_button_icon:I");
    return icon;
  }
  
  /**
   * Supplies the default style returned by getDefaultStyleResource.
   */
  public static int safedk_getSField_I_com_facebook_button_like_41a9ff7b86ce0968953f9f50ca808b6b() {
    Logger.d("Fresco|SafeDK: SField> Lcom/facebook/common/R$style;->com_facebook_button_like:I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook.drawee", "Lcom/facebook/common/R$style;->com_facebook_button_like:I");
    int facebook_button_like = R.style.com_facebook_button_like;
    startTimeStats.stopMeasure("Lcom/facebook/common/R$style;->com_facebook_button_like:I");
    return facebook_button_like;
  }
  
  public static int safedk_getSField_I_com_facebook_button_like_icon_selected_7d72235189c214a72dac297bfdbbca6f() {
    Logger.d("Fresco|SafeDK: SField> Lcom/facebook/common/R$drawable;->com_facebook_button_like_icon_selected:I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook.drawee", "Lcom/facebook/common/R$drawable;->com_facebook_button_like_icon_selected:I");
    int icon_selected = R.drawable.com_facebook_button_like_icon_selected;
    startTimeStats.stopMeasure("Lcom/facebook/common/R$drawable;->com_facebook_button_like_icon_selected:I");
    return icon_selected;
  }
  
  public static int safedk_getSField_I_com_facebook_like_button_liked_4710c24635542ffba78bf5737f418276() {
    Logger.d("Fresco|SafeDK: SField> Lcom/facebook/common/R$string;->com_facebook_like_button_liked:I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook.drawee", "Lcom/facebook/common/R$string;->com_facebook_like_button_liked:I");
    int com_facebook_like_button_liked = R.string.com_facebook_like_button_liked;
    startTimeStats.stopMeasure("Lcom/facebook/common/R$string;->com_facebook_like_button_liked:I");
    return com_facebook_like_button_liked;
  }
  
  public static int safedk_getSField_I_com_facebook_like_button_not_liked_bba8f2ccc1f0b5789a0e8264c7eded80() {
    Logger.d("Fresco|SafeDK: SField> Lcom/facebook/common/R$string;->com_facebook_like_button_not_liked:I");
    if (!DexBridge.isSDKEnabled("com.facebook.drawee")) {
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook.drawee", "Lcom/facebook/common/R$string;->com_facebook_like_button_not_liked:I");
    int com_facebook_like_button_not_liked = R.string.com_facebook_like_button_not_liked;
    startTimeStats.stopMeasure("Lcom/facebook/common/R$string;->com_facebook_like_button_not_liked:I");
    return com_facebook_like_button_not_liked;
  }
  
  /**
   * Chooses icon and label from isSelected(). The branches set the drawable differently. The
   * selected icon goes as an id to the int overload, where 0 leaves the left slot empty. The
   * unselected icon is loaded as a Drawable through AppCompatResources using the view's Context.
   * Top, right and bottom slots are cleared in both cases.
   */
  private void applyLikeStatus()
  {
    Resources resources = getResources();
    String text;
    if (isSelected())
    {
      setCompoundDrawablesWithIntrinsicBounds(safedk_getSField_I_com_facebook_button_like_icon_selected_7d72235189c214a72dac297bfdbbca6f(), 0, 0, 0);
      text = resources.getString(safedk_getSField_I_com_facebook_like_button_liked_4710c24635542ffba78bf5737f418276());
    }
    else
    {
      setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), safedk_getSField_I_com_facebook_button_icon_1d743e6a1212dd29455122718cb9a20e()), null, null, null);
      text = resources.getString(safedk_getSField_I_com_facebook_like_button_not_liked_bba8f2ccc1f0b5789a0e8264c7eded80());
    }
    // The label is set once, after whichever branch ran, so text and icon always reflect the same
    // isSelected() reading.
    setText(text);
  }
  
  /**
   * Shared by the setSelected and configureButton bodies. It checks "com.facebook" again, and when
   * that is disabled it leaves the icon and text unchanged.
   */
  private void updateForLikeStatus() {
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;->updateForLikeStatus()V");
    if (!DexBridge.isSDKEnabled("com.facebook")) {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook", "Lcom/facebook/share/internal/LikeButton;->updateForLikeStatus()V");
    applyLikeStatus();
    startTimeStats.stopMeasure("Lcom/facebook/share/internal/LikeButton;->updateForLikeStatus()V");
  }
  
  /**
   * When disabled only base configuration runs, so the like icon and text are never applied.
   */
  @Override
  protected void configureButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;->configureButton(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    if (!DexBridge.isSDKEnabled("com.facebook")) {
      super.configureButton(context, attrs, defStyleAttr, defStyleRes);
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook", "Lcom/facebook/share/internal/LikeButton;->configureButton(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    safedk_LikeButton_configureButton_31d772955a8bc3c3ad7e3c4c22116fa4(context, attrs, defStyleAttr, defStyleRes);
    startTimeStats.stopMeasure("Lcom/facebook/share/internal/LikeButton;->configureButton(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
  }
  
  /**
   * Returns 0 on both paths; the enabled path only adds logging and timing around the same value.
   */
  @Override
  protected int getDefaultRequestCode() {
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;->getDefaultRequestCode()I");
    if (!DexBridge.isSDKEnabled("com.facebook")) {
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook", "Lcom/facebook/share/internal/LikeButton;->getDefaultRequestCode()I");
    int requestCode = safedk_LikeButton_getDefaultRequestCode_47b062db9db9748fbfc65f6e933d0565();
    startTimeStats.stopMeasure("Lcom/facebook/share/internal/LikeButton;->getDefaultRequestCode()I");
    return requestCode;
  }
  
  /**
   * When disabled, the superclass value is computed but discarded, and 0 is returned instead.
   */
  @Override
  protected int getDefaultStyleResource() {
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;->getDefaultStyleResource()I");
    if (!DexBridge.isSDKEnabled("com.facebook")) {
      super.getDefaultStyleResource();
      return 0;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook", "Lcom/facebook/share/internal/LikeButton;->getDefaultStyleResource()I");
    int styleResource = safedk_LikeButton_getDefaultStyleResource_7913fa7bf97276c48422f5841d5a97c4();
    startTimeStats.stopMeasure("Lcom/facebook/share/internal/LikeButton;->getDefaultStyleResource()I");
    return styleResource;
  }
  
  /**
   * A disabled "com.facebook" makes the button measure as 0 by 0. That removes it from layout
   * space without changing its visibility; otherwise measurement is normal.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (!DexBridge.isSDKEnabled("com.facebook")) {
      setMeasuredDimension(0, 0);
      return;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
  
  /**
   * When disabled the selected flag still changes but the icon and text do not, so isSelected()
   * and the visible label can disagree.
   */
  @Override
  @Deprecated
  public void setSelected(boolean selected) {
    Logger.d("Facebook|SafeDK: Execution> Lcom/facebook/share/internal/LikeButton;->setSelected(Z)V");
    if (!DexBridge.isSDKEnabled("com.facebook")) {
      super.setSelected(selected);
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.facebook", "Lcom/facebook/share/internal/LikeButton;->setSelected(Z)V");
    safedk_LikeButton_setSelected_e7e5b6bca9fe5468644be4b210610217(selected);
    startTimeStats.stopMeasure("Lcom/facebook/share/internal/LikeButton;->setSelected(Z)V");
  }
}
