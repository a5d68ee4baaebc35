/*
 * Reads the app's manifest meta-data through the package manager and turns any stored value into a
 * string with String.valueOf.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class TWHttpUtils {
    /** The app's &lt;meta-data&gt; string of that name, "" when it is absent. */
    public static String getStringFromMateData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package only prints the stack trace and falls through. A missing bundle,
            // a missing key and an unknown package therefore all give the same empty string.
            e.printStackTrace();
        }
        return "";
    }
}
