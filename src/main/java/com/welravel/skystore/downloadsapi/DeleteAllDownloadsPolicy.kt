package com.welravel.skystore.downloadsapi

 enum class DeleteAllDownloadsPolicy(val raw: Int) {
   /** Only delete items in skystore if the OVP integration deletion succeeds. */
  ONLY_DELETE_IF_OVP_DELETION_SUCCEEDS(0),
  /** Delete all items from skystore regardless of whether the OVP integration deletion succeeds. */
  DELETE_EVEN_IF_OVP_DELETION_FAILS(1); 

  companion object {
    /**
     * Returns null when no policy has this raw value, so callers must handle an unknown value
     * themselves.
     */
    fun fromRaw(raw: Int): DeleteAllDownloadsPolicy? {
      for (value in DeleteAllDownloadsPolicy.values()) {
        if (value.raw == raw) {
          return value
        }
      }
      return null
    }
  }
}
