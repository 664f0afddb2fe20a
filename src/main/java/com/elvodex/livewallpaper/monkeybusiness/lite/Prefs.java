/*
 * Settings screen for the wallpaper, plus static helpers through which the rest of the program
 * reads its settings. onCreate sends lite installs to SettingsActivity; otherwise it inflates
 * R.xml.settings, makes one preference open a URL and registers as a listener on the shared
 * preferences, so each change re-runs handlePrefVisibility until onDestroy unregisters it. The
 * static getters return fixed values for lite installs and stored values, with defaults,
 * otherwise. Lite status combines this class's package name with InAppUtils.verifiedAppUpgrade.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final boolean MASTER_DEBUG = false;

    public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.monkeybusiness";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.monkeybusiness.lite";
    /**
     * Both flags follow from the literal package name, which contains ".livewallpaper." and not
     * ".screensaver.", so IS_LW is true and IS_SS is false.
     */
    public static final boolean IS_SS = PRO_PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = PRO_PACKAGE_NAME.contains(".livewallpaper.");
    /**
     * These codes are compared with the sku_name string resource by the isMkSku, isVzSku and
     * isSeSku helpers.
     */
    public static final String SKU_NS = "ns";
    public static final String SKU_AZ = "az";
    public static final String SKU_MK = "mk";
    public static final String SKU_SE = "se";
    public static final String SKU_VZ = "vz";

    CheckBoxPreference enablePopoutPref;
    ListPreference popoutFrequencyPref;
    Preference getMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Lite users are sent to the settings activity instead */
        if (isLite(this)) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }

        addPreferencesFromResource(R.xml.settings);

        // Registered here and removed in onDestroy. A change to any key, not only the checkbox,
        // calls handlePrefVisibility.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        enablePopoutPref = (CheckBoxPreference) findPreference("enable_popout_monkey");
        popoutFrequencyPref = (ListPreference) findPreference("popout_frequency");
        getMore = findPreference("get_more");
        // Opens the URL from the get_more_live_wallpapers_url string with an ACTION_VIEW intent.
        // Returning false reports the click as not consumed.
        getMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                String url = getResources().getString(R.string.get_more_live_wallpapers_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

                return false;
            }
        });

        // Runs once at start so the frequency list matches the checkbox state loaded from storage
        // before any change arrives.
        handlePrefVisibility();

        /* Remove the get more pref for the "se" sku */
        if (isSeSku(this)) {
            // The root PreferenceScreen is looked up by the key "settings", and get_more is
            // removed from it.
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings");
            prefScreen.removePreference(findPreference("get_more"));
        }

    }

    /**
     * Disables the popout frequency list whenever the popout checkbox is unchecked, so the
     * frequency can only be edited while popouts are on.
     */
    private void handlePrefVisibility() {
        if (enablePopoutPref.isChecked()) {
            popoutFrequencyPref.setEnabled(true);
        }
        else {
            popoutFrequencyPref.setEnabled(false);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}


    @Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        handlePrefVisibility();
    }

    /**
     * Tests the runtime class name. For this class, in package
     * com.elvodex.livewallpaper.monkeybusiness.lite, the name contains ".lite", so the result is
     * true.
     */
    static boolean isLitePackagename() {
    	return Prefs.class.getName().indexOf(".lite") >= 0;
    }

    static String getSkuName(Context ctx) {
    	return ctx.getString(R.string.sku_name);
    }

    static boolean isMkSku(Context ctx) {
    	return getSkuName(ctx).equals(SKU_MK);
    }

    static boolean isVzSku(Context ctx) {
    	return getSkuName(ctx).equals(SKU_VZ);
    }

    static boolean isSeSku(Context ctx) {
    	return getSkuName(ctx).equals(SKU_SE);
    }

    /**
     * Lite only when the package test holds and InAppUtils.verifiedAppUpgrade returns false; when
     * that call returns true, the full settings screen and the stored values are used.
     */
    static boolean isLite(Context ctx) {
    	return (isLitePackagename() && !InAppUtils.verifiedAppUpgrade(ctx)) ? true : false;
    }

    /**
     * This and the next two getters share one pattern: lite installs always get false, and
     * otherwise the stored flag is returned, defaulting to true when it was never saved.
     */
    public static boolean getEnableTap(Context context) {
    	return isLite(context) ? false : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tap", true);
    }

    public static boolean getEnablePopoutMonkey(Context context) {
    	return isLite(context) ? false : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_popout_monkey", true);
    }

    public static boolean getEnableBananaMonkey(Context context) {
    	return isLite(context) ? false : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_banana_monkey", true);
    }

    public static int getPopoutMonkeyFrequency(Context context) {
        // ListPreference stores strings, so the value is parsed. A non-numeric stored value makes
        // Integer.valueOf throw NumberFormatException. Lite gets 15000, the same as the stored
        // default.
        return isLite(context) ? 15000 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("popout_frequency", "15000"));
    }


}
