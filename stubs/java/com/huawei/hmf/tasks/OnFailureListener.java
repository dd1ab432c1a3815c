/* A stand-in for the Huawei HMS hmf tasks OnFailureListener (not served by any registry): no HMS service here, so it is the listener interface only. */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
