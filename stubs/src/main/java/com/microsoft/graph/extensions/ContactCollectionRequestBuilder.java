// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central.
package com.microsoft.graph.extensions;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public class ContactCollectionRequestBuilder implements IContactCollectionRequestBuilder {
    private final String requestUrl;
    private final IAuthenticationProvider authenticationProvider;

    public ContactCollectionRequestBuilder(String requestUrl, IAuthenticationProvider authenticationProvider) {
        this.requestUrl = requestUrl;
        this.authenticationProvider = authenticationProvider;
    }

    @Override
    public ContactCollectionRequest buildRequest() {
        return new ContactCollectionRequest(requestUrl, authenticationProvider);
    }
}
