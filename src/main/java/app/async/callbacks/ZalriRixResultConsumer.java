package app.async.callbacks;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.viewmodels.ZalriRixViewModel;

import java.util.Collections;
import java.util.function.BiConsumer;

import app.zalririx.ChannelPage;
import app.zalririx.SectionListConfig;

/**
 * Consumes the result of the async ZalriRix list load and posts the
 * matching state to the ViewModel if the request is still current:
 * on success the loaded {@link ChannelPage} becomes the section config;
 * on failure an empty config is emitted instead.
 */
public final class ZalriRixResultConsumer implements BiConsumer {
    public final ZalriRixViewModel viewModel;
    public final long requestId;

    public ZalriRixResultConsumer(ZalriRixViewModel viewModel, long requestId) {
        this.viewModel = viewModel;
        this.requestId = requestId;
    }

    @Override
    public final void accept(Object res, Object ex) {
        // On failure res is not used, so a null page is only read when error is null.
        ChannelPage page = (ChannelPage) res;
        Throwable error = (Throwable) ex;
        ZalriRixViewModel vm = viewModel;
        // Results from a superseded request are ignored entirely, success or failure.
        if (vm.requestGeneration.get() == requestId) {
            if (error != null) {
                error.getMessage();
                MutableLiveData waveState = vm.waveState;
                int pageSize = vm.pageSize;
                waveState.postValue(new SectionListConfig(false, Collections.emptyList(), Collections.emptyList(), pageSize));
                return;
            }
            MutableLiveData waveState = vm.waveState;
            int pageSize = vm.pageSize;
            // The config's items are the sections and its secondary items the featured cards.
            waveState.postValue(new SectionListConfig(false, page.channels, page.categories, pageSize));
        }
    }
}
