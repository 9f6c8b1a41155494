package callbacks;

import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel;

import java.util.function.Consumer;

/**
 * Publishes one result of the more-info load to its LiveData (kind 0 credits, 1 trailer,
 * 2 recommendations, 3 similar), unless a newer request has started since.
 */
public final class ResultConsumer implements Consumer<Object> {
    private final ContentMoreInfoViewModel viewModel;
    private final long requestId;
    private final int kind;

    public ResultConsumer(ContentMoreInfoViewModel viewModel, long requestId, int kind) {
        this.viewModel = viewModel;
        this.requestId = requestId;
        this.kind = kind;
    }

    @Override
    public void accept(Object result) {
        if (!viewModel.isCurrentGeneration(requestId)) {
            return;
        }
        switch (kind) {
            case 0:
                viewModel.castState.postValue(result);
                break;
            case 1:
                viewModel.trailerState.postValue(result);
                break;
            case 2:
                viewModel.recommendations.postValue(result);
                break;
            default:
                viewModel.similarState.postValue(result);
                break;
        }
    }
}
