package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's purchase flow request (billing service).
 */
public class BillingFlowParams {
    final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        /**
         * With no SkuDetails set this still builds, while Play Billing's builder throws.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
