// Stand-in for Google Play tasks (not the real one): a task that has already succeeded.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
