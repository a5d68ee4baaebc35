package com.eltator.game.sdk.connect;

public class TwConnectSDK {
    /** True in the eltator's own build; a channel (qudao) partner's build sets it false. */
    public static boolean gIsEltator = true;

    /**
     * False selects the float button's _qudao icon.
     */
    public static boolean isEltator() {
        return gIsEltator;
    }
}
