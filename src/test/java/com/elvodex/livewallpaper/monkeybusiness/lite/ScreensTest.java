/*
 * Checks the app's screens under Robolectric: the launcher's toast, chooser and alert paths, the
 * wallpaper's manifest entry as the chooser reads it, the settings screen in lite and full mode,
 * and both buttons of the manage-space dialog. Each test builds its activity with setup and reads
 * what it started or showed through Robolectric shadows. Tests that press a dialog button idle the
 * main looper afterwards, because the click is delivered as a message. Store.buyUpgrade puts the
 * app into the full version for the tests that need it.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.elvodex.billing.InAppUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheChooserWithAToastAndClosesWhenItReturns() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("Choose \"Monkey Business\""));
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, chooser.getAction());
        assertFalse(controller.get().isFinishing());
        // Handing the chooser's result back with RESULT_OK is what makes the launcher finish;
        // before that it stays open.
        shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutAChooserTheLauncherShowsAnAlertWhoseOkCloses() {
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // launcher takes its alert path instead of the chooser.
        shadowOf(app).checkActivities(true);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Problem Loading Live Wallpaper", shadowOf(alert).getTitle().toString());
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alert button's click arrives through the main looper; idling runs it before the
        // finishing check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooserListsTheWallpaperWithItsThumbnailDescriptionAndSettings() throws Exception {
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), android.content.pm.PackageManager.GET_META_DATA);
        // Exactly one service in the package answers the wallpaper interface, and it must require
        // BIND_WALLPAPER so that only the system can bind it.
        assertEquals(1, services.size());
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);
        // WallpaperInfo reads the service's wallpaper meta-data, so the asserts below check the
        // settings activity, description and thumbnail that it declares.
        WallpaperInfo info = new WallpaperInfo(app, services.get(0));
        assertEquals(LiveWallpaperService.class.getName(), info.getServiceName());
        assertEquals(Prefs.class.getName(), info.getSettingsActivity());
        assertEquals(app.getString(R.string.description), info.loadDescription(app.getPackageManager()).toString());
        assertNotNull(info.loadThumbnail(app.getPackageManager()));
    }

    @Test
    public void liteSettingsGoToTheUpsellScreen() {
        // In lite mode the settings screen starts SettingsActivity and finishes itself.
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void fullSettingsShowThePreferencesAndLinkTheFrequencyToPopOut() {
        Store.buyUpgrade();
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertFalse(prefs.isFinishing());
        for (String key : new String[] {"tap", "enable_popout_monkey", "popout_frequency", "enable_banana_monkey"}) {
            assertNotNull(key, prefs.findPreference(key));
        }
        // Pop-out starts checked with its frequency enabled; unchecking it disables the frequency,
        // so the two are linked.
        CheckBoxPreference popout = (CheckBoxPreference) prefs.findPreference("enable_popout_monkey");
        assertTrue(popout.isChecked());
        assertTrue(prefs.findPreference("popout_frequency").isEnabled());
        popout.setChecked(false);
        assertFalse(prefs.findPreference("popout_frequency").isEnabled());
        // The frequency still reads 15000 after pop-out is switched off.
        assertEquals(15000, Prefs.getPopoutMonkeyFrequency(prefs));

        // The listener is called directly; the activity it starts must be a VIEW of the
        // more-wallpapers address.
        prefs.findPreference("get_more").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("get_more"));
        Intent view = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(prefs.getString(R.string.get_more_live_wallpapers_url), view.getDataString());
    }

    /**
     * One file, one database, one default preference and the upgrade give the manage-space screen
     * something to keep or delete.
     */
    private void makeData() throws Exception {
        Store.buyUpgrade();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tap", false).commit();
        new File(app.getFilesDir(), "notes.txt").createNewFile();
        app.openOrCreateDatabase("scores.db", 0, null).close();
    }

    /** Opens the manage-space screen and presses one button of its dialog. */
    private static Activity answerManageSpace(int button) {
        Activity activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void manageSpaceOkDeletesAllDataAndCancelKeepsIt() throws Exception {
        makeData();
        Activity cancel = answerManageSpace(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancel.isFinishing());
        // Cancel leaves the single file and database in place and keeps the full version.
        assertEquals(1, app.fileList().length);
        assertEquals(1, app.databaseList().length);
        assertFalse(Prefs.isLite(app));

        Activity ok = answerManageSpace(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ok.isFinishing());
        // OK deletes files and databases, empties both preference stores and returns the app to
        // lite.
        assertEquals(0, app.fileList().length);
        assertEquals(0, app.databaseList().length);
        assertTrue(Prefs.isLite(app));
        assertTrue(InAppUtils.getInAppPrefs(app).getAll().isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
    }
}
