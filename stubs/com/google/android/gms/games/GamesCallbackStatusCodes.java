/*
 * Stand-in for Google Play services' games (the service cannot run here).
 */
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {
    public static final int OK = 0;
}
