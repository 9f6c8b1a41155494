/*
 * Builds a table indexed by FirebaseFunctionsException.Code ordinals that gives six codes the case
 * numbers 1 to 6 and leaves every other code at 0. Each entry is set in its own try block, so a
 * constant missing from the runtime library (NoSuchFieldError) skips only that entry.
 */
package app.content;

import com.google.firebase.functions.FirebaseFunctionsException;

public abstract class FunctionsErrorCodeMap {
    // Lookup table from FirebaseFunctionsException.Code ordinals to switch case indices.
    public static final int[] $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code = new int[FirebaseFunctionsException.Code.values().length];

    static {
        try {
            // INVALID_ARGUMENT's slot becomes 1; an unlisted code such as OK keeps the default 0.
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.INVALID_ARGUMENT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.PERMISSION_DENIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.RESOURCE_EXHAUSTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.FAILED_PRECONDITION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$google$firebase$functions$FirebaseFunctionsException$Code[FirebaseFunctionsException.Code.UNAUTHENTICATED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
