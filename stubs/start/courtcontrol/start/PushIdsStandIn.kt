// Push service ids: plain stand-in. Only OneSignal's servers hand out the OneSignal user id and the
// push token that OneSignal.idsAvailable reports, and they can't be reached here. This Robolectric
// shadow makes both for the install, once, keeps them in the app's own preferences and hands them to
// the caller; the rest of OneSignal is the library's own.
// Registered in src/test/resources/robolectric.properties, for the start command and the tests.
package courtcontrol.start

import android.content.Context
import com.onesignal.OneSignal
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@Implements(OneSignal::class)
class PushIdsStandIn {
    companion object {
        @JvmStatic
        @Implementation
        fun idsAvailable(handler: OneSignal.IdsAvailableHandler) {
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("push_ids_stand_in", Context.MODE_PRIVATE)
            fun id(key: String) = prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
            // Neither id is ever null here, whereas OneSignal can report a null push token.
            handler.idsAvailable(id("userId"), id("pushToken"))
        }
    }
}
