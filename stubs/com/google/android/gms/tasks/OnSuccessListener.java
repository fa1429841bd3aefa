/*
 * Stand-in for Google Play services' tasks (the service cannot run here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
