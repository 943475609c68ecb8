// Google sign-in: plain stand-in. Robolectric has no Google Play services, so the sign-in client's
// signOut() would never complete and the sign-in intent would never start. This Robolectric shadow
// completes signOut() at once; the rest of the client is the library's own. The host's answer, the
// signed-in account with its ID token, is handed to the activity's result by the run itself.
// Registered in src/test/resources/robolectric.properties, for the start command and the tests.
package courtcontrol.start

import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleSignInClient::class)
class GoogleSignInStandIn {
    /**
     * Completes at once without running the library's signOut, so no stored account is cleared.
     */
    @Implementation
    fun signOut(): Task<Void> = Tasks.forResult(null)
}
