/*
 * Checks that UriService.handleUri starts an activity for a link from the activity that the
 * ServiceProvider's AppContextService holds as current, and returns true when it does.
 */
package uri

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.adobe.marketing.mobile.services.ServiceProvider
import com.welravel.skystore.player.PlayerApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The marketing SDK's URI handler opens a link from the activity in front. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerApplication::class)
class UriServiceTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun clear() {
        // ServiceProvider is a shared instance, so the current activity is reset to keep one
        // test's activity from reaching the next test.
        ServiceProvider.getInstance().getAppContextService().setCurrentActivity(null)
    }

    @Test
    fun opensTheLinkFromTheActivityInFront() {
        ServiceProvider.getInstance().getAppContextService().setCurrentActivity(activity)
        assertTrue(UriService().handleUri("http://127.0.0.1:8099/offers"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse("http://127.0.0.1:8099/offers"), started.data)
    }

    @Test
    fun aResolversIntentWinsAndBlankLinksOrNoActivityOpenNothing() {
        val service = UriService()
        // With no current activity set, nothing is opened and the call returns false.
        assertFalse(service.handleUri("http://127.0.0.1:8099/offers"))

        ServiceProvider.getInstance().getAppContextService().setCurrentActivity(activity)
        // A blank link returns false and starts nothing, even with an activity in front.
        assertFalse(service.handleUri(" "))
        assertNull(shadowOf(activity).nextStartedActivity)

        val resolved = Intent(Intent.ACTION_SEND).putExtra("link", "offers")
        // Once a resolver is set, its intent is started rather than one built from the link, so
        // even a custom scheme opens.
        service.setIntentResolver(object : IntentResolver {
            override fun resolve(uri: String): Intent? = resolved
        })
        assertTrue(service.handleUri("store://offers"))
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.action)
    }
}
