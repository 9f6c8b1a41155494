// Stand-in for com.google.firebase.functions.HttpsCallableReference (firebase-functions is not
// served by Maven Central). No call reaches a server. The access-code and licence functions
// (redeemAccessCode, verifyAccessCodeDevice, revokeDeviceAccess, lookupAccessCodeOwner and any
// other access, licence, premium or entitlement check) always refuse with PERMISSION_DENIED; every
// other function fails as UNAVAILABLE. Both come back as a failed Task holding a
// FirebaseFunctionsException.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class HttpsCallableReference {
    private static final String[] REFUSED_NAME_PARTS = {
            "accesscode", "deviceaccess", "licen", "premium", "entitlement", "subscription", "purchase"
    };

    private final String name;
    private final String region;

    HttpsCallableReference(String name, String region) {
        this.name = name;
        this.region = region;
    }

    public Task<HttpsCallableResult> call(Object data) {
        if (isAccessCheck(name)) {
            return Tasks.forException(new FirebaseFunctionsException(
                    name + " refused: no licence server in this build",
                    FirebaseFunctionsException.Code.PERMISSION_DENIED, null));
        }
        return Tasks.forException(new FirebaseFunctionsException(
                name + " unavailable: no functions backend for " + region + " in this build",
                FirebaseFunctionsException.Code.UNAVAILABLE, null));
    }

    private static boolean isAccessCheck(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String part : REFUSED_NAME_PARTS) {
            if (lower.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
