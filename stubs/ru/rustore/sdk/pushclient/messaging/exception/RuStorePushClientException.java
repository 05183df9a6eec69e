// Stand-in for RuStore push (ru.rustore.sdk.pushclient), not served by the registry: an error
// handed to the messaging service.
package ru.rustore.sdk.pushclient.messaging.exception;

public class RuStorePushClientException extends RuntimeException {
    public RuStorePushClientException(String message) {
        super(message);
    }
}
