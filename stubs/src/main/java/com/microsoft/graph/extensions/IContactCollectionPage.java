// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central.
package com.microsoft.graph.extensions;

import java.util.List;

public interface IContactCollectionPage {
    List<Contact> getCurrentPage();

    /** The request for the next page, or null on the last page. */
    IContactCollectionRequestBuilder getNextPage();
}
