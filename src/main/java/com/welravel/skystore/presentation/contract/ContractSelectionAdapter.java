/*
 * Binds payment options to contract selection rows. Each row shows a checkbox that mirrors the
 * list view's checked state, the account title, and an info line made of a localized prefix plus
 * the account reference. Rows are recycled through a view holder kept in the view tag.
 */
package com.welravel.skystore.presentation.contract;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionAccountModel;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

/**
 * An implementation of the Adapter using a View holder pattern that is used by the contract selection
 * screen
 */
class ContractSelectionAdapter extends ArrayAdapter<PaymentOption> {

    ContractSelectionAdapter(Context context, List<PaymentOption> paymentOptions) {
        // Resource id -1 is passed because getView is overridden and inflates its own row layout.
        super(context, -1, paymentOptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row looks up its child views once and caches them in the tag, and recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contract_selection_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_address);
            viewHolder.contract = (TextView) convertView.findViewById(R.id.txt_contract);
            viewHolder.contractInfo = (TextView) convertView.findViewById(R.id.txt_contract_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The checked state is read from the parent list, so the parent must be an AbsListView.
        viewHolder.checkBox.setChecked(((AbsListView) parent).isItemChecked(position));

        Optional<PaymentOptionAccountModel> accountModel = getItem(position).getAccount();
        // With an account whose reference is 123, the info reads prefix + " 123". Without an
        // account it shows only the prefix.
        StringBuilder contractButtonText = new StringBuilder(getContext().getResources().getString(R.string.orderSummaryContractPrefix));
        if (accountModel.isPresent()) {
            viewHolder.contract.setText(accountModel.get().getTitle());
            contractButtonText.append(" ").append(accountModel.get().getAccountReference());
        } else {
            // The title is cleared explicitly because a recycled row may still show a previous
            // option's title.
            viewHolder.contract.setText("");
        }

        viewHolder.contractInfo.setText(contractButtonText.toString());

        return convertView;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        TextView contract;
        TextView contractInfo;
    }

}
