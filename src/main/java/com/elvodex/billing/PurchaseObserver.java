/*
 * Base for a screen's billing callbacks. ResponseHandler calls the package-private post methods,
 * and each wraps the matching abstract callback in a Runnable posted to the handler given at
 * construction, so the callback runs later on that handler's thread with the values captured at
 * post time.
 */
package com.elvodex.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers for one screen. ResponseHandler calls the post methods from
 * whatever thread the answer arrived on; each callback then runs on the handler given here, so
 * the screen may touch its views.
 */
public abstract class PurchaseObserver {

    /**
     * Callbacks run on this handler's looper, in the order the post methods were called; the
     * activity argument is not stored.
     */
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Posting only enqueues, so ResponseHandler's class lock is released before the screen's own
     * code runs.
     */
    void postBillingSupported(final boolean supported) {
        mHandler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
            }
        });
    }

    void postRequestPurchaseResponse(final InAppBillingService.RequestPurchase request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    void postRestoreTransactionsResponse(final InAppBillingService.RestoreTransactions request,
            final Consts.ResponseCode responseCode) {
        mHandler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }
}
