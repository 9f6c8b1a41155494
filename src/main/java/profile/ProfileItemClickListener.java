/*
 * Handles each click on a profile card, with clickType choosing the action: 0 for the avatar, 1
 * for the edit icon, 2 for the delete icon, and any other value for the add card. The three
 * profile actions look up the clicked UserEntity through the holder's adapter. Each passes that
 * entity, together with a ProfileActionRunnable built for the action, to the activity's
 * ensurePinUnlocked. The add action starts AddEditProfileActivity through the activity's
 * loginLauncher.
 */
package profile;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.epg.ProfileActionRunnable;

import java.util.ArrayList;

public final class ProfileItemClickListener implements View.OnClickListener {
    /**
     * Set by ProfileViewHolder to 0, 1 or 2 on profile cards and to 3 on the add card.
     */
    public final int clickType;
    public final ProfileViewHolder holder;

    public ProfileItemClickListener(ProfileViewHolder profileViewHolder, int i) {
        this.clickType = i;
        this.holder = profileViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ProfileAdapter profileAdapter;
        ProfileSelectionActivity profileSelectionActivity;
        int adapterPosition;
        ArrayList arrayList;
        int type = this.clickType;
        ProfileViewHolder profileViewHolder = this.holder;
        // Each profile branch passes a different runnable code: the avatar passes 2, edit passes 1
        // and delete passes 0.
        switch (type) {
            case 0:
                Log.d("ProfileAdapter", "[ViewHolder] Clic sur AVATAR pos=" + profileViewHolder.getAdapterPosition());
                profileAdapter = profileViewHolder.adapter;
                profileSelectionActivity = profileAdapter.activity;
                // The position is read at click time rather than at bind time, so it follows
                // moves; -1 means the holder currently has no adapter position, such as while its
                // item is being removed, and the click is then ignored.
                if (profileSelectionActivity != null && (adapterPosition = profileViewHolder.getAdapterPosition()) != -1) {
                    arrayList = profileAdapter.profiles;
                    // Rejects the add slot and any position beyond the current list, so get never
                    // goes out of range.
                    if (adapterPosition < arrayList.size()) {
                        UserEntity userEntity = (UserEntity) arrayList.get(adapterPosition);
                        profileSelectionActivity.ensurePinUnlocked(userEntity, new ProfileActionRunnable(profileSelectionActivity, userEntity, 2));
                        // This break and the one after the if both leave the switch; the inner one
                        // only ends the path that found an entity.
                        break;
                    }
                }
                break;
            case 1:
                Log.d("ProfileAdapter", "[ViewHolder] Clic sur icÃ´ne EDIT pos=" + profileViewHolder.getAdapterPosition());
                profileAdapter = profileViewHolder.adapter;
                profileSelectionActivity = profileAdapter.activity;
                if (profileSelectionActivity != null && (adapterPosition = profileViewHolder.getAdapterPosition()) != -1) {
                    arrayList = profileAdapter.profiles;
                    if (adapterPosition < arrayList.size()) {
                        UserEntity userEntity2 = (UserEntity) arrayList.get(adapterPosition);
                        Log.d("ProfileSelectionAct", "onProfileEditIconClicked");
                        profileSelectionActivity.ensurePinUnlocked(userEntity2, new ProfileActionRunnable(profileSelectionActivity, userEntity2, 1));
                        break;
                    }
                }
                break;
            case 2:
                Log.d("ProfileAdapter", "[ViewHolder] Clic sur icÃ´ne DELETE pos=" + profileViewHolder.getAdapterPosition());
                profileAdapter = profileViewHolder.adapter;
                profileSelectionActivity = profileAdapter.activity;
                if (profileSelectionActivity != null && (adapterPosition = profileViewHolder.getAdapterPosition()) != -1) {
                    arrayList = profileAdapter.profiles;
                    if (adapterPosition < arrayList.size()) {
                        UserEntity userEntity3 = (UserEntity) arrayList.get(adapterPosition);
                        profileSelectionActivity.ensurePinUnlocked(userEntity3, new ProfileActionRunnable(profileSelectionActivity, userEntity3, 0));
                        break;
                    }
                }
                break;
            // Reached with clickType 3 from the add card; it needs only the activity, not a
            // position.
            default:
                Log.d("ProfileAdapter", "[ViewHolder] Clic dÃ©tectÃ© sur Ajouter Profil (position: " + profileViewHolder.getAdapterPosition() + ")");
                ProfileSelectionActivity profileSelectionActivity2 = profileViewHolder.adapter.activity;
                if (profileSelectionActivity2 != null) {
                    Log.d("ProfileSelectionAct", "onAddProfileClicked");
                    Intent intent = new Intent(profileSelectionActivity2, AddEditProfileActivity.class);
                    profileSelectionActivity2.loginLauncher.launch(intent);
                    break;
                }
                break;
        }
    }
}
