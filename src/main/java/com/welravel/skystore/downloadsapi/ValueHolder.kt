/*
 * Wraps one string as a DownloadsBase value and converts it to and from a one-element list.
 * fromList reads only index 0 and throws if the list is empty or that element is not a String.
 */
package com.welravel.skystore.downloadsapi

data class ValueHolder (
    val value: String
    ) : DownloadsBase() {
  fun toList(): List<Any?> {
    return listOf(value)
  }
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): ValueHolder {
      val value = pigeonVar_list[0] as String
      return ValueHolder(value)
    }
  }
}
