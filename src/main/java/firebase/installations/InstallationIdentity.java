/*
 * Gives asynchronous access to an installation ID and an installation token, each returned as a
 * non-null Task.
 */
package firebase.installations;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationIdentity {

    @NonNull
    Task<String> getId();

    @NonNull
    Task<InstallationTokenResult> getToken(boolean forceRefresh);
}
