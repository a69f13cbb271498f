/*
 * Page that hosts the pending-actions screens and switches between them. Each display method
 * builds a fresh screen through Module and hands it, with the given PageController, to
 * changeCurrentScreen. getEmptyCTADispatcher supplies CTAHandler's NO_OP dispatcher, whose fire
 * methods forward nothing.
 */
package com.welravel.skystore.presentation.PendingActions;

import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.models.PendingActionsModel;
import com.welravel.skystore.models.platform.content.StructuredContentDto;
import com.welravel.skystore.presentation.common.controller.Page;
import com.welravel.skystore.presentation.common.controller.PageController;

public class PendingActionPage extends Page<CTAHandler.Dispatcher> {

    public PendingActionPage() {

    }

    /**
     * The page does not keep the DTO. Only the new screen holds it and saves it in its own bundle
     * state.
     */
    public void displayMppPendingActionScreen(PageController pageController, CreditCardDto creditCardDto) {
        changeCurrentScreen(pageController, Module.mppPendingActionsScreen(creditCardDto));
    }

    /**
     * Same flow as the MPP screen, except the new screen builds its URL from the DTO through the
     * wrapper endpoint.
     */
    public void displayBarclaysPendingActionScreen(PageController pageController, CreditCardDto creditCardDto) {
        changeCurrentScreen(pageController, Module.barclaysPendingActionsScreen(creditCardDto));
    }

    public void displayTransparentPendingActionsScreen(PageController pageController) {
        changeCurrentScreen(pageController, Module.transparentPendingActionsScreen());
    }

    public void displayTermsAndConditionScreen(PageController pageController,
                                               StructuredContentDto structuredContentDto,
                                               PendingActionsModel pendingActionsModel) {
        changeCurrentScreen(pageController,
                Module.termsAndConditionScreen(structuredContentDto,pendingActionsModel));
    }

    /**
     * isPinEnterPhase is passed unchanged to the new PIN screen, which decides what that phase
     * shows.
     */
    public void displayPinSetupScreen(PageController pageController, boolean isPinEnterPhase) {
        changeCurrentScreen(pageController, Module.pinSetupScreen(isPinEnterPhase));
    }

    @Override
    protected CTAHandler.Dispatcher getEmptyCTADispatcher() {
        // The fire methods of this dispatcher check for its null target, so events raised through
        // it are dropped.
        return CTAHandler.Dispatcher.NO_OP;
    }
}
