// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: the game service; no player is signed in until a test sets one (setTestPlayer).
package com.huawei.hms.jos.games;

import android.app.Activity;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClient;
import com.huawei.hms.jos.games.player.PlayersClientImpl;

public class Games {
    private static Player testPlayer;

    public static class BuoyClient {
        public boolean shown;

        public void showFloatWindow() {
            shown = true;
        }

        public void hideFloatWindow() {
            shown = false;
        }
    }

    private static final BuoyClient BUOY = new BuoyClient();

    /** Test hook: the signed-in player (null: none). */
    public static void setTestPlayer(Player player) {
        testPlayer = player;
    }

    public static Player getTestPlayer() {
        return testPlayer;
    }

    public static BuoyClient getBuoyClient(Activity activity) {
        return BUOY;
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClientImpl();
    }
}
