// Stand-in for DCloud uni-app (io.dcloud.feature.uniapp), not served by the registry: base of a
// native module that uni-app JS calls.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
}
