/*
 * Wraps one String as a one-element list for the channel. fromList reads only element 0. An empty
 * list or a non-String element throws.
 */
package com.welravel.skystore.downloadsapi

data class StringValue(val value: String) : DownloadsBase() {

  fun asList(): List<Any?> = listOf(value)

  override fun toString(): String {
    return cl.i_2.a(32193) + value + cl.i_2.a(32194)
  }

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(list: List<Any?>): StringValue {
      val value = list[0] as String
      return StringValue(value)
    }
  }
}
