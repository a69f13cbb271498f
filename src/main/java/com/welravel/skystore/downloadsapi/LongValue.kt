/*
 * Wraps one Long as a one-element list for the channel. fromList reads only element 0. An empty
 * list or a non-Long element throws.
 */
package com.welravel.skystore.downloadsapi

data class LongValue(val value: Long) : DownloadsBase() {

  fun asList(): List<Any?> = listOf(value)

  override fun toString(): String {
    return cl.i_2.a(32275) + value + cl.i_2.a(32276)
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): LongValue {
      val value = list[0] as Long
      return LongValue(value)
    }
  }
}
