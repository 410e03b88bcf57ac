// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central. The service root is the local server
// stand-in: the system property msgraph.baseUrl (default http://127.0.0.1:18080/) followed by v1.0, in place of
// https://graph.microsoft.com/v1.0.
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.IClientConfig;

public class GraphServiceClient {
    private final IClientConfig config;
    private final String serviceRoot = System.getProperty("msgraph.baseUrl", "http://127.0.0.1:18080/") + "v1.0";

    private GraphServiceClient(IClientConfig config) {
        this.config = config;
    }

    public UserRequestBuilder getMe() {
        return new UserRequestBuilder(serviceRoot + "/me", config.getAuthenticationProvider());
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public GraphServiceClient buildClient() {
            return new GraphServiceClient(config);
        }
    }
}
