// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.bookmarking

/** The service's acknowledgement of a stored bookmark. */
class SpsCreateBookmarkResponsePayload(val contentId: String?, val position: Int)
