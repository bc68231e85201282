/*
 * Connects to Google Play Billing, loads the product details named in two string-array resources,
 * starts purchases and completes paid ones, reporting each result to the game script. init opens
 * the connection and, once setup succeeds, fills mSkuDetails. Purchases started by buyProduct or
 * buySubscribeProduct come back in onPurchasesUpdated. That path and listenTransactionCompleted
 * both hand each purchase to handlePurchase, which consumes or acknowledges it and then calls
 * onDelivered. The script gets onTransactionCompleted with true only after that step succeeds, and
 * with false plus a response code otherwise.
 */
package com.eldavo.thirdplatform;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.riceball.gpdungeonbrave.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sells the products listed in res/values through Google Play Billing. In-app products are
 * consumed once delivered and subscriptions acknowledged; each outcome reaches the script as
 * onTransactionCompleted or onRestoreCompleted.
 */
public class ThirdPlatformPurchase implements PurchasesUpdatedListener {
    private final static String TAG = "ThirdPlatformPurchase";
    private ThirdPlatform mThirdPlatform;
    private BillingClient mBillingClient;
    /**
     * Product details keyed by product id, filled by both the in-app and the subscription query.
     * launchBillingFlow, getProductPriceText and onPurchasesUpdated look products up here.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    /**
     * One answer for the in-app products and one for the subscriptions.
     */
    private int mSkuDetailsAnswers = 0;
    /**
     * The product whose purchase flow was started last, named when that flow fails.
     */
    private String mBuyingProductId;

    public void init(ThirdPlatform thirdPlatform) {
        mThirdPlatform = thirdPlatform;
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        // enablePendingPurchases lets purchases in the PENDING state be returned; handlePurchase
        // skips them until they are paid.
        mBillingClient = BillingClient.newBuilder(mThirdPlatform.mActivity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished:" + billingResult.getResponseCode());
                // The product queries run only after a successful setup. Otherwise
                // mSkuDetailsAnswers stays 0 and isProductReady stays false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(BillingClient.SkuType.INAPP, R.array.inapp_product_ids);
                    querySkuDetails(BillingClient.SkuType.SUBS, R.array.subs_product_ids);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "onBillingServiceDisconnected");
            }
        });

        Log.i(TAG, "ThirdPlatformPurchase init");
    }

    private void querySkuDetails(String skuType, int productIds) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(mThirdPlatform.mActivity.getResources().getStringArray(productIds)))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The list can be null when the query fails, and then nothing is added.
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        mSkuDetails.put(skuDetails.getSku(), skuDetails);
                    }
                }
                // The count grows on every answer, failed or not. Ready therefore means both
                // queries answered, not that every product was found.
                mSkuDetailsAnswers += 1;
            }
        });
    }

    public boolean isProductReady() {
        return mSkuDetailsAnswers == 2;
    }

    /**
     * "" for a product whose details are unknown.
     */
    public String getProductPriceText(String productId) {
        SkuDetails skuDetails = mSkuDetails.get(productId);
        // getPrice is the price as formatted by Play, with the currency included.
        return skuDetails == null ? "" : skuDetails.getPrice();
    }

    public void buyProduct(String productId) {
        launchBillingFlow(productId);
    }

    public void buySubscribeProduct(String productId) {
        // Both buy methods share one path; whether a product is in-app or a subscription comes
        // from its SkuDetails.
        launchBillingFlow(productId);
    }

    /**
     * The flow is started on the UI thread. Its answer comes back in onPurchasesUpdated.
     */
    private void launchBillingFlow(final String productId) {
        final SkuDetails skuDetails = mSkuDetails.get(productId);
        // A product with no loaded details fails at once with ITEM_UNAVAILABLE, and no purchase
        // screen is shown.
        if (skuDetails == null) {
            onTransactionFailed(productId, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        // Set before the flow starts, so an error later reported in onPurchasesUpdated, such as a
        // user cancel, can name the product.
        mBuyingProductId = productId;
        mThirdPlatform.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult billingResult = mBillingClient.launchBillingFlow(mThirdPlatform.mActivity, params);
                // A flow that fails to launch is reported here; a launched one reports through
                // onPurchasesUpdated.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onTransactionFailed(productId, billingResult.getResponseCode());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code, a user cancel included, or a null list is reported as a failure of the
        // product started last.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            onTransactionFailed(mBuyingProductId, billingResult.getResponseCode());
            return;
        }
        for (Purchase purchase : purchases) {
            // The type comes from the purchase's first product id. An id without loaded details is
            // treated as in-app and consumed.
            SkuDetails skuDetails = mSkuDetails.get(purchase.getSkus().get(0));
            handlePurchase(purchase, skuDetails == null ? BillingClient.SkuType.INAPP : skuDetails.getType());
        }
    }

    /**
     * Purchases paid earlier but not yet delivered, such as those of an interrupted run, are
     * completed now.
     */
    public void listenTransactionCompleted() {
        // Two queries run, one per type, and each purchase is handled with the type of the query
        // that returned it.
        for (final String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, skuType);
                    }
                }
            });
        }
    }

    /**
     * In-app products are consumed once delivered, so what the user keeps owning is the
     * subscriptions.
     */
    public void restoreCompletedTransactions() {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // On failure the id list stays empty. Example: owned subscriptions a and b emit
                // onRestoreCompleted with true and ["a","b"], while a failed query emits false and
                // [].
                boolean succ = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                List<String> productIds = new ArrayList<>();
                if (succ) {
                    for (Purchase purchase : purchases) {
                        productIds.addAll(purchase.getSkus());
                    }
                }
                mThirdPlatform.safeRunScript("cc.director.emit('onRestoreCompleted', " + succ + ", " + new JSONArray(productIds) + ");");
            }
        });
    }

    /**
     * A pending purchase is completed once it is paid. A paid one is consumed (in-app) or
     * acknowledged (subscription) before the script hears of it.
     */
    private void handlePurchase(Purchase purchase, String skuType) {
        // A PENDING purchase returns with no report. Once its state is PURCHASED, a later pass
        // through onPurchasesUpdated or listenTransactionCompleted can handle it.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Only the purchase's first product id is used, in the reports and in the type lookup.
        final String productId = purchase.getSkus().get(0);
        if (BillingClient.SkuType.SUBS.equals(skuType)) {
            // An acknowledged subscription was already delivered, so listenTransactionCompleted
            // does not report it again.
            if (purchase.isAcknowledged()) {
                return;
            }
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    onDelivered(productId, billingResult);
                }
            });
        } else {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    onDelivered(productId, billingResult);
                }
            });
        }
    }

    private void onDelivered(String productId, BillingResult billingResult) {
        // Success is reported only when the consume or acknowledge call returned OK. Otherwise the
        // purchase is reported as failed with that call's code.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mThirdPlatform.safeRunScript("cc.director.emit('onTransactionCompleted', true, " + JSONObject.quote(productId) + ");");
        } else {
            onTransactionFailed(productId, billingResult.getResponseCode());
        }
    }

    private void onTransactionFailed(String productId, int responseCode) {
        Log.w(TAG, "transaction failed:" + productId + " responseCode:" + responseCode);
        // The script receives false, the quoted product id and the numeric Billing response code.
        mThirdPlatform.safeRunScript("cc.director.emit('onTransactionCompleted', false, " + JSONObject.quote(productId) + ", " + responseCode + ");");
    }
}
