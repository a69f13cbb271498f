package com.welravel.skystore.downloadsapi

/** Enum used to represent the states available to the SkyStore asset.  */
enum class DownloadItemStateDto( val raw: Int) {
  /** SkyStore has queued the item for download.  */
  QUEUED(0),
  /** SkyStore has paused the item download.  */
  PAUSED(1),
  /** SkyStore has deleted the item download.  */
  DELETED(2),
  /** SkyStore has downloaded the item.  */
  DOWNLOADED(3),
  /** SkyStore is in the process of downloading the item.  */
  DOWNLOADING(4),
  /** The downloaded item has expired.  */
  EXPIRED(5),
  /** SkyStore has failed to download the item.  */
  FAILED(6),
  /** SkyStore has paused the item download waiting for a network connection.  */
  PAUSED_WAITING_FOR_NETWORK(7),
  /** Cancellation of the item download is pending.  */
  PENDING_CANCELLATION(8),
  /** SkyStore is trying to delete the item.  */
  PENDING_DELETION(9),
  /** Downloading of the item is pending.  */
  PENDING_DOWNLOADING(10),
  /** SkyStore is trying to restart the item.  */
  PENDING_RESTART(11); 

  companion object {
    /**
     * Matches on the raw number, not the ordinal, so reordering the entries is harmless but
     * changing a raw value changes the decoding. Returns null for any value outside 0 to 11.
     */
    fun fromRaw(raw: Int): DownloadItemStateDto? {
      for (value in DownloadItemStateDto.values()) {
        if (value.raw == raw) {
          return value
        }
      }
      return null
    }
  }
}
