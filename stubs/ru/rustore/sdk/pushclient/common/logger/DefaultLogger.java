// Stand-in for RuStore push (ru.rustore.sdk.pushclient), not served by the registry: the logger
// handed to init.
package ru.rustore.sdk.pushclient.common.logger;

public class DefaultLogger {
    public DefaultLogger() {
    }
}
