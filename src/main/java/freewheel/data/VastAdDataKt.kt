/*
 * Flattens every verification extension in the list into OmidVerification records, keeping their
 * order and ignoring other extension kinds.
 */
package freewheel.data

import ads3.OmidVerification
import com.sky.core.player.addon.common.metadata.AdExtension

fun List<AdExtension>.toCreatives(): List<OmidVerification> = mutableListOf<OmidVerification>()
.apply {
    this@toCreatives.filterIsInstance<AdExtension.VerificationExtension>()
        .forEach { ex ->
            ex.verificationList.map {
                add(OmidVerification(it.vendor, it.javaScriptResource?.jsUrl, it.verificationParams))
            }
        }
}
