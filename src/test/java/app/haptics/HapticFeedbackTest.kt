package app.haptics

import android.view.HapticFeedbackConstants
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The two haptic feedback types stay apart: each has its own label and performs its own feedback on a view. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the feedback needs no app of its own
class HapticFeedbackTest {

    @Test
    fun theSecondaryTypeIsNotThePrimaryAndPerformsTheTextHandleMove() {
        val (primary, secondary) = HapticFeedbackType.getValues()
        assertNotEquals(primary, secondary)
        assertNotEquals(primary.toString(), secondary.toString())

        val view = View(RuntimeEnvironment.getApplication())
        ViewHapticFeedback(view).perform(secondary)
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, shadowOf(view).lastHapticFeedbackPerformed())
        ViewHapticFeedback(view).perform(primary)
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(view).lastHapticFeedbackPerformed())
    }
}
