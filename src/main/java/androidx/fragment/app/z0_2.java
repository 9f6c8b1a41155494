package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * The activity result contract handed to registerForActivityResult, chosen by kind:
 * 5 starts an activity for its result (Intent in, ActivityResult out), 2 opens a document
 * (MIME types in, Uri out), 1 gets content (a MIME type in, Uri out).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class z0_2 extends ActivityResultContract<Object, Object> {
    public final int a;
    private final ActivityResultContract contract;

    public z0_2(int kind) {
        this.a = kind;
        switch (kind) {
            case 1:
                contract = new ActivityResultContracts.GetContent();
                break;
            case 2:
                contract = new ActivityResultContracts.OpenDocument();
                break;
            case 5:
                contract = new ActivityResultContracts.StartActivityForResult();
                break;
            default:
                throw new IllegalArgumentException("Unknown contract kind " + kind);
        }
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        return contract.createIntent(context, input);
    }

    @Override
    public SynchronousResult<Object> getSynchronousResult(Context context, Object input) {
        return contract.getSynchronousResult(context, input);
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return contract.parseResult(resultCode, intent);
    }
}
