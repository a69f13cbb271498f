/*
 * Declares an empty class with no members, state or behavior.
 */
package com.sky.core.player.sdk.remoteconfiguration

class RemoteConfigurationUtils
