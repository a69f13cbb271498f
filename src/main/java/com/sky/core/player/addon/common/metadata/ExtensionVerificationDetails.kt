package com.sky.core.player.addon.common.metadata

/**
 * A verification entry of a VAST verification extension: the parser fills VerificationDetails.
 */
typealias ExtensionVerificationDetails = VerificationDetails
