/*
 * Loads a Facebook native banner ad for the placement ID from server extras and reports the
 * outcome to a CustomEventAdViewListener. loadAdView applies the CCPA and COPPA flags from local
 * extras, initializes the SDK and starts a load. Before starting, it stores the context,
 * placement, layout name and listener in fields that the shared nativeAdListener and inflateAd
 * read later. On load, the ad is bound into an app layout found by name, or a blank View is
 * reported when no layout name was given. onInvalidate tears down the current ad.
 */
package com.tradplus.ads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.TestDeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBanner extends CustomEventAdView {
    private String TAG = "FacebookNativeBanner";
    /**
     * ID under which Facebook uses to place the ad
     */
    private String _pid;
    /**
     * Name of the app's layout resource used to render the ad; when null or empty, a blank View is
     * reported as loaded instead.
     */
    private String _layoutName;

    private CustomEventAdViewListener _customEvnetAdViewListener;
    private Context mCxt;
    private NativeBannerAd mNativeBannerAd;

    /**
     * Settings must be applied before the ad is created, so the privacy flags, SDK initialization
     * and test mode all come before the NativeBannerAd is built.
     */
    @Override
    protected void loadAdView(final Context context, CustomEventAdViewListener customEventAdViewListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        mCxt = context;
        if (serverExtras != null && serverExtras.size() > 0) {
            if (serverExtras.containsKey("placementId")) {
                _pid = serverExtras.get("placementId");
            }
        }
        if (localExtras != null && localExtras.size() > 0) {
            _layoutName = (String) localExtras.get("com_ad_layout_banner_name");
        }
        _customEvnetAdViewListener = customEventAdViewListener;

        // When present, the CCPA and COPPA values must be Booleans, because they are cast and
        // unboxed directly.
        if(localExtras != null && localExtras.size()>0){
            Log.i("FacebookNativeBanner", "suportGDPR ccpa: "+localExtras.get("CCPA")+":COPPA:"+localExtras.get("COPPA"));
            if(localExtras.containsKey("CCPA")){
                boolean isDoNotSell = (boolean) localExtras.get("CCPA");
                if (isDoNotSell){
                    // true sends the "LDU" option with the two numeric arguments as given; false
                    // passes an empty array, which clears any option set by an earlier load.
                    AdSettings.setDataProcessingOptions(new String[]{"LDU"},1,1000);
                }else{
                    AdSettings.setDataProcessingOptions(new String[]{});
                }
            }
            if(localExtras.containsKey("COPPA")){
                AdSettings.setIsChildDirected((boolean)localExtras.get("COPPA"));
            }
        }

        FacebookInitializeHelper.initialize(context);
        // Test mode follows whatever TestDeviceUtil reports for this device at each load.
        AdSettings.setTestMode(TestDeviceUtil.getInstance().isNeedTestDevice());
        // When serverExtras has no placementId, _pid stays null or keeps the value from an earlier
        // load. A previous ad is destroyed before it is replaced.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.destroy();
        }
        mNativeBannerAd = new NativeBannerAd(mCxt, _pid);
        // The load config asks the SDK to cache all media and routes every callback to the shared
        // nativeAdListener field.
        mNativeBannerAd.loadAd(mNativeBannerAd.buildLoadAdConfig()
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .withAdListener(nativeAdListener)
                        .build());
    }


    /**
     * One listener instance serves every load of this adapter, so it reads the current field
     * values rather than values captured at load time.
     */
    NativeAdListener nativeAdListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {
            Log.i(TAG, "onMediaDownloaded: ");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.i(TAG, "onError: "+adError.getErrorMessage()+":errorCode:"+adError.getErrorCode());
            if (_customEvnetAdViewListener != null) {
                // NETWORK_NO_FILL is handed to FacebookErrorUtil as the default code alongside the
                // SDK error it maps.
                TradPlusErrorCode tradPlusErrorCode = FacebookErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, adError);
                _customEvnetAdViewListener.onAdViewFailed(tradPlusErrorCode);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Log.i(TAG, "onAdLoaded: ");
            // Ignore callbacks for an ad other than the current one
            if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                return;
            }
            // With a layout name, a null from inflateAd (layout not found) becomes
            // ADAPTER_CONFIGURATION_ERROR and returns early, so onAdsSourceLoaded is not called on
            // that path.
            if (!TextUtils.isEmpty(_layoutName)) {
                LinearLayout linearLayout = inflateAd(mNativeBannerAd);
                if (_customEvnetAdViewListener != null) {
                    if (linearLayout == null) {
                        _customEvnetAdViewListener.onAdViewFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
                        return;
                    }
                    _customEvnetAdViewListener.onAdViewLoaded(linearLayout);
                }
            } else {
                if (_customEvnetAdViewListener != null) {
                    View v = new View(mCxt);
                    _customEvnetAdViewListener.onAdViewLoaded(v);
                }
            }
            // On both success paths, onAdsSourceLoaded follows onAdViewLoaded and passes the raw
            // NativeBannerAd to the listener.
            if (_customEvnetAdViewListener != null) {
                _customEvnetAdViewListener.onAdsSourceLoaded(mNativeBannerAd);
            }

        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.i(TAG, "onAdClicked: ");
            if (_customEvnetAdViewListener != null) {
                _customEvnetAdViewListener.onAdViewClicked();
            }
        }

        // The SDK's impression event is reported to the listener as onAdViewExpanded.
        @Override
        public void onLoggingImpression(Ad ad) {
            Log.i(TAG, "onLoggingImpression: ");

            if (_customEvnetAdViewListener != null) {
                _customEvnetAdViewListener.onAdViewExpanded();
            }


        }
    };


    /**
     * Builds the ad view from the layout named by _layoutName. The layout root must be a
     * LinearLayout containing views with the ids native_ad_title, native_ad_social_context and
     * native_ad_sponsored_label (TextViews), native_ad_call_to_action (Button), native_icon_view
     * (MediaView) and ad_choices_container (FrameLayout). Ids are looked up by name at run time,
     * so a missing one reaches findViewById as 0.
     */
    private LinearLayout inflateAd(NativeBannerAd nativeBannerAd) {

        Log.d(TAG, "inflateAd nativeBannerAd: " + nativeBannerAd.getAdvertiserName() + ":title:" + nativeBannerAd.getAdSocialContext() + "::" + nativeBannerAd.getAdCallToAction() + ";;;;" + nativeBannerAd.getSponsoredTranslation());
        // Detaches any views registered earlier for this ad before new ones are registered below.
        nativeBannerAd.unregisterView();

        Log.i(TAG, "inflateAd _layoutName: " + _layoutName);
        // getIdentifier returns 0 for an unknown name, which gives null here.
        int layoutId = mCxt.getResources().getIdentifier(_layoutName, "layout", mCxt.getPackageName());
        if (layoutId == 0) {
            return null;
        }

        // The layout is inflated without a parent, so its root has no layout params; width
        // MATCH_PARENT and height WRAP_CONTENT are set explicitly.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(mCxt).inflate(layoutId, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(layoutParams);

        int nativeAdTitleId = mCxt.getResources().getIdentifier("native_ad_title", "id", mCxt.getPackageName());
        int socialContextId = mCxt.getResources().getIdentifier("native_ad_social_context", "id", mCxt.getPackageName());
        int nativeAdSponsoredLabelId = mCxt.getResources().getIdentifier("native_ad_sponsored_label", "id", mCxt.getPackageName());
        int callToActionId = mCxt.getResources().getIdentifier("native_ad_call_to_action", "id", mCxt.getPackageName());
        TextView nativeAdTitle = (TextView) adView.findViewById(nativeAdTitleId);
        TextView adSocialContext = (TextView) adView.findViewById(socialContextId);
        TextView nativeAdSponsoredLabel = (TextView) adView.findViewById(nativeAdSponsoredLabelId);
        Button nativeAdCallToAction = (Button) adView.findViewById(callToActionId);


        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        Log.i(TAG, "inflateAd nativeAdTitle: " + nativeAdTitle.getText().toString());
        adSocialContext.setText(nativeBannerAd.getAdSocialContext());

        int nativeIconId = mCxt.getResources().getIdentifier("native_icon_view", "id", mCxt.getPackageName());
        int imageViewIconId = mCxt.getResources().getIdentifier("image_view_icon_view", "id", mCxt.getPackageName());
        int adChoicesContainerId = mCxt.getResources().getIdentifier("ad_choices_container", "id", mCxt.getPackageName());
        MediaView nativeIcon = adView.findViewById(nativeIconId);
        ImageView imageView = adView.findViewById(imageViewIconId);

        FrameLayout leftContainer = adView.findViewById(adChoicesContainerId);
        // The AdOptionsView is built from the mNativeBannerAd field; onAdLoaded passes that same
        // object in as nativeBannerAd.
        AdOptionsView adOptionsView = new AdOptionsView(mCxt, mNativeBannerAd, null, AdOptionsView.Orientation.HORIZONTAL, 20);
        // The container is cleared first so the inflated layout's own children do not sit beside
        // the options view.
        leftContainer.removeAllViews();
        leftContainer.addView(adOptionsView);


        nativeAdSponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button are clickable; nativeIcon is registered
        // separately as the icon view.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Register the Title and CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(
                adView,
                nativeIcon,
                clickableViews);
        return adView;
    }

    /**
     * Unregisters the views and destroys the ad; any later onAdLoaded for it fails the identity check
     * and is ignored.
     */
    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        if (mNativeBannerAd != null) {
            // The views are unregistered before the ad is destroyed, and the field is cleared so
            // the next load starts from null.
            mNativeBannerAd.unregisterView();
            mNativeBannerAd.destroy();
            mNativeBannerAd = null;
        }
    }

}
