/*
 * Declares the one-click login calls in the order a caller makes them: set the listener, init with
 * an app id, pre-fetch, then request the token. Per the tests, the token request opens the auth
 * page.
 */
package com.eltator.gamesdk.onelogin;

import android.app.Activity;
import android.content.Context;

/** One-click phone login as the SDK offers it; TwOneLoginHelper carries it out. */
public abstract class AbstractOneLoginHelper {
    public abstract void setAbstractTwOneLoginListener(AbstractTwOneLoginListener listener);

    public abstract void init(Context context, String appid);

    public abstract void preGetToken();

    public abstract void preGetToken(boolean isRequestToken);

    public abstract void requestToken(Activity activity, boolean isHiddenRegister);

    public abstract void requestToken(Activity activity, String agreementUrl, boolean isHiddenRegister);
}
