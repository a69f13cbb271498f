package player.state

import app.errors.AddonCodeError
import com.sky.core.player.addon.common.AddonListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The add-ons of one playback session as the add-on manager set them up: the add-ons that
 * initialised, in the order they were added, and an error for each add-on that did not. The
 * manager changes both lists while it holds this object's monitor; the lists can be iterated from
 * any thread while that happens.
 */
class PlayerAddonState {
    val addonList: MutableList<AddonListener> = CopyOnWriteArrayList()
    val initialisationErrorList: MutableList<AddonCodeError> = CopyOnWriteArrayList()
}
