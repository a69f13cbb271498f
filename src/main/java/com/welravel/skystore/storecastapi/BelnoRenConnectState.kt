package com.welravel.skystore.storecastapi

/** Connection state of the Cast session, sent to Flutter as its raw integer. */
enum class BelnoRenConnectState(val raw: Int) {
  DISCONNECTED(0),
  CONNECTING(1),
  CONNECTED(2),
  ERROR(3);

  companion object {
    /** The state with the given raw value, or null for an unknown value. */
    fun ofRaw(raw: Int): BelnoRenConnectState? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
