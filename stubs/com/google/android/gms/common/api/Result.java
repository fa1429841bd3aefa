/*
 * Stand-in for Google Play services (the service cannot run here).
 */
package com.google.android.gms.common.api;

public interface Result {
}
