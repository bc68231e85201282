/*
 * Adapts a MoPubNative view to TradPlus's CustomEventAdView contract. loadAdView checks the server
 * and local extras, inflates the layout named in the local extras, and initializes the MoPub SDK
 * (after applying consent) the first time an ad unit id is seen. It then hands the layout's
 * subviews to MoPubNative as slots for title, body, call to action, icon, media, label and logo,
 * and calls loadAd. MoPubNative reports back through the NativeAdListener callbacks, which forward
 * to the listener stored in loadAdView. onInvalidate detaches and destroys that view.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.tradplus.ads.common.util.Views;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.util.Map;

class MoPubTwitterNativeAdvanced extends CustomEventAdView
        implements MoPubNative.NativeAdListener {

    //ad data
    private int mAdWidth;
    private int mAdHeight;

    /**
     * Name of a layout resource resolved at runtime in the app's package; its root must be a
     * RelativeLayout because of the cast in loadAdView.
     */
    private String mAdLayoutName;
    private RelativeLayout mNativeAdView;
    private MoPubNative mMoPubNative;
    private String mParams;
    private String mAdUnitId;
    /**
     * Screen density used to turn dp margins into pixels, e.g. density 2.0 makes the 10dp label
     * margin 20px.
     */
    private float density;

    //listener
    private CustomEventAdViewListener mNativeListener;
    /**
     * Wall-clock millis taken when a load passes validation of both extras maps.
     */
    private long mAdLoadTimeStamp;

    @Override
    protected void loadAdView(Context context,
                              CustomEventAdViewListener customEventAdViewListener, Map<String, Object> localExtras,
                              Map<String, String> serverExtras) {

        // Stored before validation so every failure branch below can report through it.
        mNativeListener = customEventAdViewListener;
        if (extrasAreValid(serverExtras)) {
            String placementId = serverExtras.get("placementId");
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context
                    .getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            density = context.getResources().getDisplayMetrics().density;

            if (localExtrasAreValid(localExtras)) {
                // The (int) casts unbox values that localExtrasAreValid has already checked are
                // Integers, so a missing or wrongly typed size fails that check instead of
                // throwing here.
                mAdWidth = (int) localExtras.get("com_mopub_ad_width");
                mAdHeight = (int) localExtras.get("com_mopub_ad_height");
                // This id drives SDK initialization and the init registry, while placementId from
                // the server extras is the ad unit MoPubNative actually requests.
                mAdUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
                mAdLayoutName = (String) localExtras.get("com_mopub_ad_layout_name");
                mParams = serverExtras.toString();
                mAdLoadTimeStamp = System.currentTimeMillis();
                // A null or empty layout name skips loading and reports
                // ADAPTER_CONFIGURATION_ERROR in the else branch below.
                if (mAdLayoutName != null && mAdLayoutName.length() > 0) {
                    //get layout
                    int resId = context.getResources().getIdentifier(mAdLayoutName, "layout", context.getPackageName());
                    // getIdentifier returns 0 for a layout that the app does not have.
                    if (resId == 0) {
                        mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        return;
                    }
                    // Inflated with no parent, so the root keeps its own attributes and is
                    // attached later through setNativeAdView.
                    mNativeAdView =  (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(resId, null);

                    // AppKeyManager records which ad unit ids are already initialized for
                    // NATIVEADVANCED, so consent and initializeSdk run only on the first load for
                    // an id.
                    if(!AppKeyManager.getInstance().isInited(mAdUnitId,
                            AppKeyManager.AdType.NATIVEADVANCED)){

                        suportGDPR(context, localExtras);
                        // No init listener is passed, so the load below starts at once without
                        // waiting for initialization to finish.
                        com.mopub.common.MoPub.initializeSdk(context, (new SdkConfiguration.Builder(mAdUnitId)).build(), null);

                        // Empty ids are never recorded, so for them initialization repeats on
                        // every load.
                        if (!TextUtils.isEmpty(mAdUnitId)) {
                            AppKeyManager.getInstance().addAppKey(mAdUnitId,
                                    AppKeyManager.AdType.NATIVEADVANCED);
                        }
                    }
                    mMoPubNative = new MoPubNative(context);
                    mMoPubNative.setAdUnitId(placementId);
                    mMoPubNative.setAdSize(mAdWidth, mAdHeight);
                    mMoPubNative.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    mMoPubNative.setNativeAdListener(this);

                    // Each slot view is found by resource name in the host app's package, so the
                    // host layout must declare these ids.
                    int adTitleId = context.getResources().getIdentifier("native_title", "id", context.getPackageName());
                    mMoPubNative.setNativeAdTitle((TextView) mNativeAdView.findViewById(adTitleId));

                    int adTextId = context.getResources().getIdentifier("native_text", "id", context.getPackageName());
                    mMoPubNative.setNativeAdBody((TextView) mNativeAdView.findViewById(adTextId));

                    int adCtaBtnId = context.getResources().getIdentifier("native_cta_btn", "id", context.getPackageName());
                    mMoPubNative.setNativeAdCallToActionBtn((Button) mNativeAdView.findViewById(adCtaBtnId));

                    int adCtaTextId = context.getResources().getIdentifier("native_cta_text", "id", context.getPackageName());
                    mMoPubNative.setNativeAdCallToActionText((TextView) mNativeAdView.findViewById(adCtaTextId));

                    int iconId = context.getResources().getIdentifier("native_icon_image", "id", context.getPackageName());
                    mMoPubNative.setNativeAdIcon((ImageView) mNativeAdView.findViewById(iconId));

                    int mainImageId = context.getResources().getIdentifier("native_main_image", "id", context.getPackageName());
                    // The media slot is a RelativeLayout container; a new ImageView stretched with
                    // FIT_XY is added inside it to fill it and given to MoPubNative as the media
                    // view.
                    RelativeLayout mainImageLayout = (RelativeLayout) mNativeAdView.findViewById(mainImageId);
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mainImageLayout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mMoPubNative.setNativeAdMedia(imageView);

                    // The label image is pinned top-left with a 10dp left margin. Because it is
                    // added after inflation, it draws above the layout's own children.
                    ImageView imageView_label = new ImageView(context);
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlp.setMargins((int)(10 * density), 0, 0, 0);
                    mNativeAdView.addView(imageView_label,rlp);
                    mMoPubNative.setNativeAdLabel(imageView_label);

                    // The logo image mirrors the label: pinned top-right with an 8dp right margin.
                    ImageView imageView_logo = new ImageView(context);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rl.setMargins(0, 0, (int)(8 * density), 0);
                    mNativeAdView.addView(imageView_logo,rl);
                    mMoPubNative.setNativeAdLogo(imageView_logo);

                    // Set after every slot is registered and before loadAd.
                    mMoPubNative.setNativeAdView(mNativeAdView);
                    try {
                    mMoPubNative.loadAd();
                    }catch (NoClassDefFoundError e){
                        mNativeListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                    }
                } else {
                    mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            } else {
                mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            mNativeListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }

    }

    /**
     * Acts only when both gdpr_consent and isue are present. Consent comes from gdpr_consent
     * alone; isue is only logged.
     */
    private void suportGDPR(Context context, Map<String, Object> localExtras) {
        if (localExtras != null && localExtras.size() > 0 &&
                localExtras.containsKey("gdpr_consent") &&
                localExtras.containsKey("isue")){
            boolean iConsent = false;
            // 0 means consent granted, any other value revokes it
            if ((int)localExtras.get("gdpr_consent") == 0){
                iConsent = true;
            }else{
                iConsent = false;
            }
            Log.i("gdpr", "suportGDPR: "+iConsent+":isUe:"+(boolean)localExtras.get("isue"));
            final PersonalInfoManager manager =
                    com.mopub.common.MoPub.getPersonalInformationManager();
            // If the SDK gives no PersonalInfoManager, the consent value is dropped silently.
            if (manager != null){
                if (iConsent){
                    manager.grantConsent();
                }else{
                    manager.revokeConsent();
                }
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Removing the view from its parent before destroy keeps it off screen once it has been
        // torn down.
        if (mMoPubNative != null) {
            Views.removeFromParent(mMoPubNative);
            mMoPubNative.destroy();
        }
    }

    private boolean extrasAreValid(Map<String, String> extras) {
        // Checks only that the key exists, so a present but null placementId passes.
        return extras.containsKey("placementId");
    }

    @Override
    public void onNativeLoaded(MoPubNative nativeAd) {
        if (mNativeListener != null) {
            // Reports the stored mMoPubNative field rather than the callback argument.
            mNativeListener.onAdViewLoaded(mMoPubNative);
        }
    }

    @Override
    public void onNativeFailed(MoPubNative mpn, TradPlusErrorCode errorCode) {
        if (mNativeListener != null) {
            // MoPub's errorCode is discarded; every failure reaches TradPlus as NETWORK_NO_FILL.
            mNativeListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onNativeClicked(MoPubNative mpn) {
        if (mNativeListener != null) {
            mNativeListener.onAdViewClicked();
        }
    }

    @Override
    public void onNativeExpanded(MoPubNative mpn) {
        if (mNativeListener != null) {
            mNativeListener.onAdViewExpanded();
        }
    }

    @Override
    public void onNativeCollapsed(MoPubNative mpn) {
    }

    private boolean localExtrasAreValid(Map<String, Object> localExtras) {
        // instanceof is false for null, so a missing width or height fails. The ad unit id and
        // layout name are not checked here.
        return localExtras.get("com_mopub_ad_width") instanceof Integer
                && localExtras.get("com_mopub_ad_height") instanceof Integer;
    }
}
