/*
 * Connects a screen to the store's billing service and turns its three requests (billing check,
 * purchase, restore) into request bundles. Each public request goes through run, which sends at
 * once over a live connection, or else binds the store once and queues the request until
 * onServiceConnected sends the queue in order. Each answer's response code goes to ResponseHandler
 * through the request's own responseCodeReceived. setContext must come first, since binding,
 * bundles and the purchase state receiver all use mContext; unbind unregisters that receiver and
 * drops the connection.
 */
package com.elvodex.billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.LinkedList;

/**
 * One screen's link to the store's billing service. Each request is sent to the bound store;
 * a request made before the connection is up waits for it. The store's answer goes through
 * ResponseHandler to the registered observer. The store's purchase state broadcasts are received
 * here from setContext until unbind and handed to ResponseHandler as well.
 */
public class InAppBillingService implements ServiceConnection {

    private static final String LOGTAG = "InAppBillingService";

    private Context mContext;
    private IMarketBillingService mService;
    private boolean mBound = false;
    /**
     * Holds requests made while binding is under way, in call order: checkBillingSupported and
     * then restoreTransactions before the connection are both queued and later sent in that order.
     */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

    private final BroadcastReceiver mPurchaseStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a state extra counts as CANCELED and one without a time as 0;
            // the state number picks the enum by position, so 0 is PURCHASED and 2 is REFUNDED.
            ResponseHandler.purchaseResponse(context,
                    Consts.PurchaseState.valueOf(intent.getIntExtra(Consts.INAPP_PURCHASE_STATE,
                            Consts.PurchaseState.CANCELED.ordinal())),
                    intent.getStringExtra(Consts.INAPP_ITEM_ID),
                    intent.getStringExtra(Consts.INAPP_ORDER_ID),
                    intent.getLongExtra(Consts.INAPP_PURCHASE_TIME, 0),
                    intent.getStringExtra(Consts.INAPP_DEVELOPER_PAYLOAD));
        }
    };

    public void setContext(Context context) {
        mContext = context;
        mContext.registerReceiver(mPurchaseStateReceiver,
                new IntentFilter(Consts.ACTION_PURCHASE_STATE_CHANGED));
    }

    abstract class BillingRequest {
        private final String mMethod;

        BillingRequest(String method) {
            mMethod = method;
        }

        /**
         * Every request carries its method name, API version 1 and this app's package name;
         * subclasses add their own keys on top.
         */
        Bundle makeRequestBundle() {
            Bundle request = new Bundle();
            request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
            request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
            request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
            return request;
        }

        /** Sends this request to the connected store; false when the store cannot be reached. */
        boolean send() {
            if (mService == null) {
                return false;
            }
            try {
                Bundle answer = mService.sendBillingRequest(makeRequestBundle());
                // The answer's code is an index into ResponseCode, so 0 is RESULT_OK and 2 is
                // RESULT_SERVICE_UNAVAILABLE.
                responseCodeReceived(Consts.ResponseCode.valueOf(
                        answer.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
                return true;
            } catch (RemoteException e) {
                Log.w(LOGTAG, "billing service failed on " + mMethod, e);
                // mBound stays true here, so later requests are queued for the next
                // onServiceConnected and do not bind again.
                mService = null;
                return false;
            }
        }

        abstract void responseCodeReceived(Consts.ResponseCode responseCode);
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super("CHECK_BILLING_SUPPORTED");
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Only RESULT_OK counts as supported; every other code reports false.
            ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String developerPayload) {
            super("REQUEST_PURCHASE");
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        @Override
        Bundle makeRequestBundle() {
            Bundle request = super.makeRequestBundle();
            request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
            // Without a payload the key is left out of the bundle entirely.
            if (mDeveloperPayload != null) {
                request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            }
            return request;
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super("RESTORE_TRANSACTIONS");
        }

        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public boolean checkBillingSupported() {
        return run(new CheckBillingSupported());
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return run(new RequestPurchase(productId, developerPayload));
    }

    public boolean restoreTransactions() {
        return run(new RestoreTransactions());
    }

    /** Sends at once when connected; else binds the store (once) and queues the request. */
    private boolean run(BillingRequest request) {
        if (mService != null) {
            return request.send();
        }
        if (!mBound) {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
            intent.setPackage(Consts.MARKET_PACKAGE_NAME);
            // mBound records whether bindService accepted, so the store is bound once however many
            // requests wait.
            mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!mBound) {
                Log.w(LOGTAG, "could not bind to the billing service");
                return false;
            }
        }
        // true here means the request was queued, not that the store has answered it.
        mPendingRequests.add(request);
        return true;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = IMarketBillingService.Stub.asInterface(binder);
        while (!mPendingRequests.isEmpty()) {
            // Each request is removed before it is sent, so it is tried once.
            mPendingRequests.removeFirst().send();
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // mBound stays true, so requests made now queue until the next connection.
        mService = null;
    }

    public void unbind() {
        // The receiver is unregistered unconditionally, so setContext must have run; clearing
        // mBound and mService lets a later request bind anew.
        mContext.unregisterReceiver(mPurchaseStateReceiver);
        if (mBound) {
            mContext.unbindService(this);
            mBound = false;
        }
        mService = null;
    }
}
