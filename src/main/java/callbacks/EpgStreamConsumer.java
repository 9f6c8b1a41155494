package callbacks;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Takes the downloaded EPG stream of the onboarding's background EPG step and parses it; a failure
 * goes on to the chain's error handler (which retries damaged downloads).
 */
public final class EpgStreamConsumer implements Consumer<Object> {
    public final AppIntroActivity activity;
    public final int retryCount;
    public final int kind;

    public EpgStreamConsumer(AppIntroActivity activity, int retryCount, int kind) {
        this.activity = activity;
        this.retryCount = retryCount;
        this.kind = kind;
    }

    @Override
    public void accept(Object stream) {
        if (stream == null) {
            return;
        }
        try {
            activity.processEpgInBackground((InputStream) stream);
        } catch (IOException e) {
            throw new CompletionException(e);
        }
    }
}
