/*
 * Callback for passing a GoogleApiClient to whoever implements it.
 */
package login;

import com.google.android.gms.common.api.GoogleApiClient;

public interface LoginRestartAccountListener {
    public void googleApiClient(GoogleApiClient googleApiClient);
}
