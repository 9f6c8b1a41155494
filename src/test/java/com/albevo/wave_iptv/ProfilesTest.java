package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A new profile is typed in, given an avatar and saved; it is stored and its onboarding opens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfilesTest {

    @Test
    public void newProfileIsSavedWithItsAvatar() throws Exception {
        ActivityController<AddEditProfileActivity> controller =
                Robolectric.buildActivity(AddEditProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddEditProfileActivity.class)).setup();
        AddEditProfileActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.nameInput.setText("Kids");
        screen.onSelected(R.drawable.profil8);
        screen.saveButton.performClick();
        UserEntity saved;
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        saved = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance(screen).userDao().findByName("Kids")).get();
        assertNotNull("the profile was not stored", saved);
        assertEquals("profil8", saved.getAvatar());
        assertNotNull("no onboarding for the new profile", next);
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getUserId(), next.getLongExtra("user_id", -1));
        controller.pause().stop().destroy();
    }
}
