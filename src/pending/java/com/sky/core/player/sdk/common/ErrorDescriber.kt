/*
 * Turns throwables into short error codes and readable descriptions. Every public call goes
 * through toErrorCode, which picks a code by checking the exception's type in a fixed order.
 * describe uses that code only to decide between a safe message and toString. describeWithCause
 * joins the codes of an exception and its direct cause. No state is kept, so calls can come in any
 * order.
 */
package com.sky.core.player.sdk.common

import android.media.MediaCodec
import android.media.MediaDrm
import android.media.MediaDrmException
import android.media.NotProvisionedException
import android.media.ResourceBusyException
import app.error.DetailedException
import app.error.SimpleException
import apperror.getSafeMessage
import com.comcast.helio.api.player.MemoryExhaustedException
import errors.EmptyInputException
import errors.InvalidStateException
import java.io.EOFException
import org.xmlpull.v1.XmlPullParserException
import strings.StringDecoder

/**
 * Central place to acquire readable error names
 */
object ErrorDescriber {

    /**
     * The first matching branch wins, so subclasses must stay above their parents:
     * MediaDrmStateException and MediaCodec.CodecException extend IllegalStateException, and
     * ResourceBusyException and NotProvisionedException extend MediaDrmException. Moving a parent
     * higher would give the subclass the parent's code. Types not listed fall through to the final
     * default code.
     */
    private fun Throwable.toErrorCode(): String =
        when (this) {
            is ResourceBusyException -> StringDecoder.decode(7589)
            is MediaDrm.MediaDrmStateException -> StringDecoder.decode(7590)
            is NullPointerException -> StringDecoder.decode(7591)
            is IllegalAccessError -> StringDecoder.decode(7592)
            is MediaCodec.CodecException -> StringDecoder.decode(7593)
            is MediaCodec.CryptoException -> StringDecoder.decode(7594)
            is NotProvisionedException, is MediaDrmException -> StringDecoder.decode(7595)
            is androidx.media3.exoplayer.mediacodec.o_2.b_2 -> StringDecoder.decode(7596)
            is IllegalStateException -> StringDecoder.decode(7597)
            is androidx.media3.exoplayer.drm.h_2.a_2 -> StringDecoder.decode(7598)
            is androidx.media3.datasource.z_2.f_2 -> StringDecoder.decode(7599)
            is androidx.media3.datasource.z_2.d_2 -> StringDecoder.decode(7600)
            is androidx.media3.exoplayer.audio.i_2.b_2 -> StringDecoder.decode(7601)
            is androidx.media3.exoplayer.upstream.s_2.h_2 -> StringDecoder.decode(7602)
            is androidx.media3.common.H_2 -> StringDecoder.decode(7603)
            is androidx.media3.exoplayer.audio.i_2.f_2 -> StringDecoder.decode(7604)
            is androidx.media3.exoplayer.dash.d_2 -> StringDecoder.decode(7605)
            is androidx.media3.exoplayer.source.b_2 -> StringDecoder.decode(7606)
            is XmlPullParserException -> StringDecoder.decode(7607)
            is androidx.media3.extractor.text.f_2 -> StringDecoder.decode(7608)
            is androidx.media3.common.util.o_2.b_2 -> StringDecoder.decode(7609)
            is EOFException -> StringDecoder.decode(7610)
            is ArrayIndexOutOfBoundsException -> StringDecoder.decode(7611)
            is IllegalArgumentException -> StringDecoder.decode(7612)
            is InvalidStateException -> StringDecoder.decode(7613)
            is EmptyInputException -> StringDecoder.decode(7614)
            is androidx.media3.exoplayer.video.c_2 -> StringDecoder.decode(7615)
            is androidx.media3.exoplayer.K_2 -> StringDecoder.decode(7616)
            is androidx.media3.exoplayer.mediacodec.l_2 -> StringDecoder.decode(7617)
            is SimpleException -> StringDecoder.decode(7618)
            is MemoryExhaustedException -> StringDecoder.decode(7619)
            is DetailedException -> StringDecoder.decode(7620)
            else -> StringDecoder.decode(7621)
        }

    /**
     * True unless the code equals one particular decoded string, compared by value.
     */
    private fun Throwable.isKnownError(): Boolean {
        return toErrorCode() != StringDecoder.decode(7622)
    }

    /**
     * For a known error, this prefers the cause's safe message. It falls back to the exception's
     * own safe message when there is no cause or that message is null. Any other error gives
     * toString(), which includes the class name.
     */
    fun describe(exception: Throwable): String =
        if (exception.isKnownError()) exception.cause?.getSafeMessage()
            ?: exception.getSafeMessage() else exception.toString()

    /**
     * Only one level of cause is read. For example, an IllegalStateException wrapping an
     * EOFException gives "<IllegalStateException code>|<EOFException code>". Without a cause the
     * result is the plain code.
     */
    fun describeWithCause(exception: Throwable): String =
        exception.toErrorCode().let { type ->
            exception.cause?.let { "$type|${it.toErrorCode()}" } ?: type
        }
}
