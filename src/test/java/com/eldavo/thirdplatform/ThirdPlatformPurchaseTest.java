/*
 * Buys, restores and prices store products through ThirdPlatform. BillingClient here keeps a
 * static catalogue (sStore) and owned list (sOwned), which startWithProducts clears and refills
 * before each start. BillingClient.answerPaid chooses whether a purchase flow pays. A paid in-app
 * product is consumed, so it is not restored, while a paid subscription is acknowledged and stays
 * restorable. Failures emit false with a code after the product id.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPlatformPurchaseTest {

    /**
     * The store sells the products listed in res/values before the game starts, to a user who owns
     * nothing.
     */
    private static void startWithProducts() throws Exception {
        ((Map<?, ?>) Game.getStatic(BillingClient.class, "sStore")).clear();
        ((List<?>) Game.getStatic(BillingClient.class, "sOwned")).clear();
        // The catalogue and owned list are static and outlive a test, hence the reflective clear
        // above; unpaid is the default answer.
        BillingClient.answerPaid(false);
        BillingClient.putProduct("product_inapp_1", BillingClient.SkuType.INAPP, "$0.99");
        BillingClient.putProduct("product_subs_1", BillingClient.SkuType.SUBS, "$4.99");
        // Start comes last, so the product details it queries find both products.
        Game.start();
    }

    private static List<String> scriptsAfterShow() {
        List<String> scripts = Game.scripts();
        // Drops index 0, start()'s onAndroidShow.
        return scripts.subList(1, scripts.size());
    }

    @Test
    public void aPaidProductIsConsumedAndCompleted() throws Exception {
        startWithProducts();
        BillingClient.answerPaid(true);
        ThirdPlatform.buyProduct("product_inapp_1");
        Game.idle();
        // Consumed: nothing is left to complete or restore.
        ThirdPlatform.listenTransactionCompleted();
        ThirdPlatform.restoreCompletedTransactions();
        Game.idle();
        assertEquals(Arrays.asList("cc.director.emit('onTransactionCompleted', true, \"product_inapp_1\");",
                "cc.director.emit('onRestoreCompleted', true, []);"), scriptsAfterShow());
    }

    @Test
    public void aPaidSubscriptionIsAcknowledgedAndRestored() throws Exception {
        startWithProducts();
        BillingClient.answerPaid(true);
        ThirdPlatform.buySubscribeProduct("product_subs_1");
        Game.idle();
        // A subscription is acknowledged rather than consumed, so restore lists it.
        ThirdPlatform.listenTransactionCompleted();
        ThirdPlatform.restoreCompletedTransactions();
        Game.idle();
        assertEquals(Arrays.asList("cc.director.emit('onTransactionCompleted', true, \"product_subs_1\");",
                "cc.director.emit('onRestoreCompleted', true, [\"product_subs_1\"]);"), scriptsAfterShow());
    }

    @Test
    public void unpaidAndUnknownPurchasesFail() throws Exception {
        startWithProducts();
        ThirdPlatform.buyProduct("product_inapp_1");
        Game.idle();
        ThirdPlatform.buyProduct("product_unknown");
        Game.idle();
        // An unpaid flow and an unknown product both fail, each with its own code after the
        // product id.
        assertEquals(Arrays.asList("cc.director.emit('onTransactionCompleted', false, \"product_inapp_1\", 1);",
                "cc.director.emit('onTransactionCompleted', false, \"product_unknown\", 4);"), scriptsAfterShow());
    }

    @Test
    public void pricesOnceTheDetailsComeBack() throws Exception {
        startWithProducts();
        // start() has already fetched the details, so prices are known; an unknown id gives an
        // empty string.
        assertEquals("$0.99", ThirdPlatform.getProductPriceText("product_inapp_1"));
        assertEquals("$4.99", ThirdPlatform.getProductPriceText("product_subs_1"));
        assertEquals("", ThirdPlatform.getProductPriceText("product_unknown"));

        // A second purchase helper shows that the details arrive through the main looper: it is
        // not ready and has no price until the looper idles.
        ThirdPlatformPurchase purchase = new ThirdPlatformPurchase();
        purchase.init(ThirdPlatform.getInstance());
        assertFalse(purchase.isProductReady());
        assertEquals("", purchase.getProductPriceText("product_inapp_1"));
        Game.idle();
        assertTrue(purchase.isProductReady());
    }
}
