/*
 * Drives the upsell screen against the Store test double: the billing requests it sends on opening
 * and on the full-version button, when it falls back to opening the store page, how purchase and
 * refund broadcasts switch the full version on and off, and that an altered purchase record is not
 * accepted. open and click idle the main looper after acting, so queued requests and posted
 * callbacks have run before the asserts.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.elvodex.billing.InAppUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The full app's store page, which the screen opens when in-app billing cannot be used.
     */
    private static final String STORE_PAGE = "market://details?id=com.elvodex.livewallpaper.monkeybusiness";

    private static SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the queued billing requests reach the store and the observer's posted
        // answers run on the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(SettingsActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String opened(SettingsActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The address the screen opened, or null when it started nothing.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void fullVersionBuysInAppOnceBillingIsSupportedAndRestoresWhenNoAnswerComes() {
        Store store = Store.register();
        SettingsActivity activity = open();
        assertEquals("Checking for previously purchased content...", ShadowToast.getTextOfLatestToast());
        // Opening sends the billing check before the restore, in the order the screen asked for
        // them.
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), store.requests);

        click(activity, R.id.button_full_version);
        assertEquals("REQUEST_PURCHASE app_upgrade", store.requests.get(2));
        assertNull(opened(activity));
        // With no purchase answer nothing more is sent by 9.9 s, but by 10.1 s a
        // RESTORE_TRANSACTIONS follows, so the screen waits between those two times before
        // restoring and re-enabling the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(3, store.requests.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("RESTORE_TRANSACTIONS", store.requests.get(3));
        assertTrue(activity.findViewById(R.id.button_full_version).isEnabled());
    }

    @Test
    public void fullVersionOpensTheStorePageWithoutBillingOrWhenTheRequestFails() {
        // With no Store registered the button opens the store page and closes the screen.
        SettingsActivity noStore = open();
        click(noStore, R.id.button_full_version);
        assertEquals(STORE_PAGE, opened(noStore));
        assertTrue(noStore.isFinishing());

        Store store = Store.register();
        // An answer of -1 makes the purchase request count as failed, so the store page opens.
        store.answers.put("REQUEST_PURCHASE", -1);
        SettingsActivity failing = open();
        click(failing, R.id.button_full_version);
        assertEquals(STORE_PAGE, opened(failing));

        // Code 3 is RESULT_BILLING_UNAVAILABLE in ResponseCode order, so the billing check fails
        // and the button falls back to the page.
        Store.register().answers.put("CHECK_BILLING_SUPPORTED", 3);
        SettingsActivity unsupported = open();
        click(unsupported, R.id.button_full_version);
        assertEquals(STORE_PAGE, opened(unsupported));
    }

    @Test
    public void unavailableStoreSaysNoNetwork() {
        // Code 2 is RESULT_SERVICE_UNAVAILABLE, which makes the screen show a toast and stay open.
        Store.register().answers.put("REQUEST_PURCHASE", 2);
        SettingsActivity activity = open();
        click(activity, R.id.button_full_version);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreWallpapersOpensTheUrlAndCloseCloses() {
        SettingsActivity more = open();
        assertEquals(View.VISIBLE, more.findViewById(R.id.button_full_version).getVisibility());
        click(more, R.id.button_more_wallpapers);
        assertEquals(more.getString(R.string.get_more_live_wallpapers_url), opened(more));
        assertTrue(more.isFinishing());

        SettingsActivity close = open();
        click(close, R.id.button_close);
        assertNull(opened(close));
        assertTrue(close.isFinishing());
    }

    @Test
    public void purchaseUnlocksTheFullVersionAndARefundLocksItAgain() {
        Store.register();
        SettingsActivity activity = open();
        assertTrue(Prefs.isLite(activity));
        // State 0 is PURCHASED in PurchaseState order.
        Store.sendPurchaseState(0);
        assertTrue(InAppUtils.verifiedAppUpgrade(activity));
        assertFalse(Prefs.isLite(activity));
        assertEquals("App has been upgraded!", ShadowToast.getTextOfLatestToast());
        assertEquals(Prefs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(Prefs.getEnableTap(activity) && Prefs.getEnableBananaMonkey(activity) && Prefs.getEnablePopoutMonkey(activity));

        // Opened again after the upgrade, the screen finishes at once with its button disabled.
        SettingsActivity again = open();
        assertTrue(again.isFinishing());
        assertFalse(again.findViewById(R.id.button_full_version).isEnabled());
        // State 2 is REFUNDED: it restores lite, turns tap off and re-enables the button on the
        // screen still shown.
        Store.sendPurchaseState(2);
        assertTrue(Prefs.isLite(activity));
        assertFalse(Prefs.getEnableTap(activity));
        assertTrue(again.findViewById(R.id.button_full_version).isEnabled());
    }

    @Test
    public void aTamperedPurchaseRecordIsRefused() {
        Store.buyUpgrade();
        SharedPreferences record = InAppUtils.getInAppPrefs(RuntimeEnvironment.getApplication());
        String key = "key_com.elvodex.livewallpaper.monkeybusiness.app_upgrade";
        String check = "check_com.elvodex.livewallpaper.monkeybusiness.app_upgrade";
        String madeKey = record.getString(key, "");
        String madeCheck = record.getString(check, "");
        assertFalse(Prefs.isLite(RuntimeEnvironment.getApplication()));
        // Changing the stored key value alone makes the record fail the check.
        record.edit().putString(key, "another-key").commit();
        assertTrue(Prefs.isLite(RuntimeEnvironment.getApplication()));
        // Changes one character of the stored check, switching it between A and B.
        String flipped = (madeCheck.charAt(20) == 'A' ? "B" : "A");
        record.edit().putString(key, madeKey)
                .putString(check, madeCheck.substring(0, 20) + flipped + madeCheck.substring(21)).commit();
        assertTrue(Prefs.isLite(RuntimeEnvironment.getApplication()));
        // Storing the key's own value as the check is refused too.
        record.edit().putString(check, madeKey).commit();
        assertTrue(Prefs.isLite(RuntimeEnvironment.getApplication()));
    }
}
