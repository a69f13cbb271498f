/*
 * Builds a modal controller by wrapping the preferences from SkyPreferencesModule in a
 * SkyModalController, and each call returns a new controller.
 */
package com.welravel.skystore.core.module.controller

import com.welravel.skystore.core.controller.ModalController
import com.welravel.skystore.core.controller.SkyModalController
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule
import com.welravel.skystore.support.preferences.SkyPreferences

fun skyInitialModalController(): ModalController {
    val preferences: SkyPreferences = SkyPreferencesModule.skyPreferences()
    return SkyModalController(preferences)
}
