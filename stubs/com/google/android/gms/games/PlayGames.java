// Stand-in for Play Games Services v2 (com.google.android.gms.games), not served by the registry.
// Holds the stand-in's state: nobody is signed in and no achievement exists until a test sets them
// (setSignedInPlayer, setAchievements).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class PlayGames {
    public static final int SIGN_IN_REQUIRED = 4;

    static Player signedInPlayer;
    static String serverAuthCode;
    static final LinkedHashMap<String, Achievement> achievements = new LinkedHashMap<>();
    /** The game events handed to GameStatsClient.recordEvent. */
    public static final List<PlayerGameEvent> recordedEvents = new ArrayList<>();

    private PlayGames() {
    }

    /** Test hook: the signed-in player and the server auth code it grants (null: signed out). */
    public static void setSignedInPlayer(Player player, String authCode) {
        signedInPlayer = player;
        serverAuthCode = authCode;
    }

    /** Test hook: the achievements of the game. */
    public static void setAchievements(List<Achievement> list) {
        achievements.clear();
        for (Achievement achievement : list) {
            achievements.put(achievement.getAchievementId(), achievement);
        }
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static GameStatsClient getGameStatsClient(Activity activity) {
        return new GameStatsClient();
    }
}
