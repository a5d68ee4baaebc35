package com.eltator.gamesdk.net.status;

/**
 * A process-wide static; nothing shown here resets it.
 */
public class TwBaseInfo {
    /** "1" when the SDK server asks for the channel logo; null until its answer sets it. */
    public static String gEltatorLogo;
}
