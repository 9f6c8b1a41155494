/*
 * Publishes one piece of loaded content detail to the matching LiveData of a
 * ContentMoreInfoViewModel. It does so only while the request that produced the piece is still the
 * view model's current generation. The kind passed at construction picks both the expected value
 * type and the target. Kind 0 is the similar-content list, 1 is rating info for favoriteState, 2
 * is a ListPair for detailsState and 3 is the cast list; any other value is the trailer list.
 * postValue is used, so accept may run on any thread.
 */
package app.async.callbacks;

import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import app.ui.adapter.ListPair;
import app.ui.adapter.RatingInfo;

import java.util.List;
import java.util.function.Consumer;

public final class ContentMoreInfoObserver implements Consumer {
    public final int kind;
    public final ContentMoreInfoViewModel viewModel;
    /**
     * Generation captured when the load started. Results from a superseded request fail
     * isCurrentGeneration and are discarded rather than overwriting newer data.
     */
    public final long requestId;

    public ContentMoreInfoObserver(ContentMoreInfoViewModel viewModel, long requestId, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.requestId = requestId;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                ContentMoreInfoViewModel this$0 = this.viewModel;
                if (this$0.isCurrentGeneration(this.requestId)) {
                    this$0.similarState.postValue(list);
                    // Only this branch posts isLoading false; the other kinds leave that flag as
                    // it is.
                    this$0.isLoading.postValue(Boolean.FALSE);
                    return;
                }
                return;
            case 1:
                RatingInfo ratingInfo = (RatingInfo) obj;
                ContentMoreInfoViewModel this$02 = this.viewModel;
                if (this$02.isCurrentGeneration(this.requestId)) {
                    this$02.favoriteState.postValue(ratingInfo);
                    return;
                }
                return;
            case 2:
                ListPair listPair = (ListPair) obj;
                ContentMoreInfoViewModel this$03 = this.viewModel;
                if (this$03.isCurrentGeneration(this.requestId)) {
                    this$03.detailsState.postValue(listPair);
                    return;
                }
                return;
            case 3:
                List list2 = (List) obj;
                ContentMoreInfoViewModel this$04 = this.viewModel;
                if (this$04.isCurrentGeneration(this.requestId)) {
                    this$04.castState.postValue(list2);
                    return;
                }
                return;
            default:
                List list3 = (List) obj;
                ContentMoreInfoViewModel this$05 = this.viewModel;
                if (this$05.isCurrentGeneration(this.requestId)) {
                    this$05.trailerState.postValue(list3);
                    return;
                }
                return;
        }
    }
}
