/* Stand-in for the Google+ sign-in API: the person and account name come from the client's device account. */
package com.google.android.gms.plus;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static class AccountApi {
        public static String getAccountName(GoogleApiClient client) {
            return client.getAccount().name;
        }

        /** The stand-in keeps no default account: connect() always takes the device's first one. */
        public static void clearDefaultAccount(GoogleApiClient client) {
        }

        public static PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
            return new PendingResult<>(new Status());
        }
    }

    public static class PeopleApi {
        public static Person getCurrentPerson(GoogleApiClient client) {
            String name = client.getAccount().name;
            return new Person(name, name.replaceFirst("@.*", ""),
                    "https://plus.google.com/s2/photos/profile/" + Uri.encode(name) + "?sz=50");
        }
    }
}
