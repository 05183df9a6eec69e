// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: the player a test has set (Games.setTestPlayer), or ApiException 7400 "not signed in".
package com.huawei.hms.jos.games.player;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.Games;

public class PlayersClientImpl implements PlayersClient {
    @Override
    public Task<Player> getCurrentPlayer() {
        Player player = Games.getTestPlayer();
        return player == null ? Task.<Player>forException(new ApiException(7400, "not signed in")) : Task.forResult(player);
    }

    @Override
    public Task<Player> getGamePlayer() {
        return getCurrentPlayer();
    }
}
