package com.sky.core.player.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import org.kodein.di.bindings.o_2
import org.kodein.di.i_2
import org.kodein.type.d_2
import org.kodein.type.n_2
import org.kodein.type.q_2

/**
 * Builds a ConnectivityManager from the tagged Context's system service. The cast throws if that
 * service is absent or of another type.
 */
object ConnectivityManagerFactory : Function1<o_2<*>, ConnectivityManager> {
    override fun invoke(o: o_2<*>): ConnectivityManager = (i_2.z(o.a()).o().x(d_2(q_2.h(ContextTypeToken().superType), Context::class.java), strings.StringDecoder.decode(21881)) as Context).getSystemService(strings.StringDecoder.decode(21882)) as ConnectivityManager

    // defining a typeToken to support class type
    class ContextTypeToken : n_2<Context>()
}
