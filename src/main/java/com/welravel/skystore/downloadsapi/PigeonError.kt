package com.welravel.skystore.downloadsapi

/**
 * A throwable carrying code, message and details, which exceptionToList copies unchanged into the
 * error reply.
 */
class PigeonError(val code: String, override val message: String? = null, val details: Any? = null) :
    Throwable()
