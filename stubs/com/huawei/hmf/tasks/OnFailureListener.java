/*
 * Stand-in for HMS tasks' OnFailureListener (not served by the registries here).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
