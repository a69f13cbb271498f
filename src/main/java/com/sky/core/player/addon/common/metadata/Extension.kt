/*
 * Picks the first creative-parameter extension from a list, or null.
 */
package com.sky.core.player.addon.common.metadata

internal fun List<AdExtension>.findFirstCreativeExtension() = filterIsInstance<AdExtension.CreativeParameterExtension>().firstOrNull()
