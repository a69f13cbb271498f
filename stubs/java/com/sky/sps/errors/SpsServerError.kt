// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.errors

/** A call the service answered with an HTTP error. */
class SpsServerError(statusCode: String?, val description: String?, val httpErrorCode: Int) : SpsError(statusCode) {
    override fun toString() = "SpsServerError(statusCode=$statusCode, httpErrorCode=$httpErrorCode, description=$description)"
}
