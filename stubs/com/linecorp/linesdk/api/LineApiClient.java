// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.api), not served: logout has nothing to end.
package com.linecorp.linesdk.api;

public class LineApiClient {
    public void logout() {
    }
}
