package com.sky.core.player.sdk.addon.freewheel.service

import org.kodein.di.f_2

/**
 * Holds what FreewheelInteractorImpl resolves its dependencies from.
 */
class InteractorArgs(val kodein: f_2)
