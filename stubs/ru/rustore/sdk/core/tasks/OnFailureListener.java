// Stand-in for the RuStore SDK's task listeners (ru.rustore.sdk.core.tasks), not served by the
// registry.
package ru.rustore.sdk.core.tasks;

public interface OnFailureListener {
    void onFailure(Throwable throwable);
}
