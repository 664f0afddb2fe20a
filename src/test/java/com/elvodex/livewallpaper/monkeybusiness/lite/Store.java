package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.StandInBillingStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side of the store: registers the stand-in store for the billing bind action, as a
 * device's store would be, recording each request; a test may change the answer to one method
 * (-1 makes the call fail). Only this test code sends purchase state broadcasts.
 */
class Store extends StandInBillingStore {
    final List<String> requests = new ArrayList<String>();
    final Map<String, Integer> answers = new HashMap<String, Integer>();

    static Store register() {
        Store store = new Store();
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) throws RemoteException {
        String method = request.getString("BILLING_REQUEST");
        requests.add(method + (request.containsKey("ITEM_ID") ? " " + request.getString("ITEM_ID") : ""));
        Integer code = answers.get(method);
        if (code == null) return super.sendBillingRequest(request);
        if (code < 0) throw new RemoteException("store gone");
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }

    /** The store reports a purchase state change (0 purchased, 1 canceled, 2 refunded). */
    static void sendPurchaseState(int state) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("ITEM_ID", "app_upgrade").putExtra("PURCHASE_STATE", state)
                .putExtra("ORDER_ID", "order-1").putExtra("PURCHASE_TIME", 1000L);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Buys the upgrade the way a user does: the upsell screen open, the store reports PURCHASED. */
    static void buyUpgrade() {
        register();
        Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        sendPurchaseState(0);
    }
}
