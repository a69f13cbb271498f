// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.downloads.delete

/** The service's acknowledgement of a deleted download. */
class SpsDeleteDLResponsePayload(val transactionId: String?)
