/*
 * Drives a deprecated PIN settings screen with a payment PIN switch and a seek bar of age ratings.
 * Seek bar position 0 means off, and position n means the nth rating label. User changes are not
 * applied locally. They become TransactPinStateVO or ParentalPinStateVO requests sent to
 * OnMyAccountEventListener, and the caller then confirms or rolls back each widget through the
 * accept and restore methods. isTransactOn and previousProgress hold the values those rollbacks
 * return to. initialize must run first because it binds every view and color, and setState then
 * shows the container with the loaded values.
 */
package com.welravel.skystore.core.view.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.controller.listener.OnMyAccountEventListener;
import com.welravel.skystore.core.model.checker.RatingsChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SkySwitchGroup;
import com.welravel.skystore.models.catalog.RatingModel;

import java.util.ArrayList;

@Deprecated
public class PinManagementViewIndicator implements PinManagementIndicator, CompoundButton.OnCheckedChangeListener, View.OnClickListener, RatingsChecker.RatingsListener {
    private LinearLayout ratingsLayout;
    private TextView btnChangeTransactPin;
    private TextView btnChangeAdultPin;
    private SeekBar rating;
    private SkySwitchGroup paymentPinSwitch;
    /**
     * The payment switch state that restorePreviousTransactPin puts back. It is set from setState,
     * from switch toggles and from the change-PIN button.
     */
    private boolean isTransactOn;
    /**
     * Seek bar position captured before a touch or label tap. It is compared on release and
     * restored by restorePreviousRating.
     */
    private int previousProgress;

    private View progress;
    private View container;
    private View goToDownloads;

    private View contentError;
    private TextView txtError;
    private TextView txtErrorDetail;

    /**
     * Colors for the selected (yellow) and unselected (white) rating labels, resolved once in
     * initialize.
     */
    private int yellow;
    private int white;

    private OnMyAccountEventListener myAccountListener;
    private Context context;

    private final SkyAccountManager skyAccountManager;
    private final DownloadsRepository downloadsRepository;
    private final RatingsChecker ratingChecker;

    public PinManagementViewIndicator(final SkyAccountManager skyAccountManager,
                                      final DownloadsRepository downloadsRepository,
                                      final RatingsChecker ratingChecker) {
        this.skyAccountManager = skyAccountManager;
        this.downloadsRepository = downloadsRepository;
        this.ratingChecker = ratingChecker;
    }

    @Override public void initialize(final View rootLayout, final OnMyAccountEventListener myAccountEventListener,
                                     final OnContentLoadErrorListener contentLoadErrorListener) {
        this.myAccountListener = myAccountEventListener;
        context = MainAppModule.mainApp();
        this.white = ContextCompat.getColor(context, R.color.white);
        this.yellow = ContextCompat.getColor(context, R.color.yellow);

        btnChangeTransactPin = (TextView)rootLayout.findViewById(R.id.btn_change_transact_pin);
        btnChangeAdultPin = (TextView)rootLayout.findViewById(R.id.btn_change_adult_pin);
        paymentPinSwitch = (SkySwitchGroup)rootLayout.findViewById(R.id.switch_payment_pin);
        rating = (SeekBar) rootLayout.findViewById(R.id.seek_rating);
        ratingsLayout = (LinearLayout) rootLayout.findViewById(R.id.ratings);

        progress = rootLayout.findViewById(R.id.prg_pin_management);
        container = rootLayout.findViewById(R.id.container);

        // Must come after the seek bar and ratings layout are bound, since initializeRatings may
        // build labels into them or hide them.
        initializeRatings();
        btnChangeTransactPin.setOnClickListener(this);
        btnChangeAdultPin.setOnClickListener(this);
        initializeContentErrorViews(rootLayout, contentLoadErrorListener);
    }

    /**
     * Builds one label with zero width and weight 1, so all labels share the row equally. A tap
     * goes through setRatingProgress, so it acts like a drag to ratingsPosition.
     */
    private TextView setTextViewRating(final LayoutInflater inflater, final String index, final int ratingsPosition) {
        final TextView textRating = (TextView) inflater.inflate(R.layout.rating_item_layout, null);

        textRating.setText(index);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        textRating.setLayoutParams(params);
        textRating.setOnClickListener(v -> setRatingProgress(ratingsPosition));
        return textRating;
    }

    private void initializeRatings() {
        // Registers for onRatingsUpdated even when the bar is hidden below.
        ratingChecker.setListener(this);
        if (ratingChecker.showPinRating()) {
            loadRatingBar();
        } else {
            ratingsLayout.setVisibility(View.GONE);
            rating.setVisibility(View.GONE);
        }
    }
    
    private void loadRatingBar() {
        // Does nothing without ratings. removeAllViews keeps repeat calls from onRatingsUpdated
        // from duplicating labels. For example, 4 labels give 5 children (Off plus 4), weight sum
        // 5 and seek max 4, so each progress value maps to the child at the same index.
        if (ratingChecker.hasRatings()) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ArrayList<String> ratingLabels = ratingChecker.getRatingLabels();

            final int ratingsSize = ratingLabels.size();
            ratingsLayout.removeAllViews();
            ratingsLayout.setWeightSum(ratingsSize + 1);
            ratingsLayout.addView(setTextViewRating(inflater, context.getString(R.string.accountPinOff),0));

            for (int i = 0; i < ratingsSize; i++) {
                final String s = ratingLabels.get(i);
                //+1 compensates Age Rating: Off
                ratingsLayout.addView(setTextViewRating(inflater,s,i + 1));
            }

            rating.setMax(ratingsSize);
            rating.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    stopPinTouch(seekBar);
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                    startPinTouch(seekBar);
                }

                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Recolors every label white, then marks the child at the new progress yellow
                    // and mirrors its text into the bar's content description. This relies on the
                    // child count being max + 1.
                    resetSelectedRating();
                    final TextView currentSelectedTextRating = (TextView) ratingsLayout.getChildAt(progress);
                    currentSelectedTextRating.setTextColor(yellow);
                    rating.setContentDescription(currentSelectedTextRating.getText());
                }
            });
        }
    }

    private void startPinTouch(final SeekBar seekBar) {
        previousProgress = seekBar.getProgress();
    }

    private void stopPinTouch(final SeekBar seekBar) {
        int newPosition = seekBar.getProgress();
        // A release at the starting position sends nothing. Because the two values differ here,
        // this path never reaches the Update branch of requestAdultPinStateChange.
        if (previousProgress != newPosition) {
            requestAdultPinStateChange(newPosition, previousProgress);
        }
    }

    private void initializeContentErrorViews(final View rootLayout, final OnContentLoadErrorListener listener) {
        contentError = rootLayout.findViewById(R.id.content_error);
        txtError = (TextView) rootLayout.findViewById(R.id.txt_error_message);
        txtErrorDetail = (TextView) rootLayout.findViewById(R.id.txt_error_detail);
        goToDownloads = rootLayout.findViewById(R.id.btn_downloads);

        View retry = rootLayout.findViewById(R.id.btn_retry);
        retry.setOnClickListener(v -> listener.loadContent());
        goToDownloads.setOnClickListener(v -> listener.goToDownloads());
    }

    @Override
    public void setState(final TransactPinInfoVO transactPinInfo, final ParentalPinStateVO parentalPinState) {
        progress.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);

        // The listener is detached while the loaded value is applied, so this programmatic change
        // does not fire onCheckedChanged and send a request.
        paymentPinSwitch.setOnCheckedChangeListener(null);
        paymentPinSwitch.setChecked(transactPinInfo.isEnabled());
        paymentPinSwitch.setOnCheckedChangeListener(this);
        isTransactOn = transactPinInfo.isEnabled();
        updateTransactChangeLinkVisibility(paymentPinSwitch.isChecked());


        // An enabled PIN maps the rating limit index to index + 1 to skip the Off slot, so index 2
        // gives progress 3. A disabled PIN gives 0.
        final int ratingProgress = parentalPinState.isEnabled()? ratingChecker.getCurrentRatingLimit(parentalPinState.getVerificationRateLimit()) + 1 : 0;
        setInitialRatingProgress(ratingProgress);
        updateAdultChangeLinkVisibility(parentalPinState.isEnabled());
    }

    private void updateTransactChangeLinkVisibility(final boolean paymentSwitchIsOn) {
        if (paymentSwitchIsOn) {
            btnChangeTransactPin.setVisibility(View.VISIBLE);
        } else {
            btnChangeTransactPin.setVisibility(View.GONE);
        }
    }

    private void updateAdultChangeLinkVisibility(final boolean adultSwitchIsOn) {
        if (adultSwitchIsOn) {
            btnChangeAdultPin.setVisibility(View.VISIBLE);
        } else {
            btnChangeAdultPin.setVisibility(View.GONE);
        }
    }

    private void setInitialRatingProgress(final int ratingProgress) {
        rating.setProgress(ratingProgress);
        // Recording the loaded value here makes a later rejection roll back to the server state,
        // not to 0.
        previousProgress = ratingProgress;
    }

    @Override
    public void acceptNewRating() {
        progress.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);
        rating.setEnabled(true);
        updateAdultChangeLinkVisibility(rating.getProgress() != 0);
    }

    @Override
    public void restorePreviousRating() {
        // Setting the progress fires onProgressChanged, which recolors the labels for the restored
        // position.
        rating.setProgress(previousProgress);
        rating.setEnabled(true);
        progress.setVisibility(View.GONE);
    }

    /**
     * Attempt counts are read from preferences on each call. Position 0 builds a disabled state
     * with a null rating id. Any other position looks up the rating one slot lower, so position 3
     * uses rating index 2. It returns null when no rating exists there.
     */
    private ParentalPinStateVO getParentalPinVO(final int position, final PinChangeState newState) {
        ParentalPinStateVO parentalPin = null;

        final Integer totalAttempts = SkyPreferencesModule.skyPreferences().getInt("totalAttemptsAdultPin");
        final Integer availableAttempts = SkyPreferencesModule.skyPreferences().getInt("availableAttempts");

        if (position == 0) {
            parentalPin = new ParentalPinStateVO(false, null, null, newState, availableAttempts, totalAttempts);
        } else {
            //the -1 is needed since "position" was already moved to index + 1 since OFF is always 0
            final RatingModel ratingAtPosition = ratingChecker.getRatingAtPosition(position - 1);
            if (ratingAtPosition != null) {
                parentalPin = new ParentalPinStateVO(true, ratingAtPosition.getId(), null, newState, availableAttempts, totalAttempts);
            }
        }
        return parentalPin;
    }

    @Override
    public void acceptNewTransactPin() {
        updateTransactChangeLinkVisibility(paymentPinSwitch.isChecked());
    }

    @Override
    public void restorePreviousTransactPin() {
        // Only resets the switch when it differs from isTransactOn, with the listener detached so
        // the reset sends no new request.
        final boolean currentPaymentPinState = paymentPinSwitch.isChecked();
        if (currentPaymentPinState != isTransactOn) {
            paymentPinSwitch.setOnCheckedChangeListener(null);
            paymentPinSwitch.setChecked(isTransactOn);
            paymentPinSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Disables the bar until acceptNewRating or restorePreviousRating. The state is chosen from
     * the two positions: 2→2 is Update (the change-PIN link), 0→2 is New, and 2→0 or 2→3 is
     * Confirm. A null state sends no request.
     */
    private void requestAdultPinStateChange(final int newProgress, final int oldProgress) {
        contentError.setVisibility(View.GONE);
        rating.setEnabled(false);

        ParentalPinStateVO parentalPin;
        if (newProgress == oldProgress) {
            parentalPin = getParentalPinVO(newProgress, PinChangeState.Update);
        } else if (oldProgress == 0) {
            parentalPin = getParentalPinVO(newProgress, PinChangeState.New);
        } else {
            parentalPin = getParentalPinVO(newProgress, PinChangeState.Confirm);
        }

        if (parentalPin != null) {
            myAccountListener.onAdultPinChangeRequested(parentalPin);
        }
    }

    private void requestTransactPinStateChange(final boolean isChange, final PinChangeState newState) {
        final TransactPinStateVO newPin = new TransactPinStateVO(isChange, newState);
        myAccountListener.onTransactPinChangeRequested(newPin);
    }

    private void resetSelectedRating() {
        for (int i = 0; i < ratingsLayout.getChildCount(); i++) {
            final TextView currentTextRating = (TextView) ratingsLayout.getChildAt(i);
            currentTextRating.setTextColor(white);
        }
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
        contentError.setVisibility(View.GONE);
    }

    @Override
    public void showOfflineError() {
        // The downloads button is offered only when the account is signed in and the repository
        // has downloads.
        showError(R.string.transactNoConnectionError, R.string.transactNoConnectionErrorDetail,
                skyAccountManager.isSignedIn() && downloadsRepository.hasDownloads());
    }

    @Override
    public void showGeneralError() {
        showError(R.string.problemLoadingPageMessage, R.string.problemLoadingPageDetail, false);
    }

    /**
     * Replaces the whole content with the error panel, hiding both the progress view and the
     * settings container.
     */
    private void showError(final int message, final int messageDetail, final boolean showDownloads) {
        txtError.setText(message);
        txtErrorDetail.setText(messageDetail);

        progress.setVisibility(View.GONE);
        contentError.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        goToDownloads.setVisibility(showDownloads ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Stores the state before the toggle, so restorePreviousTransactPin flips the switch back.
        // Turning it on requests New with true, and turning it off requests Confirm with false.
        isTransactOn = !isChecked;
        if (isChecked) {
            requestTransactPinStateChange(true, PinChangeState.New);
        } else {
            requestTransactPinStateChange(false, PinChangeState.Confirm);
        }
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.btn_change_transact_pin) {
            // The current switch state becomes the restore target, and an Update keeps that state.
            isTransactOn = paymentPinSwitch.isChecked();
            requestTransactPinStateChange(paymentPinSwitch.isChecked(), PinChangeState.Update);
        } else if (id == R.id.btn_change_adult_pin) {
            // Passing the same position twice selects the Update branch in
            // requestAdultPinStateChange.
            previousProgress = rating.getProgress();
            requestAdultPinStateChange(rating.getProgress(), rating.getProgress());
        }
    }

    /**
     * Wraps setProgress in the touch start and stop steps, so a label tap captures
     * previousProgress and sends a request only when the position changes.
     */
    private void setRatingProgress(final int position) {
        startPinTouch(rating);
        rating.setProgress(position);
        stopPinTouch(rating);
    }

    /**
     * Rebuilds the labels without checking showPinRating again. It returns at once when there are
     * no ratings.
     */
    @Override public void onRatingsUpdated() {
        loadRatingBar();
    }
}
