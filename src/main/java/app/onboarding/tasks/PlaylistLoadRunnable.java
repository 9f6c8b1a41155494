package app.onboarding.tasks;

import androidx.fragment.app.Fragment;

/**
 * Runnable shared by several screens; kind picks the work. Kind 2 is CloudSyncFragment's UI-thread
 * hop: the wrapped runnable runs only while the fragment is still added, so a late background
 * result never touches a closed screen. Kind 0 starts AppIntroActivity's
 * import of a playlist load request. Kind 1: the content summary dialog's timeout closes the dialog
 * and moves on as its OK button does, unless OK already did. Kind 10: the first row of a choice
 * list (ChoiceAdapter) takes the focus once laid out.
 */
public final class PlaylistLoadRunnable implements Runnable {

    public final Object owner;
    public final Object arg;
    public final int kind;

    public PlaylistLoadRunnable(Object owner, Object arg, int kind) {
        this.owner = owner;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                Fragment fragment = (Fragment) owner;
                if (fragment.isAdded()) {
                    ((Runnable) arg).run();
                }
                return;
            }
            case 0: {
                // AppIntroActivity's cloud-synced playlist: its import starts like a typed-in one,
                // with the foreground import service and a new M3uLoadTask.
                com.albevo.wave_iptv.onboarding.AppIntroActivity activity =
                        (com.albevo.wave_iptv.onboarding.AppIntroActivity) owner;
                PlaylistLoadRequest request = (PlaylistLoadRequest) arg;
                activity.showLoadingDialog();
                activity.m3uLoadTask = new M3uLoadTask(activity);
                activity.startPlaylistImportService(request.name);
                activity.m3uLoadTask.execute(request);
                return;
            }
            case 1: {
                android.app.Dialog dialog = (android.app.Dialog) arg;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    ((com.albevo.wave_iptv.onboarding.AppIntroActivity) owner).navigateToNextScreen();
                }
                return;
            }
            case 10: {
                androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) arg;
                androidx.recyclerview.widget.RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
                if (first != null) first.itemView.requestFocus();
                else list.requestFocus();
                return;
            }
            default:
                throw new UnsupportedOperationException("PlaylistLoadRunnable kind " + kind + " is not written");
        }
    }
}
