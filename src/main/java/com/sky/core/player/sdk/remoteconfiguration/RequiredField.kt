package com.sky.core.player.sdk.remoteconfiguration

/**
 * Marks a property that must be non-null once a remote configuration has been parsed.
 */
annotation class RequiredField
