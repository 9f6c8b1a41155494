/*
 * Empty interface; ProfileLockAdapter hands it to each row's switch handler.
 */
package profile;

public interface ProfileLockListener {
}
