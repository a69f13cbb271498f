/*
 * Shows a modal dialog over a dimmed backdrop, with closing rules set by an exit strategy. There
 * are two static factories: one builds an Intent for a single OK button with an optional Intent to
 * launch, the other for a list of custom buttons with an orientation. Both turn a null strategy
 * into CLOSE_ON_OK_AND_CANCEL. onCreate reads the extras, binds them into the dialog layout and
 * tracks the dialog in analytics, and keeps the strategy in a field that the OK handler and
 * onBackPressed both check. Outcomes reach the caller as activity result codes, and for OK and
 * cancel also as local broadcasts.
 */
package com.welravel.skystore.core.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.databinding.SkyGenericDialogBinding;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.view.AlertType;

import java.util.ArrayList;
import java.util.List;

public class SkyGenericDialogActivity extends BaseActivity {
    private static final String TAG = SkyGenericDialogActivity.class.getCanonicalName();

    private static final String PARAM_TITLE = "dialogTitle";
    private static final String PARAM_BODY = "dialogBody";
    private static final String PARAM_BUTTON_MESSAGE = "dialogButtonMessage";
    private static final String PARAM_BUTTON_ORIENTATION = "dialogButtonOrientation";
    private static final String PARAM_BUTTONS = "dialogButtonList";
    private static final String PARAM_ALERT_TYPE = "alertType";
    /**
     * How dark the area behind the dialog is, on the window dimAmount scale from 0 (no dim) to 1
     * (fully dark).
     */
    private static final float DIM_DIALOG = 0.8f;

    public static final String PARAM_OK_INTENT = "dialogOKIntentKey";
    public static final String PARAM_EXIT_STRATEGY = "dialogExitStrategyKey";
    /**
     * Read from the extras in onCreate. It stays null if the activity starts without extras, and
     * onBackPressed then treats null as a strategy that closes.
     */
    private DIALOG_EXIT_STRATEGY dialogExitStrategy;
    private AnalyticsContext analyticsContext;

    /**
     * CLOSE_ON_OK_AND_CANCEL finishes on OK and on back. CLOSE_ON_CANCEL finishes only on back or
     * an outside tap, so OK leaves it open. NEVER_CLOSE ignores both. Custom buttons finish under
     * every strategy.
     */
    public enum DIALOG_EXIT_STRATEGY {
        CLOSE_ON_OK_AND_CANCEL, CLOSE_ON_CANCEL, NEVER_CLOSE;
    }

    /**
     * An empty or null buttonMessage becomes the localized txtOk string. A non-null intent is
     * launched by OK in place of the OK broadcast. alertType must be non-null because its name()
     * is stored.
     */
    public static Intent getSkyGenericDialogActivity(Context context, String title, String body,
            String buttonMessage, Intent intent, DIALOG_EXIT_STRATEGY strategy, AlertType alertType) {

        Intent dialogIntent = new Intent(context, SkyGenericDialogActivity.class);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_TITLE, title);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_BODY, body);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_BUTTON_MESSAGE,
                TextUtils.isEmpty(buttonMessage) ? context.getResources().getString(R.string.txtOk) : buttonMessage);

        if (intent != null) {
            dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_OK_INTENT, intent);
        }
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_EXIT_STRATEGY,
                (strategy == null) ? DIALOG_EXIT_STRATEGY.CLOSE_ON_OK_AND_CANCEL : strategy);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_ALERT_TYPE, alertType.name());

        return dialogIntent;
    }

    /**
     * Builds the custom-button variant. No button message is stored, and the presence of the
     * button list key is what sends onCreate to renderButtons. buttonOrientation is expected to be
     * a LinearLayout orientation constant.
     */
    public static Intent getSkyGenericDialogActivity(Context context, String title, String body,
            DIALOG_EXIT_STRATEGY strategy, AlertType alertType, int buttonOrientation, ArrayList<DialogButtonVO> buttons) {

        Intent dialogIntent = new Intent(context, SkyGenericDialogActivity.class);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_TITLE, title);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_BODY, body);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_EXIT_STRATEGY,
                (strategy == null) ? DIALOG_EXIT_STRATEGY.CLOSE_ON_OK_AND_CANCEL : strategy);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_ALERT_TYPE, alertType.name());
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_BUTTON_ORIENTATION, buttonOrientation);
        dialogIntent.putExtra(SkyGenericDialogActivity.PARAM_BUTTONS, buttons);

        return dialogIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sky_generic_dialog);

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            analyticsContext = AnalyticsModule.analytics();
            // The strategy was stored as a Serializable extra, so it is read back with
            // getSerializable and cast.
            dialogExitStrategy = (DIALOG_EXIT_STRATEGY) extras
                    .getSerializable(SkyGenericDialogActivity.PARAM_EXIT_STRATEGY);

            // The root of the layout just set is the first child of the content frame, so the
            // binding depends on setContentView having run first.
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View appContentView = contentView.getChildAt(0);

            SkyGenericDialogBinding binding = (SkyGenericDialogBinding) DataBindingUtil.bind(appContentView);

            String title = extras.getString(SkyGenericDialogActivity.PARAM_TITLE);
            if (!TextUtils.isEmpty(title)) {
                binding.txtTitle.setText(title);
            } else
                binding.txtTitle.setVisibility(View.GONE);

            String body = extras.getString(SkyGenericDialogActivity.PARAM_BODY);
            if (!TextUtils.isEmpty(body)) {
                // The body is rendered from HTML, and the link movement method lets taps on its
                // anchors open them.
                binding.txtBody.setText(Html.fromHtml(body));
                binding.txtBody.setClickable(true);
                binding.txtBody.setMovementMethod(LinkMovementMethod.getInstance());
            } else
                binding.txtBody.setVisibility(View.GONE);

            // A button list hides the single OK button. Orientation defaults to vertical when no
            // orientation extra was stored.
            if (extras.containsKey(PARAM_BUTTONS)) {
                binding.btnOk.setVisibility(View.GONE);
                renderButtons(extras.getInt(SkyGenericDialogActivity.PARAM_BUTTON_ORIENTATION, LinearLayout.VERTICAL),
                        (ArrayList<DialogButtonVO>) extras.getSerializable(PARAM_BUTTONS), binding);
            } else {
                binding.btnOk.setText(extras.getString(SkyGenericDialogActivity.PARAM_BUTTON_MESSAGE));
                binding.btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // If an Intent was stored, OK only launches it: no broadcast is sent and
                        // no result code is set. Without one, OK_LISTENER is broadcast locally and
                        // result code 61 is set for the caller.
                        if (extras.containsKey(SkyGenericDialogActivity.PARAM_OK_INTENT)
                                && extras.get(SkyGenericDialogActivity.PARAM_OK_INTENT) instanceof Intent) {
                            startActivity((Intent) extras.get(SkyGenericDialogActivity.PARAM_OK_INTENT));
                        } else {
                            LocalBroadcastManager.getInstance(SkyGenericDialogActivity.this).sendBroadcast(
                                    new Intent(OK_LISTENER));

                            setResult(61);
                        }

                        // Only CLOSE_ON_OK_AND_CANCEL finishes here. Under CLOSE_ON_CANCEL or
                        // NEVER_CLOSE the dialog stays open after OK, and a second press repeats
                        // the same action.
                        if (dialogExitStrategy == DIALOG_EXIT_STRATEGY.CLOSE_ON_OK_AND_CANCEL) {
                            finish();
                        }
                    }
                });
            }

            handleAnalytics(title, extras.getString(PARAM_ALERT_TYPE));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, after onCreate has set the content, so the dim is in place each
        // time the dialog becomes visible.
        applyDim();
    }

    private void applyDim() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // ORs the flag into the window's existing flags so other flags set on the window are kept.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = DIM_DIALOG;
        window.setAttributes(params);
    }

    /**
     * In vertical mode each button wraps its content, with button_spacing above it. The minimum
     * width is pdp_btn_width for a lone button and double that when there are several: with 200px
     * and two buttons, each is at least 400px. In horizontal mode each button gets width 0 and
     * weight 1, so the row is shared equally, with button_spacing on all four sides and text kept
     * to one line.
     */
    private void renderButtons(int buttonOrientation, List<DialogButtonVO> buttons, SkyGenericDialogBinding binding) {
        int minLLWidth = getResources().getDimensionPixelSize(R.dimen.pdp_btn_width);
        int largeMarginBottom = getResources().getDimensionPixelSize(R.dimen.button_spacing);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = binding.buttonHolderLayout;
        layout.setVisibility(View.VISIBLE);
        layout.setOrientation(buttonOrientation);

        for (DialogButtonVO button : buttons) {
            Button btn = createButton(inflater, button, layout);

            if (buttonOrientation == LinearLayout.VERTICAL) {
                if (buttons.size() == 1) {
                    btn.setMinimumWidth(minLLWidth);
                } else {
                    btn.setMinimumWidth(minLLWidth * 2);
                }

                LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParameters.setMargins(0, largeMarginBottom, 0, 0);
                layout.addView(btn, layoutParameters);
            } else {
                LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.f);
                layoutParameters.setMargins(largeMarginBottom, largeMarginBottom, largeMarginBottom, largeMarginBottom);

                btn.setMaxLines(1);
                btn.setMinimumWidth(minLLWidth);
                layout.addView(btn, layoutParameters);
            }

            // Custom buttons bypass both the exit strategy and the broadcasts. Each one sets its
            // own result code for the caller and finishes.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(button.getResultCode());
                    finish();
                }
            });
        }
    }

    /**
     * Inflates the primary or secondary button layout according to the flag. Passing the holder as
     * parent with attachToRoot false yields LinearLayout params and leaves adding the button to
     * renderButtons. The value object is kept as the tag.
     */
    private Button createButton(LayoutInflater inflater, DialogButtonVO button, LinearLayout layout) {
        Button btn;
        if (button.isPrimary()) {
            btn = (Button) inflater.inflate(R.layout.item_button_alert_dialog_primary, layout, false);
        } else {
            btn = (Button) inflater.inflate(R.layout.item_button_alert_dialog_secondary, layout, false);
        }
        btn.setText(button.getLabel());
        btn.setTag(button);

        return btn;
    }

    /**
     * Tracks one state event tagged "alert_dialog", with the title as the alert message and the
     * alert type's enum name. Null is sent for the second and third section keys.
     */
    private void handleAnalytics(String title, String alertType) {
        analyticsContext.put(AnalyticDataKey.SECTION_0, "alert_dialog").put(AnalyticDataKey.SECTION_1, null)
                .put(AnalyticDataKey.SECTION_2, null).put(AnalyticDataKey.ALERT_MESSAGE, title)
                .put(AnalyticDataKey.ALERT_TYPE, alertType).trackState();
    }

    @Override
    public void onBackPressed() {
        // Under NEVER_CLOSE back does nothing. Under either other strategy, CANCEL_LISTENER is
        // broadcast and result code 62 is set before super finishes the activity, so the caller
        // receives that code. Outside taps also arrive here through dispatchTouchEvent.
        if (dialogExitStrategy != DIALOG_EXIT_STRATEGY.NEVER_CLOSE) {
            LocalBroadcastManager.getInstance(SkyGenericDialogActivity.this)
                    .sendBroadcast(new Intent(CANCEL_LISTENER));
            setResult(62);
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The decor view's hit rectangle is compared with the event's coordinates.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // A press outside the decor's hit rect is treated as back. The event is still dispatched
        // afterwards.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Tapped outside dialog
            onBackPressed();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Broadcast actions sent when the dialog is confirmed or cancelled.
     */
    public static final String OK_LISTENER = "okClickReceiver";
    /**
     * Both actions are sent through LocalBroadcastManager, so a receiver has to be registered with
     * that same local manager to get them.
     */
    public static final String CANCEL_LISTENER = "cancelClickReceiver";
}
