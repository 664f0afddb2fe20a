/*
 * Confirms, then erases all of this app's local data. A confirmation dialog opens at once; OK
 * deletes the databases, then the plain files, then the shared preference files, and finishes.
 * Cancel, Back or dismissing closes the screen without deleting anything.
 */
package com.elvodex.livewallpaper.monkeybusiness.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class ManageSpaceActivity extends Activity {
    private static final String LOGTAG = "ManageSpaceActivity";
    
    /** Dialog box tags **/
    private static final int DLG_CLEAR_DATA = 0;
    
    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialogInner(DLG_CLEAR_DATA);
    }
    
    /**
     * showDialog is the managed-dialog API: it calls onCreateDialog for an id the first time and
     * reuses that dialog afterwards.
     */
    private void showDialogInner(int id) {
        showDialog(id);
    }
    
    
    
    @Override
        protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DLG_CLEAR_DATA:
            return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("All of this application's data will be deleted permanently."
                        + "This includes all files, settings, databases and so on.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            initiateClearUserData();
                        }
                    })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                .create();
        }
        // Unknown ids return null, so any id other than DLG_CLEAR_DATA shows nothing.
        return null;
    }
    
    /**
     * The three steps run in order, and an exception in one skips those after it. finally closes
     * the activity either way, and no error is shown.
     */
    private void initiateClearUserData() {
        try {
            deleteDatabases();
            deleteFiles();
            deletePreferences();
        } catch (Exception e) {
            return;
        } finally {
            finish();
        }
    }
    
    /**
     * Finds shared_prefs as a sibling of the files directory, so parent/files leads to
     * parent/shared_prefs. For each file it opens the SharedPreferences named without ".xml",
     * clears and commits it so a cached copy is emptied too, and then deletes the file. A null
     * listing, which happens when the directory is absent, skips the loop.
     */
    private void deletePreferences() {
        // Find the dir for SharedPreferences and list out all of the
        // preference filesnames
        File mainApplicationPath = getFilesDir();
        File mainApplicationPathParent = mainApplicationPath.getParentFile();
        File sharedPrefDirectory = new File(mainApplicationPathParent.getPath() + "/shared_prefs");
        File[] preferenceFiles = sharedPrefDirectory.listFiles();
        if(preferenceFiles != null && preferenceFiles.length > 0) {
            for(File preferenceFile : preferenceFiles) {
                final SharedPreferences tempSharedPref = getSharedPreferences(
                        preferenceFile.getName().replace(".xml", ""), 0);
                final SharedPreferences.Editor tempEditor = tempSharedPref.edit();
                tempEditor.clear();
                tempEditor.commit();
                
                preferenceFile.delete();
            }
        }
        
    }
    
    private void deleteFiles() {
        // fileList covers only files in the app's files directory. The deleteFile results are
        // ignored, so a failure passes silently.
        String files[] = fileList();
        if(files.length > 0) {
            for(String fileName : files) {
                deleteFile(fileName);
            }
        }
    }
    
    private void deleteDatabases() {
        // Each database is removed by name through deleteDatabase. Its result is ignored, as in
        // deleteFiles.
        String databases[] = databaseList();
        if(databases.length > 0) {
            for(String databaseName : databases) {
                deleteDatabase(databaseName);
            }
        }
    }
}
