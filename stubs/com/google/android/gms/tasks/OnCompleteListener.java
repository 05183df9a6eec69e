// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), not served by the
// registry: called once a Task is complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
