/*
 * Builds a ConnectivityManager for Kodein by resolving a tagged Context from the container and
 * asking it for a system service.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.TypeReference
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

object ConnectivityManagerFactory : Function1<NoArgBindingDI<*>, ConnectivityManager> {
    /**
     * The Context tag and service name both come from StringDecoder; the cast throws if
     * getSystemService returns null or another type.
     */
    override fun invoke(o: NoArgBindingDI<*>): ConnectivityManager = o.di.direct.Instance(generic<Context>(), strings.StringDecoder.decode(21881)).getSystemService(strings.StringDecoder.decode(21882)) as ConnectivityManager

    // defining a typeToken to support class type
    class ContextTypeToken : TypeReference<Context>()
}
