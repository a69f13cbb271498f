/*
 * Renders the side-menu rows, inflating a new simple or complex row for each item. The row type
 * depends on the item's nav ID, the sign-in state and whether the payment data holds a digital
 * wallet account. Sign-in state and the user name are read from the account manager and the
 * preferences each time a row needs them, so rows show their values at draw time.
 */
package com.welravel.skystore.presentation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welravel.skystore.app.R;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.models.platform.navigation.NavigationItem;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;

import java.util.List;

public class CatalogMenuAdapter extends ArrayAdapter<NavigationItem> {
    /**
     * May be null; the wallet checks then report that there is no wallet.
     */
    PaymentAccountsDto paymentAccountsDto;

    public CatalogMenuAdapter(Context context, PaymentAccountsDto paymentAccountsDto, List<NavigationItem> menu) {
        // Passes -1 as the layout resource because getView inflates its own layouts instead of
        // using ArrayAdapter's.
        super(context, -1, menu);
        this.paymentAccountsDto = paymentAccountsDto;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused; every call inflates a new row.
        final NavigationItem navigationItem = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view;
        // Items without a nav ID get a plain labelled row with no separator.
        if (!navigationItem.getNavId().isPresent()) {
            view = inflater.inflate(R.layout.simple_row_left_menu, parent, false);
            setMenuLabel(view, navigationItem);
        } else {
            if (ContentType.MyLibrary.equals(navigationItem.getNavId().get())) {
                // A signed-in user with a wallet gets the complex row with name and balance, a
                // signed-in user alone gets a row with the name, and anyone else gets the item's
                // own label; all three get a bottom separator.
                if (isSignIn() && havePaymentDigitalWallet()) {
                    view = inflater.inflate(R.layout.complex_row_left_menu, parent, false);
                    setSignInName(view);
                    TextView digitalWallet = (TextView) view.findViewById(R.id.txt_balance);
                    digitalWallet.setText(returnDigitalWalletAmount());
                } else if (isSignIn()) {
                    view = inflater.inflate(R.layout.simple_row_left_menu, parent, false);
                    setSignInName(view);

                } else {
                    view = inflater.inflate(R.layout.simple_row_left_menu, parent, false);
                    setMenuLabel(view, navigationItem);

                }
                setBottomSeparator(view);
            } else {
                view = inflater.inflate(R.layout.simple_row_left_menu, parent, false);
                setMenuLabel(view, navigationItem);

                // Home and Payment rows differ only here: Home gains a bottom separator, and
                // Payment has its label removed from the layout.
                if (navigationItem.getNavId().get().equalsIgnoreCase(ContentType.Home.getNavId())) {
                    setBottomSeparator(view);
                }

                if (navigationItem.getNavId().get().equalsIgnoreCase(ContentType.Payment.getNavId())) {
                    setLabelInvisible(view);
                }
            }
        }
        return view;
    }

    private boolean isSignIn() {
        return AccountManagerModule.skyAccountManager().isSignedIn();
    }

    /**
     * Returns the stored "username" preference, or null when none is saved.
     */
    private String getSignInName() {
        return SkyPreferencesModule.skyPreferences().getString("username", null);
    }

    private boolean havePaymentDigitalWallet() {
        if (paymentAccountsDto != null) {
            return paymentAccountsDto.getContent().getDigitalWalletPaymentAccountIfAny().isPresent();
        } else return false;
    }

    /**
     * Converts the wallet account through ConverterUtils and returns null when there is no DTO or
     * no wallet account; getView calls it only after havePaymentDigitalWallet is true.
     */
    private String returnDigitalWalletAmount() {
        if (paymentAccountsDto != null
                && paymentAccountsDto.getContent().getDigitalWalletPaymentAccountIfAny().isPresent()) {
            return ConverterUtils.getDigitalWalletValue(paymentAccountsDto.getContent()
                    .getDigitalWalletPaymentAccountIfAny().get());
        } else return null;
    }

    private void setSignInName(View view) {
        TextView txtName = (TextView) view.findViewById(R.id.menu_item_label);
        // With no stored name, the label falls back to the signIn string resource.
        if (getSignInName() != null) {
            txtName.setText(getSignInName());
        } else {
            txtName.setText(R.string.signIn);
        }
    }

    private void setBottomSeparator(View view) {
        view.findViewById(R.id.bottom_separator).setVisibility(View.VISIBLE);
    }

    private void setMenuLabel(View view, NavigationItem navigationItem) {
        TextView txtName = (TextView) view.findViewById(R.id.menu_item_label);
        txtName.setText(navigationItem.getLabel().toString());
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden label takes no space in the row.
     */
    private void setLabelInvisible(View view) {
        TextView txtName = (TextView) view.findViewById(R.id.menu_item_label);
        txtName.setVisibility(View.GONE);
    }

}
