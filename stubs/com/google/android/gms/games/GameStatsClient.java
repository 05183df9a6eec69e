// Stand-in for Play Games Services v2 (com.google.android.gms.games), not served by the registry:
// recorded game events are kept in PlayGames.recordedEvents; an upload request sends nothing.
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GameStatsClient {
    public Task<Void> recordEvent(PlayerGameEvent event) {
        PlayGames.recordedEvents.add(event);
        return Tasks.forResult(null);
    }

    public Task<Void> requestEventsUpload() {
        return Tasks.forResult(null);
    }
}
