/*
 * Wraps one Double as a one-element list for the channel. fromList reads only element 0. An empty
 * list or a non-Double element throws.
 */
package com.welravel.skystore.downloadsapi

data class DoubleValue(val value: Double) : DownloadsBase() {

  fun asList(): List<Any?> = listOf(value)

  override fun toString(): String {
    return cl.i_2.a(32295) + value + cl.i_2.a(32296)
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): DoubleValue {
      val value = list[0] as Double
      return DoubleValue(value)
    }
  }
}
