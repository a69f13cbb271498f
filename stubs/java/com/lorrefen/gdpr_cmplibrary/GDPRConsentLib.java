// Stand-in for the consent library's (com.lorrefen.gdpr_cmplibrary) GDPR consent UI: reaches no consent service,
// so run() reports an error through the callbacks, showPm() shows nothing and no vendor is ever accepted.
package com.lorrefen.gdpr_cmplibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class GDPRConsentLib {
    public interface OnConsentUIReadyCallback { void run(View consentUI); }
    public interface OnConsentUIFinishedCallback { void run(View consentUI); }
    public interface OnActionCallback { void run(ActionType actionType); }
    public interface OnConsentReadyCallback { void run(GDPRUserConsent consent); }
    public interface OnErrorCallback { void run(ConsentLibException error); }

    public enum ActionType { SHOW_OPTIONS, REJECT_ALL, ACCEPT_ALL, MSG_CANCEL, SAVE_AND_EXIT, PM_DISMISS }

    private final Builder builder;

    private GDPRConsentLib(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder(int accountId, String propertyName, int propertyId, String pmId, Context context) {
        return new Builder();
    }

    public void run() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (builder.onError != null) builder.onError.run(new ConsentLibException("no consent service"));
        });
    }

    public void showPm() {
        run();
    }

    public void clearAllData() {
    }

    public static class Builder {
        OnConsentUIReadyCallback onConsentUIReady;
        OnConsentUIFinishedCallback onConsentUIFinished;
        OnActionCallback onAction;
        OnConsentReadyCallback onConsentReady;
        OnErrorCallback onError;

        public Builder setOnConsentUIReady(OnConsentUIReadyCallback c) { onConsentUIReady = c; return this; }
        public Builder setOnConsentUIFinished(OnConsentUIFinishedCallback c) { onConsentUIFinished = c; return this; }
        public Builder setOnAction(OnActionCallback c) { onAction = c; return this; }
        public Builder setOnConsentReady(OnConsentReadyCallback c) { onConsentReady = c; return this; }
        public Builder setOnError(OnErrorCallback c) { onError = c; return this; }
        public GDPRConsentLib build() { return new GDPRConsentLib(this); }
    }
}
