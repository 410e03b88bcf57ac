// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk), AndroidX-only when served.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    final Map<String, Object> attributes;
    final Map<String, Object> customAttributes;

    private UserAttributes(Builder builder) {
        attributes = builder.attributes;
        customAttributes = builder.customAttributes;
    }

    public static final class Builder {
        private final Map<String, Object> attributes = new HashMap<>();
        private final Map<String, Object> customAttributes = new HashMap<>();

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.put("phone", phone);
            return this;
        }

        public Builder withSignedUpAt(Long signedUpAt) {
            attributes.put("signed_up_at", signedUpAt);
            return this;
        }

        public Builder withLanguageOverride(String languageOverride) {
            attributes.put("language_override", languageOverride);
            return this;
        }

        public Builder withCompany(Company company) {
            // Each call replaces the single company kept here, while Intercom's builder adds every
            // company it is given to a list.
            attributes.put("company", company.attributes);
            return this;
        }

        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(this);
        }
    }
}
