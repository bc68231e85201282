/*
 * Adapts the Mintegral interstitial SDK to the TradPlus custom-event interstitial contract.
 * loadInterstitial reads ids from serverExtras and initializes the SDK once per appId and appKey
 * pair. It then registers a connectivity receiver, routes the caller's listener through the
 * per-placement callback router, and builds a handler whose SDK callbacks forward to that listener
 * before starting a preload. showInterstitial uses the handler without a null check, so
 * loadInterstitial must run first. onInvalidate unregisters the receiver and detaches the SDK
 * callback listener.
 */
package com.tradplus.ads.mintegral;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.videocommon.download.NetStateOnReceive;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;

import java.util.HashMap;
import java.util.Map;

public class MIntegralStaticInterstitial extends CustomEventInterstitial {
    private static final String TAG = "MIntegralInVideo";

    private NetStateOnReceive mNetStateOnReceive;
    private MTGInterstitialHandler mInterstitialHandler;
    private CustomEventInterstitial.CustomEventInterstitialListener mCEIListener;
    private Context mCxt;
    private String mAppId;
    private String mAppKey;
    private String mPlacementId;
    private String mUnitId;

    @Override
    protected void loadInterstitial(Context context,
                                    final CustomEventInterstitialListener customEventListener,
                                    Map<String, Object> localExtras,
                                    final Map<String, String> serverExtras) {
        // The context is kept so onInvalidate can unregister the receiver from the same context it
        // was registered on.
        mCxt = context;
        // # 初始化SDK
        initSDK(context, serverExtras, localExtras);

        // The receiver is registered at most once per instance, even if loadInterstitial is called
        // again.
        if (mNetStateOnReceive == null) {
            mNetStateOnReceive = new NetStateOnReceive();
            final IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mNetStateOnReceive, mFilter);
        }

        MIntegralInterstitialCallbackRouter router = MIntegralInterstitialCallbackRouter.getInstance();
        // Callbacks use whatever listener the router returns for this placement key, not the
        // argument directly, so mPlacementId must already be set by initSDK.
        router.addListener(mPlacementId, customEventListener);
        mCEIListener = router.getListener(mPlacementId);
        // # 初始化 mInterstitialHandler
        initHandler(context);
        // # mInterstitialHandler 加载广告
        if (mInterstitialHandler != null) {
            mInterstitialHandler.preload();
        }


    }

    /**
     * 设置 GDPR 状态
     *
     * @param context
     * @param serverExtras
     */
    private void suportGDPR(MIntegralSDK integralSDK, Context context, Map<String, Object> serverExtras) {

        // Both keys must be present, and gdpr_consent must hold an Integer and isue a Boolean,
        // because each value is unboxed by a cast.
        if (serverExtras != null && serverExtras.size() > 0 && serverExtras.containsKey("gdpr_consent") && serverExtras.containsKey("isue")) {
            boolean authority = false;
            int gdpr_consent = (int) serverExtras.get("gdpr_consent");
            // A consent value of 0 becomes isUe 1 for authority_all_info; any other value, such as
            // 1, becomes 0. The isue value only appears in the log.
            if (gdpr_consent == 0) {
                authority = true;
            }
            int isUe = authority == true ? 1 : 0;
            Log.i("gdpr", "suportGDPR: " + authority + ":isUe:" + (boolean) serverExtras.get("isue"));
            integralSDK.setUserPrivateInfoType(context, "authority_all_info", isUe);

        }

    }

    private void initHandler(Context context) { // 初始化 Handler，传入参数
        HashMap<String, Object> map = new HashMap<>();
        // The handler is keyed by both the placement id and the unit id read from serverExtras.
        map.put(MIntegralConstans.PLACEMENT_ID, mPlacementId);
        map.put("unit_id", mUnitId);
        mInterstitialHandler = new MTGInterstitialHandler(context, map);
        // # 设置回调监听
        mInterstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialShowSuccess() {
                Log.e(TAG, "onInterstitialShowSuccess");

                if (mCEIListener != null) {
                    mCEIListener.onInterstitialShown();
                }

            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                Log.e(TAG, "onInterstitialShowFail errorMsg:" + errorMsg);

                if (mCEIListener != null) {
                    // Show failures and load failures both report NETWORK_NO_FILL, carrying the
                    // SDK's message text.
                    TradPlusErrorCode errorCode = TradPlusErrorCode.NETWORK_NO_FILL;
                    errorCode.setErrormessage(errorMsg);
                    mCEIListener.onInterstitialFailed(errorCode);
                }

            }

            @Override
            public void onInterstitialLoadSuccess() {
                Log.e(TAG, "onInterstitialLoadSuccess");
                if (mCEIListener != null) {
                    mCEIListener.onInterstitialLoaded();
                }
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                Log.e(TAG, "onInterstitialLoadFail errorMsg:" + errorMsg);
                if (mCEIListener != null) {
                    TradPlusErrorCode errorCode = TradPlusErrorCode.NETWORK_NO_FILL;
                    errorCode.setErrormessage(errorMsg);
                    mCEIListener.onInterstitialFailed(errorCode);
                }
            }

            @Override
            public void onInterstitialClosed() {
                Log.e(TAG, "onInterstitialClosed");
                if (mCEIListener != null) {
                    // The SDK close event is reported to TradPlus as a dismissal.
                    mCEIListener.onInterstitialDismissed();
                }
            }

            @Override
            public void onInterstitialAdClick() {
                Log.e(TAG, "onInterstitialAdClick");
                if (mCEIListener != null) {
                    mCEIListener.onInterstitialClicked();
                }
            }
        });

    }

    private void initSDK(Context context, Map<String, String> serverExtras, Map<String, Object> localExtras) { // 初始化 SDK 传入信息：AppId，AppKey
        // With null or empty serverExtras, no ids are read, so the placement and unit ids stay as
        // they were and the SDK is not initialized.
        if (serverExtras != null && serverExtras.size() > 0) {
            mAppKey = serverExtras.get("AppKey");
            mAppId = serverExtras.get("appId");
            mPlacementId = serverExtras.get("placementId");
            mUnitId = serverExtras.get("unitId");

            if (!TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mAppKey)) {
                // The init key is the plain concatenation of the two strings, so appId "a1" with
                // appKey "b" and appId "a" with appKey "1b" share the same key. Once a key is
                // recorded, later loads skip init and therefore also skip the GDPR setting.
                if (!AppKeyManager.getInstance().isInited(mAppId + mAppKey, AppKeyManager.AdType.INTERSTITIAL)) {
                    MIntegralSDK mcSDK = MIntegralSDKFactory.getMIntegralSDK();
                    // The GDPR choice is applied before init, and it uses localExtras rather than
                    // serverExtras.
                    suportGDPR(mcSDK, context, localExtras);
                    Map<String, String> map = mcSDK.getMTGConfigurationMap(mAppId, mAppKey);
                    mcSDK.init(map, context);
                    AppKeyManager.getInstance().addAppKey(mAppId + mAppKey, AppKeyManager.AdType.INTERSTITIAL);
                }
            }
        }
    }

    @Override
    protected void showInterstitial() {
        // This throws if called before loadInterstitial has created the handler.
        mInterstitialHandler.show();
    }

    @Override
    protected void onInvalidate() {
        // The catch covers unregisterReceiver failing, for example when the receiver is no longer
        // registered with that context.
        try {
            if (mNetStateOnReceive != null) {
                mCxt.unregisterReceiver(mNetStateOnReceive);
            }

            if (mInterstitialHandler != null)
                mInterstitialHandler.setInterstitialListener(null);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isReadyInterstitial() {
        // This reports ready regardless of whether the preload has finished.
        return true;
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle hooks are supplied for this adapter.
        return null;
    }
}
