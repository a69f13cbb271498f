/*
 * Checks that TrackSelectionHelper writes audio languages, per-group overrides and the
 * text-disabled switch into the DefaultTrackSelector it wraps, by reading the selector's
 * parameters back after each call. The last test builds bare text formats and reads
 * TextTrackFormat.isAccessible for three combinations of flags.
 */
package app.track

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Audio and subtitle choices reach media3's track selector as its parameters. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the engine needs no app of its own
class TrackSelectionHelperTest {

    private val selector = DefaultTrackSelector(RuntimeEnvironment.getApplication())
    /**
     * The helper and the assertions share this one selector, so whatever the helper sets is
     * visible through selector.parameters.
     */
    private val helper = TrackSelectionHelper(selector)

    private fun audio(id: String, language: String) = Format.Builder().setId(id)
        .setSampleMimeType(MimeTypes.AUDIO_AAC).setLanguage(language).setChannelCount(2).build()

    @Test
    fun selectingAnAudioTrackPinsItsGroupAndLanguagesStay() {
        val group = TrackGroup("audio", audio("en", "en"), audio("de", "de"))
        helper.setPreferredAudioLanguages(listOf("de", "en"))
        // Index 1 is the de format. Selecting it must add an override on top of the language list
        // set just before, not replace that list.
        helper.selectTrack(AudioTrackFormat(group.getFormat(1), TrackReference(group, 1)))

        val parameters = selector.parameters
        assertEquals(listOf("de", "en"), parameters.preferredAudioLanguages)
        // Overrides are keyed by the TrackGroup itself, so the lookup uses the same group
        // instance, and the !! fails the test if no override was set.
        assertEquals(listOf(1), parameters.overrides[group]!!.trackIndices)
        assertFalse(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO))
    }

    @Test
    fun aTrackOverridePinsTheChosenTrack() {
        val group = TrackGroup("audio", audio("en", "en"), audio("de", "de"))
        helper.setTrackOverride(AudioTrackFormat(group.getFormat(1), TrackReference(group, 1)))

        assertEquals(listOf(1), selector.parameters.overrides[group]?.trackIndices)
    }

    @Test
    fun subtitlesCanBeTurnedOffAndOnWithTheirLanguage() {
        helper.setPreferredTextLanguage("fr")
        helper.setTrackDisabled(true)
        assertTrue(selector.parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))
        assertEquals(listOf("fr"), selector.parameters.preferredTextLanguages)

        helper.setTrackDisabled(false)
        assertFalse(selector.parameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT))
    }

    @Test
    fun aTextTrackIsAccessibleOnlyWhenForcedAndASubtitle() {
        fun text(selection: Int, role: Int): Boolean {
            val format = Format.Builder().setSampleMimeType(MimeTypes.TEXT_VTT)
                .setSelectionFlags(selection).setRoleFlags(role).build()
            return TextTrackFormat(format, TrackReference(TrackGroup(format), 0)).isAccessible
        }
        // Each false case drops one bit from the true case: first the 0x80 role bit, then the 2
        // selection bit. This shows that both bits are needed.
        assertTrue(text(3, 0x81))
        assertFalse(text(3, 0x01))
        assertFalse(text(1, 0x80))
    }
}
