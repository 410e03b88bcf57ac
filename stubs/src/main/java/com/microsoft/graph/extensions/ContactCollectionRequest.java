// Stand-in for the Microsoft Graph SDK for Android 1.x (com.microsoft.graph:msgraph-sdk-android), not on Maven Central: GETs one page of the contact
// collection (JSON as the Graph API sends it: "value" and "@odata.nextLink") on a worker thread and calls back on
// the main thread.
package com.microsoft.graph.extensions;

import android.os.Handler;
import android.os.Looper;

import com.microsoft.graph.authentication.IAuthenticationProvider;
import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.core.ClientException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ContactCollectionRequest {
    private final String requestUrl;
    private final IAuthenticationProvider authenticationProvider;

    public ContactCollectionRequest(String requestUrl, IAuthenticationProvider authenticationProvider) {
        this.requestUrl = requestUrl;
        this.authenticationProvider = authenticationProvider;
    }

    public void get(final ICallback<IContactCollectionPage> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IContactCollectionPage page = null;
                ClientException error = null;
                try {
                    page = parsePage(new JSONObject(fetch()));
                } catch (Exception e) {
                    error = e instanceof ClientException ? (ClientException) e : new ClientException("Error during http request", e);
                }
                final IContactCollectionPage result = page;
                final ClientException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.failure(failure);
                        } else {
                            callback.success(result);
                        }
                    }
                });
            }
        }).start();
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setRequestProperty("Accept", "application/json");
            authenticationProvider.authenticateRequest(connection);
            int code = connection.getResponseCode();
            // Any status outside 2xx fails here as a plain ClientException naming the code,
            // whereas the SDK raises a GraphServiceException that carries the service's error
            // body.
            if (code / 100 != 2) {
                throw new ClientException("Graph service returned " + code + " for " + requestUrl, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Only the fields read below are filled in, so every other contact property stays unset,
     * whereas the SDK deserializes the whole JSON object into the contact.
     */
    private IContactCollectionPage parsePage(JSONObject json) throws JSONException, ParseException {
        List<Contact> contacts = new ArrayList<>();
        JSONArray values = json.getJSONArray("value");
        for (int i = 0; i < values.length(); i++) {
            JSONObject item = values.getJSONObject(i);
            Contact contact = new Contact();
            contact.displayName = string(item, "displayName");
            contact.jobTitle = string(item, "jobTitle");
            contact.companyName = string(item, "companyName");
            contact.mobilePhone = string(item, "mobilePhone");
            contact.homePhones = strings(item, "homePhones");
            contact.businessPhones = strings(item, "businessPhones");
            String birthday = string(item, "birthday");
            if (birthday != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                contact.birthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                contact.birthday.setTime(format.parse(birthday));
            }
            JSONArray emails = item.optJSONArray("emailAddresses");
            if (emails != null) {
                contact.emailAddresses = new ArrayList<>();
                for (int j = 0; j < emails.length(); j++) {
                    EmailAddress email = new EmailAddress();
                    email.name = string(emails.getJSONObject(j), "name");
                    email.address = string(emails.getJSONObject(j), "address");
                    contact.emailAddresses.add(email);
                }
            }
            contacts.add(contact);
        }
        String nextLink = string(json, "@odata.nextLink");
        return new ContactCollectionPage(contacts,
                nextLink == null ? null : new ContactCollectionRequestBuilder(nextLink, authenticationProvider));
    }

    private static String string(JSONObject json, String name) throws JSONException {
        return json.has(name) && !json.isNull(name) ? json.getString(name) : null;
    }

    private static List<String> strings(JSONObject json, String name) throws JSONException {
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
