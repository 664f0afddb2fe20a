/*
 * Shows the lite edition's settings screen with three buttons: get the full version, open a page
 * of more wallpapers, or close. When Prefs.isMkSku holds, onCreate builds a Handler, an
 * InAppPurchaseObserver and an InAppBillingService and registers the observer with
 * ResponseHandler; onDestroy releases all of them. The observer's callbacks set the full-version
 * button state and carry the purchase through. A purchase request answered with RESULT_OK arms a
 * ten-second timer on the shared Handler, which forces restoreTransactions unless a purchase state
 * change or a successful restore arrives first. Without billing, or when a purchase request cannot
 * be sent, the button opens a store page built from a market prefix and the full version's package
 * name.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

public class SettingsActivity extends Activity {
		
	private static final String LOGTAG = "SettingsActivity";
	
	private Button buttonFullVersion;
	private Button buttonMoreWallpapers;
	private Button buttonClose;
	
	private String skuMarketPrefix;
	
	/* For ElvoDex App-In-App Billing */
	private Handler mHandler = null;
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
    private InAppBillingService mBillingService = null;
    /**
     * Starts false and only onBillingSupported(true) sets it true; until then the full-version
     * button opens the store page instead of requesting a purchase.
     */
    private boolean isBillingSupported = false;
    /**
     * Delay between a RESULT_OK purchase response and the forced restore of transactions: 10000
     * ms, that is 10 seconds.
     */
    private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10000;
    
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // finish() only schedules the close, so the rest of onCreate still runs and builds the
        // layout and listeners.
        if (!Prefs.isLite(this)) finish();
                
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings_activity_layout);
		
		// Check what SKU this app var is..
		String skuName = this.getString(R.string.sku_name);
		
		skuMarketPrefix = this.getString(R.string.sku_market_prefix);
				
		// The billing objects exist only for this SKU. onStart, onDestroy and the button listener
		// test the same condition before touching mHandler or mBillingService, which stay null
		// otherwise.
		if (Prefs.isMkSku(this)) { /* Marketplace SKU only */
			/* For ElvoDex App-In-App Billing */
			mHandler = new Handler();
		    mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
		    
		    // Must run before checkBillingSupported is called on mBillingService below.
		    createService();
			ResponseHandler.register(mInAppPurchaseObserver);
			/* Check if in app purchases work */
	        if (!mBillingService.checkBillingSupported()) {
	        	isBillingSupported = false;
	        }
		}
		
		// Attach to the layout
		buttonFullVersion  = (Button)findViewById(R.id.button_full_version);
		
		// Hidden when the SKU name is "ns" or no market prefix is configured, since
		// openSkuMarketToPro would otherwise build a URL from an empty prefix.
		if (skuName.equals("ns") || skuMarketPrefix.equals("")) { // not for sale
			buttonFullVersion.setVisibility(View.GONE);			
		}
		
		buttonMoreWallpapers = (Button)findViewById(R.id.button_more_wallpapers);
		buttonClose = (Button)findViewById(R.id.button_close);
		
		buttonFullVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if (Prefs.isMkSku(SettingsActivity.this)) {
					if (isBillingSupported) {
						// A false return means the request could not be sent. The result of a
						// request that was sent arrives later through onRequestPurchaseResponse.
						if (!mBillingService.requestPurchase("app_upgrade", null)) {
							// purchase request failed - open the market page instead
							openSkuMarketToPro();
						}
					} else {
						// open the market page for the full version
						openSkuMarketToPro();
					}
				} else {
					// open the market page for the full version
					openSkuMarketToPro();
				}
			}
		});
		
		buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				// Closes settings after handing the URL to whichever app handles ACTION_VIEW.
				finish();
			}
		});
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
    }
    
    /* 
     * Opens the store page of the full version.
     * */
    private void openSkuMarketToPro() {
		String packageName =  "com.elvodex.livewallpaper.monkeybusiness";
		String skuMarketUrl;
		
		// VZW app store short codes
		if (Prefs.isVzSku(this)) {
			// Go through a redirect page
			skuMarketUrl = "http://storelink.example/tools/vz_id_map.php?rd=true" + "&package_name=" + packageName;
			
		} else { // All other stores use the configured market prefix
			// The prefix is used verbatim, so it must end exactly where the package name belongs.
			// An empty prefix never reaches here, because the button is hidden in that case.
			skuMarketUrl = skuMarketPrefix + packageName;
		}
		
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(skuMarketUrl));
		startActivity(i);
		finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Prefs.isMkSku(this)) {
        	// Refreshes the enabled state each time the screen becomes visible, so an upgrade
        	// verified while away disables the button.
        	handleFullVersionButtonState();
        }
        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Prefs.isMkSku(this)) {
        	/* For ElvoDex App-In-App Billing */
	        removeService();
	        // Stops ResponseHandler delivering callbacks to the observer of a destroyed activity.
	        ResponseHandler.unregister(mInAppPurchaseObserver);
	        mInAppPurchaseObserver = null;
	        // Cancels any pending timeout so the runnable cannot reach the billing service that
	        // removeService just dropped.
	        mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
	        mHandler = null;
        }
    }
    
    /*
     * ================================================================= 
     * For ElvoDex App-In-App Billing 
     * =================================================================
     */
    
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(SettingsActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // Runs the restore on each supported callback, so earlier purchases are requested
            // again before the flag is set.
            if (supported) {
            	restoreInAppPrefs();
                isBillingSupported = true;
            } else {
                isBillingSupported = false;
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        	
        	// Check for upgrade and restore app to main screen.        	
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            
            handleFullVersionButtonState();
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
            	if (itemId.equals("app_upgrade")) {	// Full version purchase
            		Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();
            		// Prefs.IS_LW and Prefs.IS_SS choose which upgraded settings screen opens. The
            		// screensaver one is looked up by name (package name plus ".ProjectPrefs"),
            		// and a missing class only logs an error.
            		if (Prefs.IS_LW) {
            			SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, Prefs.class));		// Channel to main LW pref UI.
	               	}else
            		if (Prefs.IS_SS) {
            			try {
            				SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, Class.forName(SettingsActivity.this.getPackageName() + ".ProjectPrefs")));
            			} catch (ClassNotFoundException e) {
            				Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
            			}
                	}
            		else { 
           				Log.e(LOGTAG, "error finding upgraded settings");
                	}
            		// Closes this screen whether or not an upgraded settings screen was started.
            		SettingsActivity.this.finish();
            	}
            }
        }

        @Override
        public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
        	// RESULT_OK here means only that the request was accepted; the purchase outcome comes
        	// later through onPurchaseStateChange, and the timer below covers the case where it
        	// does not.
        	if (responseCode == Consts.ResponseCode.RESULT_OK) {
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                
                // Start a timer after a response code of RESULT_OK.
                // If no purchase state change arrives before it fires,
                // a restore of transactions is forced.
                mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            	// Nothing to do when the user cancels.
            	
            } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
            	Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // A successful restore answer cancels the timeout just as a state change does.
            // Response codes other than service-unavailable are ignored.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
            	mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            	
            } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
            	Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
    	public void run() {
    		Log.i(LOGTAG, "timeout waiting for purchase state change");
    		Log.i(LOGTAG, "Forcing a check for purchased content...");
    		// Posted only by onRequestPurchaseResponse and cancelled in onDestroy, so it runs
    		// while mBillingService is still set.
    		mBillingService.restoreTransactions();
    	}
    };

    private void createService() {
    	// Guarded so that repeated calls reuse the existing service instead of creating a second
    	// one.
    	if (mBillingService == null) {
	    	mBillingService = new InAppBillingService();
	        mBillingService.setContext(this);
    	}
    }
    private void removeService() {
    	if (mBillingService != null ) {
    		// Unbinds before clearing the reference, so a later createService starts from a new
    		// instance.
    		mBillingService.unbind();
    		mBillingService = null;
    	}
    }
    
    private void handleFullVersionButtonState() {
    	// Disabled once InAppUtils verifies the upgrade and enabled otherwise. Called from onStart
    	// and after every purchase state change.
    	if (InAppUtils.verifiedAppUpgrade(this)) {
    		buttonFullVersion.setEnabled(false);	
    	} else {
    		buttonFullVersion.setEnabled(true);
    	}
    }
    private void restoreInAppPrefs() {
    	// Restore previously purchased content
		mBillingService.restoreTransactions();
		Log.i(LOGTAG, "Checking for previously purchased content...");
		// A long toast is shown on every supported-billing callback, because each one starts a
		// restore.
		Toast.makeText(this,"Checking for previously purchased content...", Toast.LENGTH_LONG).show();
    }
}
