package com.eltator.gamesdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltator.game.sdk.TWSDK;

public class TwUtils {
    /** The id of the resource of that type and name in the app's package, 0 when there is none. */
    public static int addRInfo(String type, String name) {
        // Needs TWSDK.init first; until then the context is null.
        Context context = TWSDK.getInstance().getContext();
        // findViewById(0) finds nothing, so a wrong name shows up as a null view.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getRealScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
