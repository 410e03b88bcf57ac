// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk), AndroidX-only when served.
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class Company {
    final Map<String, Object> attributes;

    private Company(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public static final class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withCompanyId(String companyId) {
            attributes.put("id", companyId);
            return this;
        }

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Company build() {
            return new Company(attributes);
        }
    }
}
