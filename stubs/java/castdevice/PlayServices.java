// Stand-in for Google Play services on the device (the Play services app, which is not rebuilt): a Robolectric
// shadow of GoogleApiAvailability, which src/test/resources/robolectric.properties registers for the tests, the
// start command and the Flutter host. Play services are installed and up to date, so the app's Cast set-up
// (MainChromeCastApp.init) goes on to the Cast module (CastModule).
package castdevice;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public final class PlayServices {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
