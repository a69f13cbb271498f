/*
 * Reads an ad's programmatic identifier from its first creative extension, or null.
 */
package ads3

import com.sky.core.player.addon.common.metadata.findFirstCreativeExtension

internal val AdData.programmaticAdId: String?
    get() = extensions.findFirstCreativeExtension()?.marketUnifiedAdIdParameter?.value
