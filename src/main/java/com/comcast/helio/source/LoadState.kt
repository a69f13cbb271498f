/*
 * Load states that LoadStateEventLogger tracks and posts on change.
 */
package com.comcast.helio.source

enum class LoadState {
  Idle,
  Loading,
  Reading
}
