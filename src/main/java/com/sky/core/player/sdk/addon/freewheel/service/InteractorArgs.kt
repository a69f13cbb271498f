/*
 * Wraps the dependency-injection container that interactors resolve their collaborators from.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import org.kodein.di.DI

class InteractorArgs(val kodein: DI)
