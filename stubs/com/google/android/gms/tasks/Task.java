// Stand-in for Google Play services Tasks (com.google.android.gms.tasks), not served by the
// registry: the result of an asynchronous call.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    /** Called with the result once the task has succeeded. */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) listener.onSuccess(task.getResult());
            }
        });
    }

    /** Called with the error once the task has failed. */
    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (!task.isSuccessful() && !task.isCanceled()) listener.onFailure(task.getException());
            }
        });
    }

    /** Called once the task has been canceled. */
    public Task<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isCanceled()) listener.onCanceled();
            }
        });
    }

    public boolean isCanceled() {
        return false;
    }

    /** The result, or the failure thrown when it is of the given type. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        Exception e = getException();
        if (e != null && exceptionType.isInstance(e)) {
            throw exceptionType.cast(e);
        }
        return getResult();
    }
}
