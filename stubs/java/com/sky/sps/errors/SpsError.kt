// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.errors

/** A failed call: statusCode is the service's error code (or the client's, when no answer came). */
open class SpsError(val statusCode: String?) {
    override fun toString() = "SpsError(statusCode=$statusCode)"
}
