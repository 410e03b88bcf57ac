// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth): the signed-in test account. As with the real
// service, the e-mail is only given when requested, and a server auth code only when one was requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final GoogleSignInOptions options;

    /**
     * Account data here comes only from the options; the id, id token and photo getters of the
     * real account are absent.
     */
    GoogleSignInAccount(GoogleSignInOptions options) {
        this.options = options;
    }

    public String getDisplayName() {
        return "Test User";
    }

    public String getGivenName() {
        return "Test";
    }

    public String getFamilyName() {
        return "User";
    }

    public String getEmail() {
        return options.emailRequested ? "test.user@example.com" : null;
    }

    public String getServerAuthCode() {
        return options.serverClientId != null ? "test-google-server-auth-code" : null;
    }
}
