// The start command of the README: Android's part, played by Robolectric. It starts the stub backend
// (stubs/backend), points the app at it through the courtcontrol.api.url setting, lets Robolectric
// create CourtControlApp and the launcher SplashActivity, follows the screens the app opens, and
// prints the screen it reached. It is run by `mvn test -Dtest=StartApp` only, not with the tests.
package courtcontrol.start

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bradania.courtcontrol.view.splash.SplashActivity
import courtcontrol.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = StubServer.start()
        System.setProperty("courtcontrol.api.url", server.url)
        installHost()
        val screen = followScreens(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        println("Screen reached: ${screen.javaClass.simpleName}")
        texts(screen.window.decorView).forEach { println("  $it") }
        server.stop()
    }

    companion object {
        /** What Android holds for an installed app and Robolectric leaves out: its signature, its content providers, the Play Store's billing service. */
        fun installHost() {
            val app = RuntimeEnvironment.getApplication()
            // A fixed made-up byte string, not a signing certificate as on a device.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
                arrayOf(Signature("courtcontrol".toByteArray()))
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
            }
            BillingServiceStandIn.install(app)
        }

        /** Runs the main looper and opens each activity the app starts, until none follows for [quietMs]. */
        fun followScreens(first: Activity, quietMs: Long = 3000): Activity {
            var activity = first
            var quietSince = System.currentTimeMillis()
            while (System.currentTimeMillis() - quietSince < quietMs) {
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                if (next == null) { Thread.sleep(50); continue }
                // Only explicit intents are followed; an implicit one has no component and fails
                // here, while Android would resolve it.
                val type = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                activity = Robolectric.buildActivity(type, next).setup().get()
                quietSince = System.currentTimeMillis()
            }
            return activity
        }

        /** The texts and hints of the shown text views, in layout order. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() } ?: view.hint?.toString())
            else -> emptyList()
        }
    }
}
