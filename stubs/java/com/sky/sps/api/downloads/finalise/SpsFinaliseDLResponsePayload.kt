// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.downloads.finalise

/** The service's acknowledgement of a finished download. */
class SpsFinaliseDLResponsePayload(val transactionId: String?)
