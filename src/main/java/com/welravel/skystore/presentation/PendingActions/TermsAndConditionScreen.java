/*
 * Shows terms and conditions taken from a StructuredContentDto and lets the user agree or cancel
 * through the dispatcher. saveScreenState parcels the DTO and the PendingActionsModel under fixed
 * keys, and the Bundle constructor reads them back. onShow uses the content's name as the title
 * and renders its HTML value as the body, with tappable links. Agree looks up the acceptTandC link
 * in the model's links and passes the result on.
 */
package com.welravel.skystore.presentation.PendingActions;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.PendingActionsModel;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.platform.content.StructuredContent;
import com.welravel.skystore.models.platform.content.StructuredContentDto;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.support.arrow.optional.Optional;

public class TermsAndConditionScreen extends ScreenController<CTAHandler.Dispatcher> {

    public static final Creator<TermsAndConditionScreen> CREATOR = TermsAndConditionScreen::new;
    /**
     * These keys must be the same in saveScreenState and the Bundle constructor, or the restored
     * fields are read as missing.
     */
    private static final String STRUCTURED_CONTENT_DTO_KEY = "TermsAndConditionScreen.StructuredContentDto";
    private static final String PENDING_ACTIONS_MODEL = "TermsAndConditionScreen.PendingActionsModel";
    private StructuredContentDto structuredContentDto;
    private PendingActionsModel pendingActionsModel;

    public TermsAndConditionScreen(StructuredContentDto structuredContentDto, PendingActionsModel pendingActionsModel) {
        this.structuredContentDto = structuredContentDto;
        this.pendingActionsModel = pendingActionsModel;
    }

    private TermsAndConditionScreen(Bundle savedState) {
        this.structuredContentDto = savedState.getParcelable(STRUCTURED_CONTENT_DTO_KEY);
        this.pendingActionsModel = savedState.getParcelable(PENDING_ACTIONS_MODEL);
    }

    @Override
    public void saveScreenState(Bundle outState) {
        outState.putParcelable(STRUCTURED_CONTENT_DTO_KEY, structuredContentDto);
        outState.putParcelable(PENDING_ACTIONS_MODEL, pendingActionsModel);
    }

    @Override
    public void onShow(PageController host) {
        host.setContentView(R.layout.pending_actions_terms_and_conditions);
        StructuredContent content = this.structuredContentDto.getContent();
        View spinner = host.findViewById(R.id.tnc_spinner);
        // Hidden at first and shown again only when Agree is tapped, while the accept request is
        // being handled.
        spinner.setVisibility(View.GONE);
        host.findViewById(R.id.tnc_btn_cancel).setOnClickListener(view -> ctaDispatcher.fireOnCancelTermsAndConditions());
        host.findViewById(R.id.tnc_btn_agree).setOnClickListener(view -> {
            spinner.setVisibility(View.VISIBLE);
            // The Optional is empty when no link has the acceptTandC rel type; it is passed on as
            // is, and the dispatcher decides what to do.
            final Optional<HypermediaLink> acceptAgreementLink = HypermediaLink.findWithRelType(pendingActionsModel.getLinks(), RelType.acceptTandC);
            ctaDispatcher.fireOnAcceptTermsAndConditions(acceptAgreementLink);
        });
        ((TextView) host.findViewById(R.id.tnc_title)).setText(content.getName());
        TextView textView = (TextView) host.findViewById(R.id.tnc_body);
        // Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes its
        // anchors respond to taps.
        textView.setText(Html.fromHtml(content.getValue()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        ((RelativeLayout) host.findViewById(R.id.tnc_content)).setVisibility(View.VISIBLE);
    }
}
