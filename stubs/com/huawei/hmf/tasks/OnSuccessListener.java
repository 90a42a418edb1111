/*
 * Stand-in for HMS tasks' OnSuccessListener (not served by the registries here).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
