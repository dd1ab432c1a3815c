/* A stand-in for the Huawei HMS hmf tasks OnSuccessListener (not served by any registry): no HMS service here, so it is the listener interface only. */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
