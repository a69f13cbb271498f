/*
 * Static factory for the pending-actions page and its screens, used by PendingActionPage whenever
 * it switches screens. Every call builds a new instance and nothing is cached. Card screens
 * receive the CreditCardDto they load from, the terms screen its content and model, and the PIN
 * screen a flag for its entry phase.
 */
package com.welravel.skystore.presentation.PendingActions;

import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.models.PendingActionsModel;
import com.welravel.skystore.models.platform.content.StructuredContentDto;

public class Module {

    public static PendingActionPage pendingActionPage() {
        return new PendingActionPage();
    }

    public static MppPendingActionsScreen mppPendingActionsScreen(CreditCardDto creditCardDto) {return new MppPendingActionsScreen(creditCardDto);}

    public static BarclaysPendingActionsScreen barclaysPendingActionsScreen(CreditCardDto creditCardDto) {return new BarclaysPendingActionsScreen(creditCardDto);}

    public static TransparentPendingActionsScreen transparentPendingActionsScreen() {return new TransparentPendingActionsScreen();}

    public static TermsAndConditionScreen termsAndConditionScreen(StructuredContentDto structuredContentDto,
                                                                  PendingActionsModel pendingActionsModel) {
        return new TermsAndConditionScreen(structuredContentDto,pendingActionsModel);
    }

    public static PinSetupScreen pinSetupScreen(boolean isPinEnterPhase) {
        return new PinSetupScreen(isPinEnterPhase);
    }
}
