/*
 * Stand-in for Google Play services' tasks (the service cannot run here).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
