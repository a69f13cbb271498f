/*
 * Builds the product-page details block from an inflated layout: a synopsis, a guidance line, an
 * HD compatibility note, cast, director and genre flows, and a hidden container. A tap on the view
 * toggles between two forms. Collapsed cuts the synopsis to two lines with an ellipsis and keeps
 * the hidden container shut; expanded shows the full text and animates the container open. The
 * expanded flag decides the toggle direction, flips as soon as an animation starts, and is saved
 * and restored through SavedState. An OnViewCollapseListener hears each truncation and the end of
 * each expand.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnViewCollapseListener;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.TextFlowGenerator;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.GenreModel;
import com.welravel.skystore.models.catalog.PersonModel;
import com.welravel.skystore.presentation.pdp.listeners.OnPdpDetailsActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

/**
 * Wrapper view to contain the synopsis and all the associated
 * cast/genre/director info found under the synopsis on the PDP.
 */
public class ExpandingSynopsisView extends LinearLayout {

    private View castContainer;
    private View genresContainer;
    private View directorsContainer;
    private TextView txtSynopsis;
    private TextView txtGuidance;
    /**
     * True from the start of an expand until a contract starts; it is the only state persisted.
     */
    private boolean expanded;

    private View hiddenContainer;
    private ImageView imgChevron;
    private SkyFlowLayout castFlow;
    private SkyFlowLayout directorsFlow;
    private SkyFlowLayout genresFlow;
    private TextView compatibilityWarning;
    private LinearLayout container;

    private OnViewCollapseListener collapseListener;
    /**
     * Kept so onRestoreInstanceState can re-apply the full text.
     */
    private String synopsis;
    private TextView txtCast;
    private TextView txtDirectors;
    private TextView txtGenres;
    private OnPdpDetailsActionListener onPdpDetailsActionListener;

    public ExpandingSynopsisView(Context context) {
        super(context);
        setUp();
    }

    public ExpandingSynopsisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public ExpandingSynopsisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns the root it attached to, so container is this
        // view itself and the click listener below covers the whole widget.
        container = (LinearLayout) inflater.inflate(R.layout.view_expanding_synopsis, this, true);
        castContainer = container.findViewById(R.id.cast_container);
        genresContainer = container.findViewById(R.id.genres_container);
        directorsContainer = container.findViewById(R.id.directors_container);
        txtSynopsis = container.findViewById(R.id.txt_synopsis);
        txtGuidance = container.findViewById(R.id.txt_guidance);
        txtCast = container.findViewById(R.id.txt_cast);
        txtDirectors = container.findViewById(R.id.txt_directors);
        txtGenres = container.findViewById(R.id.txt_genres);
        hiddenContainer = container.findViewById(R.id.hiddenContainer);
        castFlow = container.findViewById(R.id.cast_flow);
        directorsFlow = container.findViewById(R.id.directors_flow);
        genresFlow = container.findViewById(R.id.genres_flow);
        compatibilityWarning = container.findViewById(R.id.hd_compatibility_warning);
        imgChevron = findViewById(R.id.img_down_arrow);
        container.setOnClickListener(clickedView -> onChevronClicked());
        setHdCompatibilityContainer();
        // Assigned last, so the listener is non-null from here on unless setOnCollapse passes
        // null, which the null checks elsewhere allow for.
        this.collapseListener = OnViewCollapseListener.NO_OP;
    }

    public void setOnPdpDetailsActionListener(OnPdpDetailsActionListener listener) {
        this.onPdpDetailsActionListener = listener;
    }

    /**
     * Initialises the pdp details section of the pdp
     *
     * @param synopsis        the synopsis of the product
     * @param cast            the list of cast members
     * @param directors       the list of directors
     * @param genres          the list of genres
     * @param guidance        the guidance line
     * @param flowGenerator   the {@link TextFlowGenerator} that allows for the management of the layout for each field
     * @param isCompatibleHD  true if the item is compatible with HD
     * @param catalogSection  the catalog section type passed to the genre flow
     * @param primaryTemplate the template passed to the genre flow
     */
    public void initialise(final String synopsis, final List<PersonModel> cast, final List<PersonModel> directors, final List<GenreModel> genres, final String guidance, final TextFlowGenerator flowGenerator, final boolean isCompatibleHD, final CatalogSectionType catalogSection, final Optional<Template> primaryTemplate) {
        // Truncating also calls collapseListener.onViewCollapsed, so every initialise reports a
        // collapsed view.
        setSynopsisTruncated();
        txtSynopsis.setText(synopsis);

        // Null and empty guidance both hide the line.
        if (guidance != null && !guidance.isEmpty()) {
            txtGuidance.setText(getResources().getString(R.string.guidance, guidance));
            txtGuidance.setVisibility(VISIBLE);
        } else {
            txtGuidance.setVisibility(GONE);
        }

        // Each flow also gets its container and label, so the generator controls all three views
        // for that field.
        flowGenerator.generateCastFlow(getContext(), cast, castFlow, castContainer, txtCast);
        flowGenerator.generateDirectorsFlow(getContext(), directors, directorsFlow, directorsContainer, txtDirectors);
        flowGenerator.generateGenreFlow(getContext(), genres, genresFlow, genresContainer, txtGenres, catalogSection, primaryTemplate);
        this.synopsis = synopsis;
        // The note that HD plays on compatible devices only is shown for titles offered in HD.
        this.compatibilityWarning.setVisibility(isCompatibleHD ? VISIBLE : GONE);
    }

    /**
     * Lays the text out in full while invisible, then counts lines after the layout pass. Two or
     * fewer keeps the full text, makes the view unclickable and shows no chevron. Five lines, say,
     * shows the chevron and cuts the text to two.
     */
    public void initializeFranchise(final String synopsis) {
        txtSynopsis.setEllipsize(null);
        txtSynopsis.setText(synopsis);
        txtSynopsis.setMaxLines(Integer.MAX_VALUE);
        txtSynopsis.setVisibility(INVISIBLE);
        txtSynopsis.post(() -> {
            txtSynopsis.setVisibility(VISIBLE);
            if (txtSynopsis.getLineCount() <= 2) {
                container.setClickable(false);
            } else {
                imgChevron.setVisibility(VISIBLE);
                setSynopsisTruncated();
            }
        });
        this.synopsis = synopsis;
        this.compatibilityWarning.setVisibility(GONE);
        txtGuidance.setVisibility(GONE);
        // The chevron stays invisible until the posted check, which runs after this method
        // returns, decides whether to show it.
        imgChevron.setVisibility(INVISIBLE);

        imgChevron.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_down));
        expanded = false;
    }

    private void setHdCompatibilityContainer() {
        // The context's Resources must be a SkyResources; any other type fails this cast.
        SkyResources skyResources = (SkyResources) getContext().getResources();
        // LinkMovementMethod lets taps on the link span in the note reach its callback.
        compatibilityWarning.setMovementMethod(LinkMovementMethod.getInstance());
        // The lambda reads onPdpDetailsActionListener only when the link is tapped, so
        // setOnPdpDetailsActionListener must have been called before then.
        compatibilityWarning.setText(skyResources.getLocalizedSpannableString(
                R.string.compatibleDevicesHD,
                SkyLocalization.spanArg(R.string.compatibleDevicesLink, () -> onPdpDetailsActionListener.onCompatibleDevicesClicked())
        ));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState; only an expanded state is
        // re-applied here.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        expanded = savedState.expanded;
        if (expanded) {
            setNotSynopsisTruncated();
            // this.synopsis holds whatever initialise or initializeFranchise last set on this
            // instance.
            txtSynopsis.setText(this.synopsis);
            hiddenContainer.setVisibility(VISIBLE);
            imgChevron.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_up));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.expanded = expanded;
        return savedState;
    }

    private void onChevronClicked() {
        if (expanded) {
            contractSynopsis();
        } else {
            expandSynopsis();
        }
    }

    /**
     * Natural height at up to the given width: width capped AT_MOST and height UNSPECIFIED, so
     * wrapping text is measured over as many lines as it needs.
     */
    public static int getHeight(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    private void expandSynopsis() {
        imgChevron.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_up));
        // The hidden container is measured at full screen width to give the animation its target
        // height.
        Animation anim = ViewUtils.getExpandGoneViewAnimation(hiddenContainer, getHeight(hiddenContainer, ScreenSizeModule.screenWidth()));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (collapseListener != null) {
                    collapseListener.onViewExpanded();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                // The text is unclipped and the container made visible only when the animation
                // actually starts.
                setNotSynopsisTruncated();
                hiddenContainer.setVisibility(VISIBLE);
            }
        });
        hiddenContainer.startAnimation(anim);
        // Set right away rather than at animation end, so a tap mid-animation already contracts.
        expanded = true;
    }

    private void contractSynopsis() {
        imgChevron.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_linear_arrow_down));
        Animation anim = ViewUtils.getCollapseAnimation(hiddenContainer);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-truncating after the collapse finishes also fires onViewCollapsed, the
                // counterpart of onViewExpanded at the end of an expand.
                setSynopsisTruncated();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        hiddenContainer.startAnimation(anim);
        expanded = false;
    }

    public void setOnCollapse(OnViewCollapseListener listener) {
        this.collapseListener = listener;
    }

    private void setSynopsisTruncated() {
        txtSynopsis.setEllipsize(TextUtils.TruncateAt.END);
        txtSynopsis.setMaxLines(2);
        if (collapseListener != null) {
            collapseListener.onViewCollapsed();
        }
    }

    private void setNotSynopsisTruncated() {
        txtSynopsis.setEllipsize(null);
        txtSynopsis.setMaxLines(Integer.MAX_VALUE);
    }

    /**
     * Parcels only the expanded flag alongside the superclass state.
     */
    static class SavedState extends BaseSavedState {
        boolean expanded;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state first, then one byte,
            // where non-zero means expanded.
            this.expanded = (in.readByte() != 0);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The boolean is written as a single byte, 1 or 0.
            out.writeByte((byte) (this.expanded ? 1 : 0));
        }

        /**
         * Parcelable needs this static CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
