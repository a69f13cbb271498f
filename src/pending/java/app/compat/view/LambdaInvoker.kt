/*
 * Turns a stored receiver and an integer case number into a no-argument function. invoke picks one
 * call by switchId, casts receiver to the type that case needs, and returns that call's result.
 * Both values are fixed at construction, so an instance repeats the same call each time it is
 * invoked. A receiver of the wrong type fails its cast with ClassCastException on invoke, not at
 * construction.
 */
package app.compat.view

import com.welravel.skystore.MainActivity
import com.lorrefen.cmplibrary.SpConsentLibImpl
import com.lorrefen.cmplibrary.data.network.model.c
import com.lorrefen.cmplibrary.data.network.model.optimized.MessageMetaData
import com.lorrefen.cmplibrary.data.network.model.optimized.MessagesResp
import com.lorrefen.cmplibrary.data.network.model.optimized.USNatConsentData
import com.lorrefen.cmplibrary.data.network.model.optimized.a
import com.lorrefen.cmplibrary.util.SpBackPressOttDelegate
import coil3.m_2
import io.ktor.client.engine.okhttp.c
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import io.ktor.http.parsing.a
import io.ktor.util.cio.a
import io.ktor.util.cio.b
import java.io.File
import kotlin.F_2
import kotlinx.serialization.descriptors.f_2
import okhttp3.e_2

/**
 * Example: LambdaInvoker(listOf(1, 2), 19) returns that list's iterator, which yields 1 and then
 * 2.
 */
class LambdaInvoker(val receiver: Any, val switchId: Int) : () -> Any? {

    override fun invoke(): Any? {
        when (switchId) {
            0 -> return MainActivity.ensureNotificationPermission(receiver as (MainActivity))
            // Generic arguments are erased, so this cast only checks that receiver is a Map.
            1 -> return (receiver as (Map<String?, String?>)).c()
            2 -> return (receiver as (USNatConsentData)).a()
            3 -> return MessageMetaData.a(receiver as (MessageMetaData))
            4 -> return MessagesResp.a(receiver as (MessagesResp))
            5 -> return m_2.a_2.a(receiver as (m_2.a_2))
            6 -> return coil3.decode.b_2.b(receiver as (coil3.decode.b_2))
            7 -> return (receiver as (m_2)).b()
            8 -> return coil3.network.okhttp.internal.a_2.b(receiver as (e_2.a_2))
            9 -> return SpConsentLibImpl.k(receiver as (SpBackPressOttDelegate))
            10 -> return (receiver as (OutgoingContent)).c()
            11 -> return Url.f(receiver as (List<String?>))
            12 -> return (receiver as (File)).a()
            13 -> return (receiver as (F_2)).b()
            // Cases 14 to 19 return an iterator over the array or iterable held in receiver.
            14 -> return (receiver as (CharArray)).iterator()
            15 -> return (receiver as (FloatArray)).iterator()
            16 -> return (receiver as (BooleanArray)).iterator()
            17 -> return (receiver as (Array<out Any?>)).iterator()
            18 -> return (receiver as (DoubleArray)).iterator()
            19 -> return (receiver as (Iterable<Any?>)).iterator()
            20 -> return (receiver as (kotlin.time.b_2)).f()
            // This is the last numbered case, so any other switchId, including a negative one,
            // reaches the else branch.
            21 -> return f_2.j(receiver as (f_2))
            else -> return (receiver as ((String?) -> Boolean?)).a()
        }
    }
}
