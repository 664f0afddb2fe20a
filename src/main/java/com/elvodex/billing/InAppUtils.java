package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
    
    private static final String LOGTAG = "InAppUtils";
    
    /**
     * States other than REFUNDED, CANCELED and PURCHASED leave the preferences untouched, and
     * commit runs only in those branches. orderId, purchaseTime and developerPayload are accepted
     * but never stored.
     */
    static void updateInAppPrefs(Context context, Consts.PurchaseState purchaseState,
            String productId, String orderId,
            long purchaseTime, String developerPayload) {
        
        SharedPreferences inAppPrefs = getInAppPrefs(context);
        SharedPreferences.Editor editor = inAppPrefs.edit();
        
        if (purchaseState == Consts.PurchaseState.REFUNDED || 
                purchaseState == Consts.PurchaseState.CANCELED) {
            editor.remove("key_com.elvodex.livewallpaper.monkeybusiness." + productId);
            editor.remove("check_com.elvodex.livewallpaper.monkeybusiness." + productId);
            editor.commit();
        } else if (purchaseState == Consts.PurchaseState.PURCHASED) {
            AESObfuscator obfuscator = getObfuscator(context);
            // A new UUID is drawn on every purchase, so buying the same productId again replaces
            // both entries with a fresh pair.
            String key = UUID.randomUUID().toString();
            editor.putString("key_com.elvodex.livewallpaper.monkeybusiness." + productId, key);
            String check = obfuscator.obfuscate(key);
            editor.putString("check_com.elvodex.livewallpaper.monkeybusiness." + productId, check);
            editor.commit();
        }
    }
    
    public static SharedPreferences getInAppPrefs(Context context) {
        return context
                .getSharedPreferences("in_app_purchases", Context.MODE_PRIVATE);
    }
    
    
    public static boolean verifiedAppUpgrade(Context context) {
        return verifyPref(context, "app_upgrade");
    }
    
    private static boolean verifyPref(Context context, String item) {
        SharedPreferences pref = getInAppPrefs(context);
        String string = pref.getString("key_com.elvodex.livewallpaper.monkeybusiness." + item, "");
        String check = pref.getString("check_com.elvodex.livewallpaper.monkeybusiness." + item, "");
        boolean verify = false;
        
        if (!string.equals("") && !check.equals("")) {
            try {
                verify = string.equals(getObfuscator(context).unobfuscate(check));
            } catch (ValidationException e) {
                try {
                    verify = string.equals(getObfuscator(context).unobfuscate(check));
                } catch (Exception ee) {
                    verify = false;
                }
            } catch (Exception e) {
                verify = false;
            }
        }
        
        return verify;
    }
    
    
    private static AESObfuscator getObfuscator(Context context) {
        AESObfuscator obfuscator = null;
        if (AESObfuscator.isReady()) {
            obfuscator = new AESObfuscator("", "");
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = null;
            if (tm != null && tm.getDeviceId() != null ) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = "nodeviceid"+"758gab70as14h8sd8f9sf";
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null)
                androidId = "noandroidid"+"0239547sbqeif12357a";
            deviceId += androidId;
            obfuscator = new AESObfuscator(context.getPackageName(), deviceId);
        }
        return obfuscator;
    }
    
}
