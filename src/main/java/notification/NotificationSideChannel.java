/*
 * Defines a Binder interface for posting a notification across processes. Stub.asInterface returns
 * the local object when the binder lives in the same process; otherwise it wraps the binder in a
 * Proxy. The Proxy marshals the package name, id, tag and notification into a Parcel and sends
 * them as a single one-way transaction, so the call returns without waiting for a reply.
 * ParcelHelper writes a presence flag before the nullable notification, so a receiver must read
 * that flag first.
 */
package notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    /**
     * The '$' separators are replaced with dots when the interface loads, so the token the proxy
     * writes is the dotted name.
     */
    String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void notify(String packageName, int id, String tag, Notification notification) throws RemoteException;

    abstract class Stub extends Binder implements NotificationSideChannel {
        public static NotificationSideChannel asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
            // A null or foreign local interface means the binder belongs to another process, so
            // calls have to go through the marshalling Proxy.
            if (iin == null || !(iin instanceof NotificationSideChannel)) {
                return new Proxy(obj);
            }
            return (NotificationSideChannel) iin;
        }

        private static class Proxy implements NotificationSideChannel {

            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void notify(String packageName, int id, String tag, Notification notification)  throws RemoteException{
                // Arguments are written in order: interface token, package name, id, tag, then the
                // flagged notification.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(packageName);
                    parcel.writeInt(id);
                    parcel.writeString(tag);
                    ParcelHelper.writeParcelable(parcel, notification, 0);
                    // FIRST_CALL_TRANSACTION identifies notify, and FLAG_ONEWAY with a null reply
                    // parcel makes the call asynchronous.
                    this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    parcel.recycle();
                }
            }
        }
    }

    class ParcelHelper {

        /**
         * Writes 1 and then the object's own fields when it is present, or a lone 0 for null, so a
         * receiver can tell the two cases apart.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T t, int flags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

}
