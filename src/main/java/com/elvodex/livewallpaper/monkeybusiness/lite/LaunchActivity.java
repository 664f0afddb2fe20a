/*
 * A launcher screen that opens the system live wallpaper chooser and shows a long toast telling
 * the user which entry to pick. When the chooser returns, the activity finishes itself. If the
 * chooser cannot be started, it cancels the toast and shows an alert whose button closes the
 * activity instead.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

public class LaunchActivity extends Activity {

    private int REQUEST_CODE = 1;
    /**
     * Cleared when the chooser launch fails, so that onActivityResult will not finish the activity
     * while the error alert is meant to be on screen.
     */
    private boolean okToFinish = true;
    
@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        String name = getResources().getString(R.string.service_name);
        
        // The service name from resources is inserted into HTML markup, which Html.fromHtml turns
        // into styled text for the toast.
        String string = "<br/><br/><big><big>You are now in the <b>Live Wallpaper Menu</b>.<br/><br/><br/>Choose <i>\""+name+"\"</i> to start the live wallpaper.</big></big><br/><br/>";
        final Spanned text = Html.fromHtml(string);
        
        final Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM, 5, 5);
        toast.show();
        
        // Any exception from startActivityForResult, such as no activity handling
        // ACTION_LIVE_WALLPAPER_CHOOSER, sends control to the alert path.
        try {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            okToFinish = false;
            toast.cancel();
            printErrorAlert();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //wallpaper chooser returned, we can now close
        if (requestCode == REQUEST_CODE && okToFinish) {
            finish();
        }
    }
    
    private void printErrorAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Problem Loading Live Wallpaper");
        builder.setMessage(
                "Your device might not support live wallpapers. Check to see if your device supports live wallpapers by doing the following:\n\n"+
                "Home > Menu > Wallpaper > Live Wallpapers\n");
        // Being cancelable lets Back dismiss the alert, and since no cancel listener is set, the
        // activity then stays open; only the Ok button finishes it.
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 LaunchActivity.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
}
