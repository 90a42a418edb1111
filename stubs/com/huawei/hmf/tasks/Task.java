/*
 * Stand-in for HMS tasks' Task (not served by the registries here): a task that is already done,
 * with a result or an exception; a listener runs at once, or on the executor it comes with.
 */
package com.huawei.hmf.tasks;

import java.util.concurrent.Executor;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(Executor executor, final OnSuccessListener<TResult> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                addOnSuccessListener(listener);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Executor executor, final OnFailureListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                addOnFailureListener(listener);
            }
        });
        return this;
    }
}
