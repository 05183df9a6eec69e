// Stand-in for Telegram Passport (org.telegram.passport), not served by the registry: the data asked for.
package org.telegram.passport;

import java.util.Arrays;
import java.util.List;

public class PassportScope {
    public final List<String> data;

    public PassportScope(String... data) {
        this.data = Arrays.asList(data);
    }
}
