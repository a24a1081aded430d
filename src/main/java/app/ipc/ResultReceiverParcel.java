/*
 * Parcelable that carries a ResultReceiver binder, so a result can be sent back to the object that
 * wrote it. Writing creates a LocalResultReceiver when needed and writes its binder, and reading
 * turns the binder back into an interface through asInterface. On the writing side, incoming
 * onResult calls reach onReceiveResult, posted to handler when one is set and otherwise run
 * directly on the calling binder thread.
 */
package app.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

@SuppressLint("BanParcelableUsage")
public class ResultReceiverParcel implements Parcelable {

    /**
     * Null on the writing side until the first writeToParcel; on the reading side it holds the
     * interface resolved from the parcel's binder.
     */
    ResultReceiver receiver;

    final boolean local;

    final Handler handler;

    /**
     * Reading side: this constructor fixes local to false and handler to null.
     */
    ResultReceiverParcel(Parcel in) {
        local = false;
        handler = null;
        receiver = ResultReceiver.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Subclasses override this to receive results; it runs on handler's thread or on the binder
     * thread.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The lock makes concurrent writes create only one LocalResultReceiver, so every write
        // carries the same binder.
        synchronized (this) {
            // Create a local binder on first write so results can be delivered back
            if (receiver == null) {
                receiver = new LocalResultReceiver();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Creator<ResultReceiverParcel> CREATOR = new Creator<ResultReceiverParcel>() {

        @Override
        public ResultReceiverParcel createFromParcel(Parcel source) {
            return new ResultReceiverParcel(source);
        }

        @Override
        public ResultReceiverParcel[] newArray(int size) {
            return new ResultReceiverParcel[size];
        }
    };



    /**
     * Holds one result so that onReceiveResult can run later on handler's thread.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

	class LocalResultReceiver extends ResultReceiver.Stub {

		@Override
		public void onResult(int resultCode, Bundle resultData) {
			// With no handler, the result is delivered synchronously on the thread that made the
			// binder call.
			Handler h = handler;
			if (h != null) {
				h.post(new ResultRunnable(resultCode, resultData));
			} else {
				onReceiveResult(resultCode, resultData);
			}
		}
	}
}
