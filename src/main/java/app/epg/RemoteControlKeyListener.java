/*
 * Key listener for rows of the remote-control mapping screen. Its three variants follow one
 * pattern but act on different holders: variant 0 on a PlayerControlHolder, variant 1 on a
 * TypedViewHolder, and any other variant on a ViewRegistry. Only key-down events are handled.
 * Centre or Enter assigns the stored key to the holder's target, and up moves focus to the row's
 * title when allowed. Back moves focus to the title and schedules a focus task 80 ms later. Any
 * other key or action returns false, so default handling continues.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;

import app.remote.ColorButton;
import app.remote.RemoteKey;
import com.albevo.wave_iptv.RemoteControlMappingFragment;

public final class RemoteControlKeyListener implements View.OnKeyListener {
    public final RemoteControlMappingFragment fragment;
    /**
     * The holder is cast in onKey according to the variant. The key enum must be a ColorButton for
     * variants 0 and 1 and a RemoteKey for the rest, or the cast throws.
     */
    public final Object holder;
    public final Enum key;
    /**
     * When false, the up key is not consumed here and normal focus search moves the focus instead.
     */
    public final boolean focusTitleOnUp;
    public final int variant;

    public RemoteControlKeyListener(RemoteControlMappingFragment remoteControlMappingFragment, Object obj, Enum keyEnum, boolean z2, int i) {
        this.variant = i;
        this.fragment = remoteControlMappingFragment;
        this.holder = obj;
        this.key = keyEnum;
        this.focusTitleOnUp = z2;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        RemoteControlMappingFragment remoteControlMappingFragment = this.fragment;
        Object obj = this.holder;
        switch (this.variant) {
            case 0:
                remoteControlMappingFragment.getClass();
                boolean z2 = false;
                // Checking ACTION_DOWN means the matching key-up returns false. Codes 23 and 66
                // are KEYCODE_DPAD_CENTER and KEYCODE_ENTER, 19 is KEYCODE_DPAD_UP and 4 is
                // KEYCODE_BACK.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    PlayerControlHolder playerControlHolder = (PlayerControlHolder) obj;
                    if (i == 23 || i == 66) {
                        remoteControlMappingFragment.assignRemoteAction(playerControlHolder.controller, (ColorButton) this.key);
                        z2 = true;
                    } else {
                        View view2 = playerControlHolder.titleView;
                        if (i == 19 && this.focusTitleOnUp) {
                            view2.requestFocus();
                            z2 = true;
                        } else if (i == 4) {
                            view2.requestFocus();
                            view2.postDelayed(new FocusRestoreTask(remoteControlMappingFragment, playerControlHolder, 0), 80L);
                            z2 = true;
                        }
                    }
                }
                return z2;
            case 1:
                remoteControlMappingFragment.getClass();
                boolean z10 = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    TypedViewHolder typedViewHolder = (TypedViewHolder) obj;
                    if (i == 23 || i == 66) {
                        // Same flow as variant 0, but Enter assigns an EPG action for the holder's
                        // host and Back posts an EpgRowFocusRunnable in mode 1.
                        remoteControlMappingFragment.assignEpgAction(typedViewHolder.host, (ColorButton) this.key);
                        z10 = true;
                    } else {
                        View view3 = typedViewHolder.title;
                        if (i == 19 && this.focusTitleOnUp) {
                            view3.requestFocus();
                            z10 = true;
                        } else if (i == 4) {
                            view3.requestFocus();
                            view3.postDelayed(new EpgRowFocusRunnable(remoteControlMappingFragment, typedViewHolder, 1), 80L);
                            z10 = true;
                        }
                    }
                }
                return z10;
            default:
                remoteControlMappingFragment.getClass();
                boolean z11 = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    ViewRegistry viewRegistry = (ViewRegistry) obj;
                    if (i == 23 || i == 66) {
                        // Here the key is cast to RemoteKey and assigned to the registry's
                        // listener, and Back posts FocusRestoreTask2.
                        remoteControlMappingFragment.assignRemoteKey(viewRegistry.listener, (RemoteKey) this.key);
                        z11 = true;
                    } else {
                        View view4 = viewRegistry.label;
                        if (i == 19 && this.focusTitleOnUp) {
                            view4.requestFocus();
                            z11 = true;
                        } else if (i == 4) {
                            view4.requestFocus();
                            view4.postDelayed(new FocusRestoreTask2(remoteControlMappingFragment, viewRegistry, 0), 80L);
                            z11 = true;
                        }
                    }
                }
                return z11;
        }
    }
}
