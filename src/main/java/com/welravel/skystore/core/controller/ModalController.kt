/*
 * Contract for startup-message modals: decide whether one shows, build its dialog intent, and
 * record a dismissed message id.
 */
package com.welravel.skystore.core.controller

import android.content.Intent

import com.welravel.skystore.models.platform.content.StartupMessageModel

interface ModalController {

    fun buildModal(modal: StartupMessageModel): Intent

    fun shouldShowModal(modal: StartupMessageModel?): Boolean

    fun updateModalsDismissed(id: String)
}
