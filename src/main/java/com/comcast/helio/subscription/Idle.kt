/*
 * Event with no data; as a data object, its toString gives "Idle".
 */
package com.comcast.helio.subscription

data object Idle : Event()
