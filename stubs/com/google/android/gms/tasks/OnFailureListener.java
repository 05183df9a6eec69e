// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), not served by the
// registry: called with the error of a failed Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
