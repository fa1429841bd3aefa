/*
 * Stand-in for Google Play services (the service cannot run here).
 */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
