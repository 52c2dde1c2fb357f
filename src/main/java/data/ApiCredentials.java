/*
 * Holder of the region, host and client identity for API access. The key id and secret are char
 * arrays kept by reference, so this object and the caller share the same array contents.
 */
package data;

public final class ApiCredentials {
    public final String region;
    public final String host;
    public final String clientId;
    public final char[] clientKeyId;
    public final char[] clientKeySecret;

    public ApiCredentials(String region, String host, String clientId, char[] clientKeyId, char[] clientKeySecret) {
        this.region = region;
        this.host = host;
        this.clientId = clientId;
        this.clientKeyId = clientKeyId;
        this.clientKeySecret = clientKeySecret;
    }
}
