// Stand-in for Play Games Services v2 (com.google.android.gms.games), not served by the registry:
// the achievements a test has defined (PlayGames.setAchievements), kept here and changed by
// unlock/increment/setSteps. Calls fail with ApiException 4 (SIGN_IN_REQUIRED) when nobody is
// signed in, and with 3001 (unknown achievement) for an id that was not defined.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

/**
 * Unlike Play Games, incrementImmediate and setStepsImmediate here accept a standard achievement
 * too, where the real service fails with status 3002.
 */
public class AchievementsClient {
    public static final int UNKNOWN_ACHIEVEMENT = 3001;

    private Achievement find(String id) throws ApiException {
        if (PlayGames.signedInPlayer == null) {
            throw new ApiException(PlayGames.SIGN_IN_REQUIRED, "not signed in");
        }
        Achievement achievement = PlayGames.achievements.get(id);
        if (achievement == null) {
            throw new ApiException(UNKNOWN_ACHIEVEMENT, "unknown achievement " + id);
        }
        return achievement;
    }

    public Task<Void> unlockImmediate(String id) {
        try {
            find(id).unlock();
            return Tasks.forResult(null);
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public void unlock(String id) {
        unlockImmediate(id);
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        try {
            Achievement achievement = find(id);
            return Tasks.forResult(achievement.setCurrentSteps(achievement.getCurrentSteps() + numSteps));
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public void increment(String id, int numSteps) {
        incrementImmediate(id, numSteps);
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        try {
            Achievement achievement = find(id);
            return Tasks.forResult(achievement.setCurrentSteps(Math.max(achievement.getCurrentSteps(), numSteps)));
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public void setSteps(String id, int numSteps) {
        setStepsImmediate(id, numSteps);
    }

    /**
     * forceReload is ignored here, and the loaded data is never marked stale.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (PlayGames.signedInPlayer == null) {
            return Tasks.forException(new ApiException(PlayGames.SIGN_IN_REQUIRED, "not signed in"));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements.values())), false));
    }
}
