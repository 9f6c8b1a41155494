package profile;

/** Told which avatar (its drawable resource id) the user picked in an avatar grid. */
public interface AvatarCallback {
    void onSelected(int avatarResId);
}
