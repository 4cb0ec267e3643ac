/*
 * Builds the about box as an alert dialog with the shared custom header, a message that formats
 * the app name and the installed version name into a string resource, and one neutral OK button
 * wired to EmptyAlertOnClickListener.instance. The version is read from the package manager, and
 * debug builds add a suffix to it.
 */
package com.velrizo.timeglass.sudoku.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velrizo.timeglass.sudoku.R;
import com.velrizo.timeglass.sudoku.utils.AppUtils;
import com.velrizo.timeglass.sudoku.utils.EmptyAlertOnClickListener;

public class AboutDialog extends BaseDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCustomTitle(getTitleView(R.string.about_title, activity))
                .setMessage(getString(R.string.about_message, getString(R.string.app_name), getVersionName(activity)))
                .setNeutralButton(android.R.string.ok, EmptyAlertOnClickListener.instance)
                .create();
        return dialog;
    }

    private String getVersionName(Activity activity) {
        // This fallback is returned when the package lookup throws. Because the debug suffix is
        // appended inside the try, a debug build whose lookup fails still shows the fallback with
        // no suffix.
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = packageInfo.versionName;
            if (AppUtils.isDebug()) {
                version = version + " debug";
            }
        } catch (PackageManager.NameNotFoundException e) {
            //ignore
        }
        return version;
    }
}
