// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.downloads.cancel

/** The service's acknowledgement of a cancelled download. */
class SpsCancelDLResponsePayload(val transactionId: String?)
