/*
 * Static wrappers that each make one Android framework call on a builder, a translation request or
 * response, or a render node, or cast an untyped Object to a framework interface. None of them
 * keeps state, so they can be called in any order.
 */
package app.compat.view;

import android.app.PictureInPictureParams;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.autofill.AutofillId;
import android.view.translation.TranslationRequestValue;
import android.view.translation.TranslationResponseValue;
import android.view.translation.ViewTranslationCallback;
import android.view.translation.ViewTranslationRequest;
import android.view.translation.ViewTranslationResponse;

import strings.StringDecoder;

public abstract class ApiHelper {

    public static void setRequestValue(
            ViewTranslationRequest.Builder builder, TranslationRequestValue value) {
        // The value key is produced at call time by StringDecoder.decode, and getResponseValue
        // obtains its lookup key the same way from another id.
        builder.setValue(StringDecoder.decode(34947), value);
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static PictureInPictureParams.Builder disableAutoEnter(
            PictureInPictureParams.Builder builder) {
        // Returns the builder that setAutoEnterEnabled returns, so the call can be chained.
        return builder.setAutoEnterEnabled(false);
    }

    public static OutcomeReceiver toOutcomeReceiver(Object receiver) {
        // Unchecked cast: an object of any other type throws ClassCastException here, while null
        // passes through as null.
        return (OutcomeReceiver) receiver;
    }

    public static TranslationResponseValue getResponseValue(ViewTranslationResponse response) {
        return response.getValue(StringDecoder.decode(34948));
    }

    public static ViewTranslationCallback toTranslationCallback(Object callback) {
        // Same cast behaviour as toOutcomeReceiver: a wrong type throws ClassCastException, and
        // null is returned as null.
        return (ViewTranslationCallback) callback;
    }

    public static ViewTranslationRequest.Builder newTranslationRequest(
            AutofillId autofillId, long virtualChildId) {
        // Starts a request for one virtual child of the view identified by autofillId; the caller
        // finishes it through the builder, for example with setRequestValue.
        return new ViewTranslationRequest.Builder(autofillId, virtualChildId);
    }

    public static void noop() {}

    public static void setNodeRenderEffect(RenderNode node, RenderEffect effect) {
        node.setRenderEffect(effect);
    }

    public static void setContentSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }
}
