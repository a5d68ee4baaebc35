/*
 * Callbacks of the one-click login: pre-fetch results, token results, page creation and the page's
 * three navigation buttons. ExampleGame stores the user in onRequestTokenSuccess.
 */
package com.eltator.gamesdk.onelogin;

/** What the SDK's caller hears of the one-click login. */
public abstract class AbstractTwOneLoginListener {
    public abstract void gotoAccountLogin();

    public abstract void gotoRegister();

    public abstract void gotoOrderPhoneLogin();

    public abstract void onPreGetTokenSuccess(String number, boolean isRequestToken);

    public abstract void onPreGetTokenFail(int status, String message);

    public abstract void onRequestTokenSuccess(String processId, String token, String authcode);

    public abstract void onRequestTokenFail(int status, String message);

    public abstract void onAuthActivityCreate();
}
