/*
 * Shows a dialog that the user can't leave with back or with an outside tap. The static factory
 * packs the title, body, button label, alert type and a fixed NEVER_CLOSE strategy into Intent
 * extras. onCreate reads them back, binds them into the shared generic dialog layout, then reports
 * the dialog to analytics. Without a custom button list, the single button opens the Play Store
 * page of the running app and leaves the dialog open. With a custom list, each rendered button
 * finishes the activity with its own result code.
 */
package com.welravel.skystore.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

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

public class SkyForceUpdateDialogActivity extends BaseActivity {

    /**
     * Extra keys used both when writing the Intent in the factory and when reading it in onCreate.
     * They hold the same strings as the generic dialog activity's keys.
     */
    private static final String PARAM_TITLE = "dialogTitle";
    private static final String PARAM_BODY = "dialogBody";
    private static final String PARAM_BUTTON_MESSAGE = "dialogButtonMessage";
    private static final String PARAM_BUTTON_ORIENTATION = "dialogButtonOrientation";
    private static final String PARAM_BUTTONS = "dialogButtonList";
    private static final String PARAM_ALERT_TYPE = "alertType";

    public static final String PARAM_OK_INTENT = "dialogOKIntentKey";
    public static final String PARAM_EXIT_STRATEGY = "dialogExitStrategyKey";

    private AnalyticsContext analyticsContext;

    /**
     * alertType must be non-null because its name() is stored. Unlike the generic dialog's
     * factory, no default button label is supplied when buttonMessage is empty.
     */
    public static Intent getSkyForceUpdateDialogActivity(Context context, String title, String body,
            String buttonMessage, Intent intent, AlertType alertType) {
        Intent dialogIntent = new Intent(context, SkyForceUpdateDialogActivity.class);
        dialogIntent.putExtra(SkyForceUpdateDialogActivity.PARAM_TITLE, title);
        dialogIntent.putExtra(SkyForceUpdateDialogActivity.PARAM_BODY, body);
        dialogIntent.putExtra(SkyForceUpdateDialogActivity.PARAM_BUTTON_MESSAGE, buttonMessage);

        if (intent != null) {
            dialogIntent.putExtra(SkyForceUpdateDialogActivity.PARAM_OK_INTENT, intent);
        }
        dialogIntent.putExtra(SkyForceUpdateDialogActivity.PARAM_EXIT_STRATEGY, DIALOG_EXIT_STRATEGY.NEVER_CLOSE);
        // The alert type is stored as its enum name string, and onCreate passes that string to
        // analytics unchanged.
        dialogIntent.putExtra(SkyForceUpdateDialogActivity.PARAM_ALERT_TYPE, alertType.name());

        return dialogIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sky_generic_dialog);
        // Outside taps don't finish the activity. Together with the empty onBackPressed, this
        // keeps the dialog on screen until a custom button finishes it.
        setFinishOnTouchOutside(false);

        final Bundle extras = getIntent().getExtras();

        // Without extras, nothing is bound and no analytics event is sent, so the layout shows
        // with its defaults.
        if (extras != null) {
            analyticsContext = AnalyticsModule.analytics();

            // The root of the layout set above is the first child of the content frame, so binding
            // has to come after setContentView.
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            View appContentView = contentView.getChildAt(0);

            SkyGenericDialogBinding binding = (SkyGenericDialogBinding) DataBindingUtil.bind(appContentView);

            String title = extras.getString(SkyForceUpdateDialogActivity.PARAM_TITLE);
            if (!TextUtils.isEmpty(title)) {
                binding.txtTitle.setText(title);
            } else
                binding.txtTitle.setVisibility(View.GONE);

            String body = extras.getString(SkyForceUpdateDialogActivity.PARAM_BODY);
            if (!TextUtils.isEmpty(body)) {
                // The body is parsed as HTML. The link movement method makes any anchors in it
                // tappable.
                binding.txtBody.setText(Html.fromHtml(body));
                binding.txtBody.setClickable(true);
                binding.txtBody.setMovementMethod(LinkMovementMethod.getInstance());
            } else
                binding.txtBody.setVisibility(View.GONE);

            // A button list replaces the single OK button. Orientation defaults to vertical when
            // that extra is absent.
            if (extras.containsKey(PARAM_BUTTONS)) {
                binding.btnOk.setVisibility(View.GONE);
                renderButtons(extras.getInt(SkyForceUpdateDialogActivity.PARAM_BUTTON_ORIENTATION,
                        LinearLayout.VERTICAL), (ArrayList<DialogButtonVO>) extras.getSerializable(PARAM_BUTTONS),
                        binding);
            } else {
                binding.btnOk.setText(extras.getString(SkyForceUpdateDialogActivity.PARAM_BUTTON_MESSAGE));
                // The click opens the store listing for this app's own package and does not
                // finish, so the dialog stays in the back stack behind the store page.
                binding.btnOk.setOnClickListener(v -> PlayStoreUtils.goToAppInPlayStore(this, getApplication()
                        .getPackageName()));
            }

            handleAnalytics(title, extras.getString(PARAM_ALERT_TYPE));
        }
    }

    /**
     * Sends one state-tracking event tagged "alert_dialog", using the dialog title as the alert
     * message; null is passed for the second and third section keys.
     */
    private void handleAnalytics(String title, String alertType) {
        analyticsContext.put(AnalyticDataKey.SECTION_0, "alert_dialog").put(AnalyticDataKey.SECTION_1, null)
                .put(AnalyticDataKey.SECTION_2, null).put(AnalyticDataKey.ALERT_MESSAGE, title)
                .put(AnalyticDataKey.ALERT_TYPE, alertType).trackState();
    }

    /**
     * Vertical buttons wrap their content and sit below each other with button_spacing above each.
     * Their minimum width is pdp_btn_width for a single button, or twice that when there are two
     * or more. Horizontal buttons get width 0 and weight 1, so they split the row evenly, with
     * button_spacing on every side and one line of text. For example, with a pdp_btn_width of
     * 150px, three vertical buttons each get a minimum of 300px.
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

            // Each custom button records its result code for the caller and finishes the activity.
            // This is the only place here that closes the dialog.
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
     * Picks the primary or secondary button layout by the flag. Inflating against the holder with
     * attachToRoot false gives LinearLayout params while leaving the adding to the caller. The tag
     * carries the button's value object.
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

    @Override
    public void onBackPressed() {
        // Back is ignored so the force update dialog can't be dismissed
    }

    /**
     * Single-value enum that the factory stores under PARAM_EXIT_STRATEGY.
     */
    public enum DIALOG_EXIT_STRATEGY {
        NEVER_CLOSE;
    }
}
