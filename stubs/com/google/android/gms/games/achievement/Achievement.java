// Stand-in for Play Games Services v2 (com.google.android.gms.games.achievement), not served by the
// registry: one achievement of the game, as a test defines it.
package com.google.android.gms.games.achievement;

/**
 * Play Games declares Achievement as a read-only interface; this stub is a class that can be built
 * and changed directly.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final String name;
    private final String description;
    private final int type;
    private final int totalSteps;
    private int state;
    private int currentSteps;
    private long lastUpdatedTimestamp;

    public Achievement(String achievementId, String name, String description, int type, int state, int currentSteps, int totalSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.description = description;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /** Unlocks it. */
    public void unlock() {
        state = STATE_UNLOCKED;
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    /** Sets the steps (capped at the total), unlocking it at the total; answers whether unlocked. */
    public boolean setCurrentSteps(int steps) {
        // For example, with 5 total and 3 current steps, an increment of 4 caps the steps at 5 and
        // unlocks it.
        currentSteps = Math.min(steps, totalSteps);
        lastUpdatedTimestamp = System.currentTimeMillis();
        if (currentSteps >= totalSteps) {
            state = STATE_UNLOCKED;
        }
        return state == STATE_UNLOCKED;
    }
}
