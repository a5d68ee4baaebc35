package com.eltator.game.sdk;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The SDK's entry point: the game calls init once, and the login flow sets the signed-in user.
 */
public class TWSDK {
    /**
     * Only the application context is stored (see init), never the Activity that was passed.
     */
    @SuppressLint("StaticFieldLeak")
    private static TWSDK mInstance;
    private Context mContext;
    private TwUser mUser;

    /**
     * Synchronized, so two threads calling first cannot create two instances.
     */
    public static synchronized TWSDK getInstance() {
        if (mInstance == null)
            mInstance = new TWSDK();
        return mInstance;
    }

    /**
     * Call this once before any resource lookup or request.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public TwUser getUser() {
        return mUser;
    }

    public void setUser(TwUser user) {
        mUser = user;
    }
}
