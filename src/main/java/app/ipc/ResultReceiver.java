/*
 * Defines a binder interface with one call, onResult, that carries an int code and an optional
 * Bundle. Stub is the receiving side: its onTransact checks the interface token on user call
 * codes, answers the interface query with DESCRIPTOR, and for code 1 reads the int and then a
 * nullable Bundle before calling onResult. asInterface returns the Stub itself when the binder
 * lives in this process and otherwise wraps the binder in Proxy. ParcelUtils reads a nullable
 * object that is written as an int flag, where zero means null.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultReceiver extends IInterface {

    void onResult(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements ResultReceiver {

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder from this process gives the Stub itself with no
         * parceling, and any other binder is wrapped in a Proxy.
         */
        public static ResultReceiver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iface != null) && (iface instanceof ResultReceiver)) {
                return (ResultReceiver) iface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String token = DESCRIPTOR;

            // Only user call codes require the token; system codes such as INTERFACE_TRANSACTION
            // skip the check, and enforceInterface throws if the caller wrote a different
            // descriptor.
            if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
                data.enforceInterface(token);
            }

            boolean handled;

            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(token);
                handled = true;
            } else if (code == 1) {
                int resultCode = data.readInt();
                Bundle resultData = ParcelUtils.readNullable(data, Bundle.CREATOR);
                onResult(resultCode, resultData);
                handled = true;
            } else {
                // Other codes go to Binder's default handling, which serves the standard system
                // codes and returns false for the rest.
                handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        private static class Proxy implements ResultReceiver {

            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int resultCode, Bundle resultData) throws RemoteException {
            }
        }
    }

    class ParcelUtils {

        /**
         * A leading int of 0 means null and nothing more is read; any other value means the object
         * follows and creator builds it.
         */
        private static <T> T readNullable(Parcel parcel, Parcelable.Creator<T> creator) {
            boolean hasValue = true;

            if (parcel.readInt() == 0) {
                hasValue = false;
            }

            if (hasValue) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }
    }

    /**
     * The token is built when the class loads by replacing each '$' with '.'; both sides must
     * produce the same string or enforceInterface fails.
     */
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');
}
