/*
 * Adds inline extensions that cast a variance-projected map to its invariant type, then call the
 * platform's own getOrDefault and two-argument remove.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package maps

import kotlin.internal.InlineOnly

@SinceKotlin("1.2")
@InlineOnly
inline fun  <K, V> Map<out K, V>.getOrDefault(key: K,
 defaultValue: V):V {
  return (this as Map<K, V>).getOrDefault(key, defaultValue)
}

@SinceKotlin("1.2")
@InlineOnly
inline fun  <K, V> MutableMap<out K, out V>.removeIfPresent(key: K,
								value: V):Boolean {
  return (this as MutableMap<K, V>).remove(key, value)
}
