/*
 * Wraps one Boolean as a one-element list for the channel. fromList reads only element 0. An empty
 * list or a non-Boolean element throws.
 */
package com.welravel.skystore.downloadsapi

data class BoolValue(val value: Boolean) : DownloadsBase() {

  fun asList(): List<Any?> = listOf(value)

  override fun toString(): String {
    return cl.i_2.a(32230) + value + cl.i_2.a(32231)
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): BoolValue {
      val value = list[0] as Boolean
      return BoolValue(value)
    }
  }
}
