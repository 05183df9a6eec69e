/*
 * Stand-in for Expo's module base class (expo.modules.kotlin.modules.Module, Expo host).
 * sendEvent hands the event to the JS side; here it records what was sent.
 */
package expo.modules.kotlin.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Module {

    /** Events sent to JS, as {name, body}, oldest first. */
    public final List<Object[]> sentEvents = new ArrayList<>();

    public void sendEvent(String name, Map<String, ?> body) {
        sentEvents.add(new Object[]{name, body});
    }
}
