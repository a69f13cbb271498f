/*
 * Error carrying a code, optional message and optional details for toErrorList.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

class MessageException(
    val code: String,
    override val message: String? = null,
    val details: Any? = null
) : Throwable()
