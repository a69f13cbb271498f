package com.welravel.skystore.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;

/**
 * Shows toasts from an inflated custom layout. Every toast shown is also reported to analytics
 * with its text, except through toastSuccessMessage(String, false).
 */
public class SkyToaster implements Toaster {
    private final Context context;
	private final AnalyticsContext analyticsContext;
    private final int checkMark;
    private final int gravity;
    private int duration = Toast.LENGTH_SHORT;
    /**
     * Static, so all SkyToaster instances share one Toast, and a new message replaces the one
     * currently showing.
     */
    private static Toast toast;

    /**
     * Constructs a new toaster which prefixes messages with an optional check mark and toasts messages using the provided gravity setting.
     *
     * @param context The application context
     * @param checkMark The RID of the drawable resource check mark to be placed left of the text in a successful type toast message
     * @param gravity One of the Gravity settings for Toast
     */
    public SkyToaster(final Context context, final int checkMark, final int gravity, final AnalyticsContext analyticsContext) {
        this.context = context;
        this.checkMark = checkMark;
        this.gravity = gravity;
        this.analyticsContext = analyticsContext;
    }

    /**
     * Constructs a new toaster which prefixes messages with an optional check mark and toasts messages using the provided gravity setting.
     *
     * @param context The application context
     * @param checkMark The RID of the drawable resource check mark to be placed left of the text in a successful type toast message
     * @param gravity One of the Gravity settings for Toast
     * @param duration Toast duration where Toast.LENGTH_SHORT == 0 and Toast.LENGTH_LONG == 1
     */
    public SkyToaster(final Context context, final int checkMark, final int gravity, final int duration,
                      final AnalyticsContext analyticsContext) {
        this(context, checkMark, gravity, analyticsContext);
        this.duration = duration;
    }

    @Override
    public void toastSuccessMessage(final int message) {
        // The text is set after toastView() has already called show(). It still appears because
        // the toast holds this same view instance.
        final TextView toastView = toastView();
        toastView.setText(message);
        // The check mark goes in the left slot only. Plain toasts get a fresh layout, so no icon
        // carries over.
        toastView.setCompoundDrawablesWithIntrinsicBounds(checkMark, 0, 0, 0);
        // The resource id is resolved to text so analytics records the message, not the number.
        doAnalytics(context.getResources().getString(message));
    }
    @Override
    public void toastSuccessMessage(final String message) {
        // Success messages given as a String are tracked by default.
        toastSuccessMessage(message,true);
    }
    @Override
    public void toastSuccessMessage(final String message, boolean analytics) {
        final TextView toastView = toastView();
        toastView.setText(message);
        toastView.setCompoundDrawablesWithIntrinsicBounds(checkMark, 0, 0, 0);
        if(analytics) {
            doAnalytics(message);
        }
    }
    @Override
    public void toastMessage(final int id) {
        toastView().setText(id);
        // The resource id is resolved to text so analytics records the message, not the number.
        doAnalytics(context.getResources().getString(id));
    }
    @Override
    public void toastMessage(final String message) {
        toastView().setText(message);
        doAnalytics(message);
    }

    private TextView toastView() {
        final View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        final TextView toastView = view.findViewById(R.id.txt_toast);
        showToast(view);
        return toastView;
    }

    private void showToast(final View view) {
        // Created lazily with the context of whichever instance shows the first toast.
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        // 0 is LENGTH_SHORT; in that case setDuration is skipped and the Toast keeps its current
        // duration.
        if(duration != 0) {
            toast.setDuration(duration);
        }
        toast.show();
    }

    private void doAnalytics(final String message) {
        analyticsContext
                .put(AnalyticDataKey.SECTION_0, "alert_toast ")
                .put(AnalyticDataKey.ALERT_MESSAGE, message)
                .trackState();
    }
}
