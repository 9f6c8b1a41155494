/*
 * Client-side proxy that sends a notification over a binder as a one-way call, writing the
 * interface token, name, id, a null string and an optional notification into a pooled parcel that
 * is recycled afterwards.
 */
package notify;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class NotificationSideChannelProxy implements NotificationSideChannel {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final void postNotification(String name, int id, Notification notification) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(NotificationSideChannel.INTERFACE_DESCRIPTOR);
            data.writeString(name);
            data.writeInt(id);
            data.writeString(null);
            if (notification != null) {
                data.writeInt(1);
                notification.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and needs no reply parcel;
            // binder must be assigned before this runs.
            this.binder.transact(1, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
