/*
 * Builds and shows a configurable alert dialog whose title, body, image, buttons and options
 * travel in the fragment's arguments Bundle, so they survive re-creation of the fragment.
 * newInstance packs the values; onCreateView reads them back, sizes the inner container and hands
 * them to initialize, which fills the views and inflates one button per DialogButtonVO. Each
 * button carries its result code as its view tag. onClick either handles a few codes itself or
 * forwards the code, the "don't ask again" state and the optional extra Bundle to the result
 * listener chosen in onAttach. A cancel goes to the same listener with result code 0 or 2.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.PlayStoreUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.SkyCheckBox;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Passing this value as the drawable id hides the image view instead of loading a resource.
     */
    public static final int NO_MAIN_DRAWABLE = -1;
    public static final int DOWN_SAMPLING = 6;
    /**
     * Argument key for the optional caller Bundle, which is handed back with every forwarded
     * result.
     */
    private static final String PARAM_EXTRA_BUNDLE = "EXTRA_BUNDLE";

    private ImageView image;
    private TextView title;
    private TextView body;
    private LinearLayout buttonHolder;
    private LayoutInflater inflater;
    /**
     * Starts false and changes only when the user toggles the checkbox; the initialize parameter
     * of the same name decides only whether that checkbox is shown.
     */
    private boolean dontAskAgain = false;
    /**
     * Stays NO_OP when neither a target fragment nor the activity can receive results, so result
     * calls never need a null check.
     */
    private AlertDialogResultListener resultReceiver = AlertDialogResultListener.NO_OP;
    private final Resources resources = MainAppModule.resources();

    private static final String PARAM_MAIN_DRAWABLE = "maindrawable";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_BODY = "body";
    private static final String PARAM_CTAS = "ctas";
    private static final String PARAM_BUTTON_ORIENTATION = "buttonOrientation";
    private static final String PARAM_DONT_ASK_AGAIN = "dontAskAgain";
    private static final String PARAM_IS_CANCELABLE = "iscancelable";
    private static final String PARAM_WIDTH_SPEC = "widthSpec";
    private static final String PARAM_ALERT_TYPE = "alertType";
    private static final String PARAM_CANCEL_COUNTS_AS_DISMISS = "cancelCountsAsDismiss";

    /**
     * Every parameter is stored under its own key in the arguments rather than in fields. The
     * alert type is stored by its enum name, and the varargs buttons become a Parcelable array, so
     * passing no buttons yields an empty array and no buttons.
     */
    public static DialogFragment newInstance(int mainDrawableId, AlertType alertType, String title, String body, int buttonOrientation,
                                             boolean dontAskAgain, int widthSpec, boolean isCancelable, boolean cancelCountsAsDismiss, Optional<Bundle> bundle, DialogButtonVO ... buttonVO) {

        final AlertDialogFragment alertDialog = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putInt(PARAM_MAIN_DRAWABLE, mainDrawableId);
        args.putString(PARAM_TITLE, title);
        args.putString(PARAM_BODY, body);
        args.putParcelableArray(PARAM_CTAS, buttonVO);
        args.putInt(PARAM_BUTTON_ORIENTATION, buttonOrientation);
        args.putBoolean(PARAM_DONT_ASK_AGAIN, dontAskAgain);
        args.putInt(PARAM_WIDTH_SPEC, widthSpec);
        args.putString(PARAM_ALERT_TYPE, alertType.name());
        args.putBoolean(PARAM_IS_CANCELABLE, isCancelable);
        args.putBoolean(PARAM_CANCEL_COUNTS_AS_DISMISS, cancelCountsAsDismiss);

        // The extra Bundle key is written only when a Bundle is present, so getBundle later
        // returns null for an absent one.
        bundle.ifPresent(actual -> args.putBundle(PARAM_EXTRA_BUNDLE, actual));

        alertDialog.setArguments(args);
        return alertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment takes priority over the activity as the result receiver.
        if (getTargetFragment()!=null)
            resultReceiver = (AlertDialogResultListener) getTargetFragment();
        else if (activity instanceof AlertDialogResultListener)
            resultReceiver = (AlertDialogResultListener) activity;
        // The style is set during attach, before the dialog is created, so the no-title style
        // applies to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_dialog, container, false);

        setCancelable(getArguments().getBoolean(PARAM_IS_CANCELABLE));
        int widthSpec = getArguments().getInt(PARAM_WIDTH_SPEC);
        View innerContainer = view.findViewById(R.id.container);
        ViewGroup.LayoutParams innerContainerLayoutParams = innerContainer.getLayoutParams();
        // A width of 0 means wrap the content; any other value is used directly as the layout
        // width, e.g. 600 gives a container 600 pixels wide.
        innerContainerLayoutParams.width = (widthSpec == 0 ) ? ViewGroup.LayoutParams.WRAP_CONTENT : widthSpec;
        innerContainer.setLayoutParams(innerContainerLayoutParams);

        initialize(view, inflater, getArguments().getInt(PARAM_MAIN_DRAWABLE), getArguments().getString(PARAM_TITLE), getArguments().getString(PARAM_BODY),
                getArguments().getInt(PARAM_BUTTON_ORIENTATION), getArguments().getBoolean(PARAM_DONT_ASK_AGAIN), getItemsFromArguments(), this);

        // Passing false selects the module-wide analytics context rather than the activity's own.
        initAnalyticsContext(false);

        // Reports the shown alert, with its title as the message and the alert type name; the two
        // lower section keys are cleared to null.
        getAnalyticsContext()
                .put(AnalyticDataKey.SECTION_0, "alert_dialog")
                .put(AnalyticDataKey.SECTION_1, null)
                .put(AnalyticDataKey.SECTION_2, null)
                .put(AnalyticDataKey.ALERT_MESSAGE, getArguments().getString(PARAM_TITLE))
                .put(AnalyticDataKey.ALERT_TYPE, getArguments().getString(PARAM_ALERT_TYPE))
                .trackState();

        return view;
    }


    /**
     * Casts each Parcelable back to DialogButtonVO in stored order, which becomes the order in
     * which the buttons are added.
     */
    private List<DialogButtonVO> getItemsFromArguments() {

        final Parcelable[] inArgs = getArguments().getParcelableArray(PARAM_CTAS);
        final List<DialogButtonVO> items = new ArrayList<DialogButtonVO>(inArgs.length);
        for (Parcelable p : inArgs) {
            items.add((DialogButtonVO) p);
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the tag is handled, so every button closes it.
        dismiss();
        Integer tag = (Integer)v.getTag();
        switch(tag) {
            // opens the app's store page
            case 42:
                Activity activityOverride = getActivityOverride();

                if(activityOverride != null){
                    PlayStoreUtils.goToAppInPlayStore(activityOverride, activityOverride.getPackageName());
                }

                break;

            // opens the FAQs in settings
            case 33:
                startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.StructuredSettings, R.id.btn_faqs));
                break;

            // opens My Downloads
            case 29:
                startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
                break;

            // Any other tag, such as a caller-defined result code, goes to the result receiver
            // together with the request code set on the target fragment.
            default:
                resultReceiver.onAlertDialogResult(getTargetRequestCode(), tag, dontAskAgain(), getArguments().getBundle(PARAM_EXTRA_BUNDLE));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        final boolean cancelCountsAsDismiss = getArguments().getBoolean(PARAM_CANCEL_COUNTS_AS_DISMISS);
        // With the flag set, a cancel reports 0; otherwise it reports 2, which
        // BaseFragment.onAlertDialogResult turns into finishing the activity.
        final int resultCode = cancelCountsAsDismiss ? 0 : 2;

        resultReceiver.onAlertDialogResult(getTargetRequestCode(), resultCode, dontAskAgain(), getArguments().getBundle(PARAM_EXTRA_BUNDLE));
        // The result is sent before the superclass handles the cancel.
        super.onCancel(dialog);
    }

    /**
     * Must run after the dialog layout is inflated, because it looks up the views by id. The order
     * of steps puts the checkbox row after all buttons in the button holder.
     */
    public void initialize(View view, LayoutInflater inflater, int mainDrawable, String titleText, String bodyText, int orientation, boolean dontAskAgain, List<DialogButtonVO> buttons, View.OnClickListener listener) {
        this.inflater = inflater;
        image = (ImageView) view.findViewById(R.id.img_alert);
        title = (TextView) view.findViewById(R.id.txt_title);
        body = (TextView) view.findViewById(R.id.txt_body);
        buttonHolder = (LinearLayout) view.findViewById(R.id.button_holder_alert);
        setAlertDrawable(mainDrawable);
        setAlertTitle(titleText);
        setAlertBody(bodyText);
        setAlertButtons(orientation, buttons, listener);
        if (dontAskAgain)
            setAlertAndCheckbox();
        view.setBackgroundColor(resources.getColor(R.color.dark_blue_4));
    }

    private void setAlertAndCheckbox() {
        View v = inflater.inflate(R.layout.item_dont_ask_again_alert_dialog, buttonHolder, false);
        final SkyCheckBox cb = (SkyCheckBox)v.findViewById(R.id.dont_ask_checkbox);
        // The listener copies the checkbox state into the field that dontAskAgain() reads.
        cb.setOnCheckedChangeListener((compoundButton, status) -> dontAskAgain = cb.isChecked());
        TextView txt = (TextView)v.findViewById(R.id.txt_dont_ask_checkbox);
        // Tapping the label toggles the checkbox, which in turn fires the listener above.
        txt.setOnClickListener(view -> cb.setChecked(!cb.isChecked()));
        buttonHolder.addView(v);
    }

    private int setAlertButtons(int orientation, List<DialogButtonVO> buttonData, View.OnClickListener listener) {
        final int buttonsCount = buttonData.size();
        final int minButtonsWidth = resources.getDimensionPixelSize(R.dimen.pdp_btn_width);
        int buttonOrientation;
        // A single button is always stacked vertically, whatever orientation was requested.
        if (buttonsCount == 1) {
            buttonOrientation = LinearLayout.VERTICAL;
        } else {
            buttonOrientation = orientation;
        }
        buttonHolder.setOrientation(buttonOrientation);
        int spacing = resources.getDimensionPixelSize(R.dimen.button_spacing);
        for (DialogButtonVO item : buttonData) {
            final Button button = createButton(inflater, item);
            // Vertical buttons wrap their content and get a top margin. A lone button gets the
            // base minimum width, and each of several buttons gets twice that.
            if (buttonOrientation == LinearLayout.VERTICAL) {
                if (buttonsCount == 1) {
                    button.setMinimumWidth(minButtonsWidth);
                } else {
                    button.setMinimumWidth(minButtonsWidth * 2);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,spacing,0,0);
                buttonHolder.addView(button, layoutParams);
            } else {
                // Horizontal buttons get width 0 and weight 1, so they share the row equally; e.g.
                // three buttons each take a third, with their text kept to one line.
                LinearLayout.LayoutParams layoutParamsButtons = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                layoutParamsButtons.setMargins(spacing,spacing,spacing,spacing);
                button.setMaxLines(1);
                button.setMinimumWidth(minButtonsWidth);
                buttonHolder.addView(button, layoutParamsButtons);
            }
            // onClick reads this result code back from the tag to decide the action.
            button.setTag(item.getResultCode());
            button.setOnClickListener(listener);
        }
        return spacing;
    }

    private void setAlertTitle(String text) {
        // Null or empty text hides the title view entirely, so it takes no space.
        if ((text == null) || (text.equals("")))
            title.setVisibility(View.GONE);
        else
            title.setText(text);
    }

    private void setAlertBody(String text) {
        // Uses the same hiding rule as the title, but non-empty body text is parsed as HTML
        // markup.
        if ((text == null) || (text.equals("")))
            body.setVisibility(View.GONE);
        else
            body.setText(Html.fromHtml(text));
    }


    private void setAlertDrawable(int mainDrawable) {
        if (mainDrawable != NO_MAIN_DRAWABLE)
            image.setImageResource(mainDrawable);
        else
            image.setVisibility(View.GONE);
    }

    private Button createButton(LayoutInflater inflater, DialogButtonVO data) {
        Button button;
        // Primary and secondary buttons inflate from different layouts; both take their label from
        // the DialogButtonVO.
        if (data.isPrimary())
            button = (Button) inflater.inflate(R.layout.item_button_alert_dialog_primary, buttonHolder, false);
        else
            button = (Button) inflater.inflate(R.layout.item_button_alert_dialog_secondary, buttonHolder, false);
        button.setText(data.getLabel());
        return button;
    }

    /**
     * Reports the current checkbox state, which is false when the checkbox was never shown.
     */
    public boolean dontAskAgain() {
        return dontAskAgain;
    }

}
