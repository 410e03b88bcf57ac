// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central: the contact fields the app reads.
package com.microsoft.graph.extensions;

import java.util.Calendar;
import java.util.List;

public class Contact {
    public Calendar birthday;
    public String displayName;
    public List<EmailAddress> emailAddresses;
    public String jobTitle;
    public String companyName;
    public List<String> homePhones;
    public String mobilePhone;
    public List<String> businessPhones;
}
