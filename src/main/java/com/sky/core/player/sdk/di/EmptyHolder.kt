/*
 * Declares a class with no members, state or constructor parameters.
 */
package com.sky.core.player.sdk.di

class EmptyHolder
