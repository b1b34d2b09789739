// Stand-in for Google Play tasks (not the real one): a task that has already succeeded.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Called at once on the calling thread here, unlike the real Task.
        listener.onSuccess(result);
        return this;
    }
}
