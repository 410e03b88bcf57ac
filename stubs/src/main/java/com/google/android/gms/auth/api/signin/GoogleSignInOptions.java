// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    /**
     * Requests nothing here; the real default also requests the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    final boolean emailRequested;
    final String serverClientId;
    final List<Scope> scopes;

    private GoogleSignInOptions(boolean emailRequested, String serverClientId, List<Scope> scopes) {
        this.emailRequested = emailRequested;
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private boolean emailRequested;
        private String serverClientId;
        private final List<Scope> scopes = new ArrayList<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            emailRequested = options.emailRequested;
            serverClientId = options.serverClientId;
            scopes.addAll(options.scopes);
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            // Any value, even null or empty, is accepted here; the real builder rejects an empty
            // server client id.
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(emailRequested, serverClientId, new ArrayList<>(scopes));
        }
    }
}
