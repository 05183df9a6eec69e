// Stand-in for Unity LevelPlay mediation (ironSource, com.unity3d.mediation), not served by the registry.
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitFailed(LevelPlayInitError error);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
