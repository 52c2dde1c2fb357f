/*
 * Supplies one random UUID string, created when the class loads and returned unchanged for the
 * rest of the process.
 */
package app.util;

import java.util.UUID;

public final class TokenHelper {
    private static final String clientToken = UUID.randomUUID().toString(); // 프로세스당 하나

    public static String getClientToken() {
        return clientToken;
    }
}
