/*
 * Wraps a failure message as a Result, round-tripped through a one-element list.
 */
package com.welravel.skystore.downloadsapi

data class ErrorResult (
  val error: String
) : Result()
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): ErrorResult {
      // Throws on an empty list or a non-String first element.
      val error = pigeonVar_list[0] as String
      return ErrorResult(error)
    }
  }
  fun toList(): List<Any> {
    return listOf<Any>(error)
  }
}
