/*
 * Requests one express native ad from the ByteDance open ad SDK and reports it to a
 * CustomEventAdViewListener only after it renders. loadAdView reads the app ID and placement from
 * server extras and the accepted width and height from local extras, then initializes
 * TDADManagerHolder before creating the loader. When the ad list arrives, the first ad gets its
 * interaction listener before render() is called, so render success or failure reaches the
 * listener. onInvalidate destroys the last ad held.
 */
package com.tradplus.ads.fpangolin;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.List;
import java.util.Map;

public class TouTiaoNativeVideo extends CustomEventAdView {

    public static final String TAG = TouTiaoNativeVideo.class.getCanonicalName();
    private String mAppId;
    private String mPlacementId;
    private CustomEventAdViewListener mCEListener;
    /**
     * Width and height stay 0 when local extras are null or empty, and they are passed as-is as
     * the accepted express view size.
     */
    private int mWidth;
    private int mHeight;
    private Context mCtx;
    private TTNativeExpressAd mTtNativeExpressAd;

    @Override
    protected void loadAdView(Context context, CustomEventAdViewListener customEventAdViewListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        mCtx = context;
        mCEListener = customEventAdViewListener;
        if (serverExtras != null && serverExtras.size() > 0) {
            mAppId = serverExtras.get("appId");
            mPlacementId = serverExtras.get("placementId");
        }
        if (localExtras != null && localExtras.size() > 0) {
            // When local extras are non-empty, both size keys must hold Integer values, because
            // they are cast and unboxed directly.
            mWidth = (int) localExtras.get("com_mopub_ad_width");
            mHeight = (int) localExtras.get("com_mopub_ad_height");
        }

        // Initialization must come before TDADManagerHolder.get() creates the loader, and it also
        // receives the local extras.
        TDADManagerHolder.init(mCtx, localExtras, mAppId);
        // The ad count of 1 matches onNativeExpressAdLoad, which uses only the first element of
        // the list.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPlacementId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(mWidth, mHeight)
                .build();

        TDADManagerHolder.get().createAdNative(mCtx).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: ");
                if (mCEListener != null) {
                    // Load errors are mapped through PangleErrorUtil with NETWORK_NO_FILL as the
                    // default code.
                    TradPlusErrorCode tradPlusErrorCode = PangleErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, code, message);
                    mCEListener.onAdViewFailed(tradPlusErrorCode);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                Log.i(TAG, "onNativeExpressAdLoad: ");
                // An empty result is reported as no fill.
                if (list == null || list.size() == 0) {
                    if (mCEListener != null) {
                        mCEListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                    }
                    return;
                }

                mTtNativeExpressAd = list.get(0);
                // The listener is attached before render() so that render results are not missed.
                bindListener(mTtNativeExpressAd);
                //调用render开始渲染广告
                mTtNativeExpressAd.render();
            }
        });
    }

    /**
     * Maps the ad's interaction and render callbacks onto the CustomEventAdViewListener; a null ad
     * is ignored.
     */
    private void bindListener(TTNativeExpressAd ad) {
        Log.i(TAG, "bindListener: ");
        //绑定广告各种交互的监听
        if (ad != null) {
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                @Override
                public void onAdClicked(View view, int i) {
                    Log.i(TAG, "onAdClicked: ");
                    if (mCEListener != null) {
                        mCEListener.onAdViewClicked();
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    Log.i(TAG, "onAdShow: ");
                    if (mCEListener != null) {
                        mCEListener.onAdViewExpanded();
                    }
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    Log.i(TAG, "onRenderFail: ");
                    if (mCEListener != null) {
                        Log.i("TradPlus", "Pangle NativeVideo onRenderFail ," + "errorCode : " + code + ", errorMsg : " +message);

                        // Render failures use the same mapping and default code as load errors.
                        TradPlusErrorCode tradPlusErrorCode = PangleErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, code, message);
                        mCEListener.onAdViewFailed(tradPlusErrorCode);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    Log.i(TAG, "onRenderSuccess: ");
                    if (mCEListener != null) {
                        mCEListener.onAdViewLoaded(view);
                    }
                }
            });
        }

    }

    /**
     * The ad is destroyed, but the reference is kept until the next load replaces it.
     */
    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
        }
    }


}
