/*
 * Binder interface type whose descriptor is its string with '$' replaced by '.'.
 */
package notify;

import android.os.IInterface;

public interface NotificationSideChannel extends IInterface {
    public static final String INTERFACE_DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');
}
