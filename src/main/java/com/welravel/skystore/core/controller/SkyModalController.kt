/*
 * Decides whether a startup message should appear and builds its info dialog, keeping dismissed
 * message ids in a preference string set.
 */
package com.welravel.skystore.core.controller

import android.content.Intent

import com.welravel.skystore.core.R
import com.welravel.skystore.core.module.MainAppModule
import com.welravel.skystore.core.view.AlertType
import com.welravel.skystore.models.platform.content.StartupMessageModel
import com.welravel.skystore.support.preferences.SkyPreferences

import java.util.LinkedHashSet

class SkyModalController(private val prefs: SkyPreferences) : ModalController {

    override fun buildModal(modal: StartupMessageModel): Intent {
        val context = MainAppModule.mainAppContext()
        val resources = MainAppModule.resources()

        return NavigationController.getSkyGenericDialogIntent(context, modal.title, modal.body,
                resources.getString(R.string.txtOk), AlertType.INFO)
    }

    override fun shouldShowModal(modal: StartupMessageModel?): Boolean {
        // A message shows only if it is non-null, its id is not in the dismissed set, and both
        // body and title are non-empty.
        return modal != null &&
                !prefs.getStringSet("startup_messages_dismissed", LinkedHashSet<String>()).contains(modal.id) &&
                !modal.body.isNullOrEmpty() &&
                !modal.title.isNullOrEmpty()
    }

    override fun updateModalsDismissed(id: String) {
        // Reads, adds and writes back under the same key that shouldShowModal reads; re-adding an
        // id leaves the set unchanged.
        val dismissed = prefs.getStringSet("startup_messages_dismissed", LinkedHashSet<String>())
        dismissed.add(id)
        prefs.addOrUpdateStringSet("startup_messages_dismissed", dismissed)
    }
}
