// Stand-in for Huawei HMS Core tasks (com.huawei.hmf.tasks), not served by the registry: the result of an HMS call, already complete.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
