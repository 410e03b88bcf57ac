// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central.
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public abstract class DefaultClientConfig implements IClientConfig {
    public static IClientConfig createWithAuthenticationProvider(final IAuthenticationProvider provider) {
        return new DefaultClientConfig() {
            @Override
            public IAuthenticationProvider getAuthenticationProvider() {
                // Only the provider is supplied; the real config also gives the executors, HTTP
                // provider, serializer and logger.
                return provider;
            }
        };
    }
}
