/*
 * Adapts MoPub's nativeads.MoPubNative request to TradPlus's CustomEventNative contract. Each
 * loadNativeAd call creates a fresh MopubNativeAd. Its first load for a placement id applies
 * consent and initializes the MoPub SDK, then starts the request from the init callback. startLoad
 * registers static and video renderers bound to app layouts by resource name, copies the loaded
 * asset fields into the MopubNativeAd, and reports it as loaded. prepare later makes the rendered
 * view open the click destination and report the click.
 */
package com.tradplus.ads.mopub;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.VideoNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.tradplus.ads.nativeads.CustomEventNative;
import com.tradplus.ads.nativeads.NativeClickHandler;
import com.tradplus.ads.nativeads.StaticNativeAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public class MopubListNative extends CustomEventNative {

    private WeakReference<Context> mContextWeakReference;

    @Override
    protected void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        // A new ad object per request keeps each load's listener and asset fields separate from
        // other loads.
        new MopubNativeAd().loadAd(context, customEventNativeListener, localExtras, serverExtras);
    }

    /**
     * Acts as both the loader and the TradPlus StaticNativeAd that carries the copied assets.
     */
    static class MopubNativeAd extends StaticNativeAd {

        private CustomEventNativeListener mCustomEventNativeListener;
        private WeakReference<Context> mContextWeakReference;
        private com.mopub.nativeads.MoPubNative mMoPubNative;

        public void loadAd(Context context, CustomEventNativeListener customEventNativeListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
            mCustomEventNativeListener = customEventNativeListener;
            // Held weakly so the ad object does not keep the context alive; the click handler in
            // prepare checks for its loss.
            mContextWeakReference = new WeakReference<>(context);

            if (extrasAreValid(serverExtras)) {
                String placementId = serverExtras.get("placementId");
                // The registry is keyed by placementId here, under AdType.NATIVE.
                if(!AppKeyManager.getInstance().isInited(placementId, AppKeyManager.AdType.NATIVE)){
                    suportGDPR(context, localExtras);
                    SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(placementId).build();
                    // startLoad runs only inside onInitializationFinished, so a first-time request
                    // waits for the SDK. The placement is recorded only after initialization
                    // finishes.
                    com.mopub.common.MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            if (!TextUtils.isEmpty(placementId)) {
                                AppKeyManager.getInstance().addAppKey(placementId,
                                        AppKeyManager.AdType.NATIVE);
                            }
                            startLoad(context, placementId);
                        }
                    });
                }else{
                    // Placement ids already recorded skip initialization and request at once.
                    startLoad(context, placementId);
                }
            } else {
                mCustomEventNativeListener.onNativeAdFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        }

        private void startLoad(Context context, String placementId){

            mMoPubNative = new com.mopub.nativeads.MoPubNative(context, placementId, new com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(NativeAd nativeAd) {
                    // The static and video checks are independent. If the ad matches neither, no
                    // asset fields are set but onNativeAdLoaded is still called.
                    if (nativeAd.getBaseNativeAd() instanceof com.mopub.nativeads.StaticNativeAd) {
                        com.mopub.nativeads.StaticNativeAd mStaticNativeAd = (com.mopub.nativeads.StaticNativeAd) nativeAd.getBaseNativeAd();
                        setTitle(mStaticNativeAd.getTitle());
                        setIconImageUrl(mStaticNativeAd.getIconImageUrl());
                        setMainImageUrl(mStaticNativeAd.getMainImageUrl());
                        // A null star rating is stored as 0.
                        setStarRating(mStaticNativeAd.getStarRating() == null ? 0 : mStaticNativeAd.getStarRating());
                        setCallToAction(mStaticNativeAd.getCallToAction());
                        setText(mStaticNativeAd.getText());
                        setPrivacyInformationIconImageUrl(mStaticNativeAd.getPrivacyInformationIconImageUrl());
                        setClickDestinationUrl(mStaticNativeAd.getClickDestinationUrl());
                    }

                    // The video branch sets no star rating.
                    if (nativeAd.getBaseNativeAd() instanceof VideoNativeAd) {
                        VideoNativeAd mVideoNativeAd = (VideoNativeAd) nativeAd.getBaseNativeAd();
                        setTitle(mVideoNativeAd.getTitle());
                        setText(mVideoNativeAd.getText());
                        setIconImageUrl(mVideoNativeAd.getIconImageUrl());
                        setMainImageUrl(mVideoNativeAd.getMainImageUrl());
                        setCallToAction(mVideoNativeAd.getCallToAction());
                        setPrivacyInformationIconImageUrl(mVideoNativeAd.getPrivacyInformationIconImageUrl());
                        setClickDestinationUrl(mVideoNativeAd.getClickDestinationUrl());
                    }

                    if (mCustomEventNativeListener != null) {
                        // MopubNativeAd.this is reported because it now holds the copied assets.
                        mCustomEventNativeListener.onNativeAdLoaded(MopubNativeAd.this);
                    }
                }

                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    // NETWORK_NO_FILL is passed to MopubErrorUtil together with MoPub's own code
                    // to build the reported error.
                    mCustomEventNativeListener.onNativeAdFailed(MopubErrorUtil.getTradPlusNativeErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, nativeErrorCode));
                }
            });

            // Both layouts are looked up by name in the app's package; getIdentifier gives 0 for
            // any that are missing.
            final int mopub_native_ad_list_item = context.getResources().getIdentifier("mopub_native_ad_list_item", "layout", context.getPackageName());
            final int mopub_video_ad_list_item = context.getResources().getIdentifier("mopub_video_ad_list_item", "layout", context.getPackageName());

            // The static binder uses mopub_native_main_image for the main image, while the video
            // binder uses native_media_layout for its media.
            final MoPubStaticNativeAdRenderer staticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                    new ViewBinder.Builder(mopub_native_ad_list_item)
                            .titleId(returnLayoutID(context, "native_title"))
                            .textId(returnLayoutID(context, "native_text"))
                            .mainImageId(returnLayoutID(context, "mopub_native_main_image"))
                            .iconImageId(returnLayoutID(context, "native_icon_image"))
                            .callToActionId(returnLayoutID(context, "native_cta"))
                            .privacyInformationIconImageId(returnLayoutID(context, "native_privacy_information_icon_image"))
                            .build());

            // Setup for video ads.
            final MoPubVideoNativeAdRenderer videoNativeAdRenderer = new MoPubVideoNativeAdRenderer(
                    new MediaViewBinder.Builder(mopub_video_ad_list_item)
                            .titleId(returnLayoutID(context, "native_title"))
                            .textId(returnLayoutID(context, "native_text"))
                            .mediaLayoutId(returnLayoutID(context, "native_media_layout"))
                            .iconImageId(returnLayoutID(context, "native_icon_image"))
                            .callToActionId(returnLayoutID(context, "native_cta"))
                            .privacyInformationIconImageId(returnLayoutID(context, "native_privacy_information_icon_image"))
                            .build());

            // Both renderers must be registered before makeRequest so that a static or a video ad
            // can be rendered.
            mMoPubNative.registerAdRenderer(staticNativeAdRenderer);
            mMoPubNative.registerAdRenderer(videoNativeAdRenderer);

            mMoPubNative.makeRequest();
        }

        @Override
        public void prepare(View view) {
            // Replaces any click listener already on the view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the context has been collected, the click opens nothing and is not
                    // reported.
                    Context _Context = mContextWeakReference.get();
                    if (_Context == null) return;
                    NativeClickHandler nativeClickHandler = new NativeClickHandler(_Context);
                    nativeClickHandler.openClickDestinationUrl(getClickDestinationUrl(), view);

                    if (mCustomEventNativeListener != null) {
                        // "MoPub" is passed to the listener to name the source of the click.
                        mCustomEventNativeListener.onNativeAdClicked("MoPub");
                    }
                }
            });
        }

        @Override
        public void clear(View view) {
        }

        @Override
        public void destroy() {
        }
    }

    private static int returnLayoutID(Context context, String layoutName) {
        // Resolves a view id (resource type "id") by name in the app's package; getIdentifier
        // gives 0 when the name is not found.
        return context.getResources().getIdentifier(layoutName, "id", context.getPackageName());
    }

    private static boolean extrasAreValid(Map<String, String> serverExtras) {
        // Checks only that the key exists; the value itself may be null.
        return serverExtras.containsKey("placementId");
    }

    /**
     * Acts only when both gdpr_consent and isue are present; a gdpr_consent of 0 grants consent,
     * any other value revokes it, and isue is only logged.
     */
    private static void suportGDPR(Context context, Map<String, Object> localExtras) {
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
            if (manager != null){
                if (iConsent){
                    manager.grantConsent();
                }else{
                    manager.revokeConsent();
                }
            }
        }
    }
}
