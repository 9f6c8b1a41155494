/*
 * Supplier that turns a URL into a checked URL string. It rethrows every failure as
 * RuntimeException because get cannot throw checked exceptions. Kind 0 resolves a short link and
 * validates the result, while any other kind uses the activity's M3U verification.
 */
package app.onboarding.tasks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Supplier;

import app.util.UrlValidationUtils;

// Resolves and validates a playlist URL, wrapping failures in RuntimeException.
public final class ValidatedUrlSupplier implements Supplier {
    public final int kind;

    public final AppIntroActivity activity;

    public final String url;

    public ValidatedUrlSupplier(AppIntroActivity activity, String input, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = input;
    }

    @Override
    public final Object get() {
        final AppIntroActivity activity = this.activity;
        final String url = this.url;
        switch (kind) {
            case 0:
                try {
                    final String resolvedUrl = activity.resolveShortUrl(url);
                    final app.model.ParseResult urlValidation = UrlValidationUtils.validateUrl(resolvedUrl);

                    if (!urlValidation.valid) {
                        // This is thrown inside the try, so the first catch below rewraps it with
                        // e.detail as the RuntimeException message.
                        throw new ValidationException((String) urlValidation.error, "post_resolution_validation_failed");
                    }
                    return (String) urlValidation.value;
                } catch (ValidationException e) {
                    throw new RuntimeException(e.detail, e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            default:
                try {
                    return activity.verifyM3uUrl(url);
                } catch (ValidationException e) {
                    // Only ValidationException is wrapped in this branch. The RuntimeException
                    // message then defaults to the cause's toString.
                    throw new RuntimeException(e);
                }
        }
    }
}
