/*
 * Holds the broker address and client id as plain fields; both stay null until set.
 */
package unnamed;

/**
 * Where the MQTT client connects: the broker URI (e.g. tcp://host:1883) and the client id.
 */
public class MqttConfig {

    private String serverUri;
    private String clientId;

    /**
     * Named for a URL but stores into serverUri, which getServerUri returns unchanged.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUri = serverUrl;
    }

    public String getServerUri() {
        return serverUri;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
