/*
 * Handles three kinds of clicks on the profile edit screen, chosen by mode. Mode 0 hides the
 * keyboard and closes the screen. Mode 1 focuses the clicked view and then runs ActionRunnable in
 * mode 3 after 50 ms. Any other mode checks the name and avatar held by the view model, fills a
 * new or existing UserEntity and hands it to the view model's executor in mode 0.
 */
package app.epg;

import android.view.View;


import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

public final class ProfileClickListener implements View.OnClickListener
{
    public final int mode;

    public final AddEditProfileActivity activity;

    public ProfileClickListener(AddEditProfileActivity activity,int mode)
    {
        this.mode=mode;
        this.activity=activity;
    }

    @Override
    public void onClick(View v)
    {
        AddEditProfileActivity b=activity;

        switch (mode)
        {
            case 0->
            {
                // logique du listener d'annulation
                b.hideInput();
                b.finish(); // Ferme l'activité
            }
            case 1->
            {
                // donne le focus à la vue cliquée
                if(v!=null)
                {
                    v.requestFocus();
                    // The 50 ms delay lets the focus change settle before ActionRunnable mode 3
                    // acts on the view.
                    v.postDelayed(new ActionRunnable(
                            b,v, 3),50);
                }
            }
            default->
            {
                b.hideInput();

                AddEditProfileViewModel viewModel = b.viewModel;

                String name = (String) viewModel.profileName.getValue();
                Integer avatarResId = (Integer) viewModel.selectedAvatarId.getValue();

                // A blank name, or one made only of spaces, posts a message through messageEvent
                // and returns without saving.
                if (name == null || name.trim().isEmpty())
                {
                    viewModel.messageEvent.setValue("Le nom du profil ne peut pas être vide.");
                    return;
                }
                // A resource id of 0 is treated the same as no avatar selected.
                if (avatarResId == null || avatarResId == 0)
                {
                    viewModel.messageEvent.setValue("Veuillez sélectionner un avatar.");
                    return;
                }

                // Stores the avatar as its resource entry name, not as the numeric id.
                String avatarStringId = viewModel.
                        getApplication()
                        .getResources()
                        .getResourceEntryName(avatarResId);

                UserEntity currentUser = (UserEntity) viewModel.currentProfile.getValue();

                // With no current profile, a new entity is created; isNew is passed to
                // ActionRunnable together with it.
                boolean isNew = currentUser == null;

                if (isNew)
                {
                    currentUser = new UserEntity();
                }

                currentUser.setName(name.trim());
                currentUser.setAvatar(avatarStringId);

                viewModel.executor.execute(
                        new app.async.callbacks.ActionRunnable(viewModel, isNew,
                                currentUser,
                                0));
            }
        }


    }
}
