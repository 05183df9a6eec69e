// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry.
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;

public interface PlayersClient {
    Task<Player> getCurrentPlayer();

    Task<Player> getGamePlayer();
}
