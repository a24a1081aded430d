/*
 * Binder callback interface for Custom Tabs events, with an abstract stub that turns incoming
 * transactions back into method calls. A caller writes a transaction code and its arguments into a
 * Parcel. CustomTabsCallbackStub.onTransact checks the interface token, reads the arguments in the
 * order they were written and calls the matching abstract method. Nullable Parcelable arguments
 * travel as an int presence flag followed by their contents, through writeParcelable and
 * readParcelable.
 */
package support.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {

    /**
     * Replacing each '$' gives the dotted name android.support.customtabs.ICustomTabsCallback.
     * Both sides must use the same token, or enforceInterface rejects the call.
     */
    public static final String DESCRIPTOR  = "android$support$customtabs$ICustomTabsCallback".replace('$', '.');

    public abstract void onActivityLayout(int left, int top, int right, int bottom, int state,
                                          Bundle bundle) throws RemoteException;

    public abstract void onActivityResized(int height, int width, Bundle bundle)
            throws RemoteException;

    public abstract void onExtraCallback(String callbackName, Bundle bundle)
            throws RemoteException;

    /**
     * The only callback with a result; transaction 7 writes the returned Bundle into the reply.
     */
    public abstract Bundle onExtraCallbackWithResult(String callbackName, Bundle bundle)
            throws RemoteException;

    public abstract void onMessageChannelReady(Bundle bundle)
            throws RemoteException;

    public abstract void onNavigationEvent(int navigationEvent, Bundle bundle)
            throws RemoteException;

    public abstract void onPostMessage(String message, Bundle bundle)
            throws RemoteException;

    public abstract void onPostMessageChannelReady(Bundle bundle)
            throws RemoteException;

    public abstract void onRelationshipValidationResult(int relation, Uri uri, boolean result,
                                                        Bundle bundle) throws RemoteException;

    public abstract void onTransferDone(Bundle bundle)
            throws RemoteException;

    public abstract void onWarmupCompleted(Bundle bundle)
            throws RemoteException;


    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

        /**
         * Writes 1 then the object, or 0 alone for null, which is the layout readParcelable
         * expects.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel,
                                                                    T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            } else {
                parcel.writeInt(0);
                return;
            }
        }

        /**
         * Any nonzero flag means a value follows and is built by creator. A flag of 0 yields null
         * without reading further.
         */
        private static <T> T readParcelable(Parcel parcel,
                                    android.os.Parcelable.Creator<T> creator) {
            boolean flag = false;
            if (parcel.readInt() != 0) flag = true;
            Object obj;
            if (flag) obj = creator.createFromParcel(parcel);
            else obj = null;
            return (T) obj;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


        public CustomTabsCallbackStub() {
            // Registers this object under DESCRIPTOR, so a queryLocalInterface lookup in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
                throws RemoteException {
            // Only codes in the user call range carry a token to check. INTERFACE_TRANSACTION lies
            // outside that range and is answered with the descriptor.
            if (IBinder.FIRST_CALL_TRANSACTION <= code && code <= IBinder.LAST_CALL_TRANSACTION) parcel.enforceInterface(DESCRIPTOR);

            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case 2: {
                    onNavigationEvent(parcel.readInt(),
                            readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 3: {
                    onExtraCallback(parcel.readString(), readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 4: {
                    onMessageChannelReady(readParcelable(parcel, Bundle.CREATOR));
                    // Only transactions 4, 5 and 7 write an exception-free status into the reply;
                    // the others leave the reply empty.
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    onPostMessage(parcel.readString(), readParcelable(parcel, Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case 6: {
                    // Argument order is relation, Uri, an int read as a boolean where nonzero
                    // means true, then the Bundle.
                    onRelationshipValidationResult(parcel.readInt(),
                            readParcelable(parcel, Uri.CREATOR),
                            parcel.readInt() != 0,
                                    readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 7: {
                    Bundle b = onExtraCallbackWithResult(parcel.readString(),
                            readParcelable(parcel, Bundle.CREATOR));
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value; a null
                    // Bundle is sent as the 0 flag.
                    writeParcelable(reply, b, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case 8: {
                    // The first int goes to height and the second to width, matching the method's
                    // parameter order.
                    onActivityResized(parcel.readInt(), parcel.readInt(),
                            readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 9: {
                    onWarmupCompleted(readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 10: {
                    // Reads left, top, right, bottom and state in that order, then the Bundle.
                    onActivityLayout(parcel.readInt(),
                            parcel.readInt(), parcel.readInt(),
                            parcel.readInt(), parcel.readInt(), readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 11: {
                    onPostMessageChannelReady(readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
                case 12: {
                    onTransferDone(readParcelable(parcel, Bundle.CREATOR));
                    return true;
                }
            }
            // Unlisted codes, including 1, go to Binder's default handling, which answers the
            // framework's own codes and returns false for the rest.
            return super.onTransact(code, parcel, reply, flags);
        }
    }
}
