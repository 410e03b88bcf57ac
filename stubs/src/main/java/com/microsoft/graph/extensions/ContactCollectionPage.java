// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central.
package com.microsoft.graph.extensions;

import java.util.List;

public class ContactCollectionPage implements IContactCollectionPage {
    private final List<Contact> currentPage;
    private final IContactCollectionRequestBuilder nextPage;

    public ContactCollectionPage(List<Contact> currentPage, IContactCollectionRequestBuilder nextPage) {
        this.currentPage = currentPage;
        this.nextPage = nextPage;
    }

    @Override
    public List<Contact> getCurrentPage() {
        return currentPage;
    }

    @Override
    public IContactCollectionRequestBuilder getNextPage() {
        return nextPage;
    }
}
