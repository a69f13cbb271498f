package com.comcast.helio.util

/**
 * The engine's helper that the SDK's flavour module binds as a factory, a new one per lookup
 * (written from its only caller, the binding; nothing in this version reads it).
 */
class b_2
