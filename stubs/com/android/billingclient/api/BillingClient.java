/*
 * The store, the owned purchases and the paid switch are static, so every client shares them and
 * they last for the whole process; nothing here clears the store.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing's client (billing service, v4 shape). Its store is empty and
 * every purchase flow ends unpaid (cancelled by the user). Only a test's own calls change that:
 * {@link #putProduct} puts a product in the store and {@link #answerPaid} makes the flows end paid.
 * The user owns what was answered paid, until it is consumed. Answers come on the main thread.
 */
public class BillingClient {
    private static final Map<String, SkuDetails> sStore = new LinkedHashMap<>();
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static boolean sPaid = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    public static void putProduct(String sku, String type, String price) {
        sStore.put(sku, new SkuDetails(sku, type, price));
    }

    public static void answerPaid(boolean paid) {
        sPaid = paid;
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener or without enablePendingPurchases, where Play Billing's
         * builder throws.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    private void answer(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, which Play Billing can do.
     */
    public void startConnection(final BillingClientStateListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.mSkus) {
            SkuDetails skuDetails = sStore.get(sku);
            if (skuDetails != null && skuDetails.getType().equals(params.mType)) {
                found.add(skuDetails);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails skuDetails = params.mSkuDetails;
        answer(new Runnable() {
            @Override
            public void run() {
                if (!sPaid) {
                    mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                Purchase purchase = new Purchase(skuDetails.getSku(), skuDetails.getType(), UUID.randomUUID().toString());
                sOwned.add(purchase);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final boolean consumed = sOwned.remove(owned(params.mPurchaseToken));
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.mPurchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final Purchase purchase = owned(params.mPurchaseToken);
        if (purchase != null) {
            purchase.mAcknowledged = true;
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
            }
        });
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (purchase.mType.equals(skuType)) {
                found.add(purchase);
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }
}
