/*
 * Shows the addresses whose getSendToAllStbsUrl is non-null as a list, lets the user pick one and
 * reports the choice to an STBChoiceListener. newInstance filters the addresses and turns them
 * into one-line strings in the arguments bundle. onCreateView passes those strings and the host
 * activity, cast to the listener, to initialize. Row taps update selectedPosition, and the Select
 * or Cancel button reports the result and then removes the fragment.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.STBChoiceListener;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.view.adapter.STBAddressAdapter;
import com.welravel.skystore.core.view.widget.SkyActionBar;

import java.util.ArrayList;
import java.util.List;

public class SendSTBChooseAddressFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,
                   View.OnClickListener,
                   SkyActionBar.OnSkyActionItemClickListener {

    /**
     * Bundle key under which newInstance stores the filtered one-line addresses and onCreateView
     * reads them back.
     */
    private static final String PARAM_ADDRESSES = "addresses";

    private STBAddressAdapter stbAddressAdapter;
    private STBChoiceListener stbChoiceListener;
    private Fragment fragment;

    /**
     * Index of the last tapped row in the filtered list. It stays 0 until a row is tapped, which
     * matches the row checked in initialize.
     */
    private int selectedPosition;

    public static Fragment newInstance(final List<AddressVO> addresses) {

        final ArrayList<String> addressHumanReadableList = new ArrayList<String>();
        // Addresses with a null send-to-all URL are dropped, so indexes refer to the filtered
        // list. For [A without URL, B with URL] the list holds only B's line, and picking it
        // reports index 0, not 1.
        for (AddressVO address : addresses) {
            if (address.getSendToAllStbsUrl() != null)
                addressHumanReadableList.add(address.getOneLineAddress());
        }

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(PARAM_ADDRESSES, addressHumanReadableList);

        Fragment fragment = new SendSTBChooseAddressFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_send_stb_choose, container, false);
        // The activity must implement STBChoiceListener, or this cast throws ClassCastException.
        initialize(view, getArguments().getStringArrayList(PARAM_ADDRESSES), (STBChoiceListener)getActivityOverride());
        return view;
    }

    public void initialize(View itemView, List<String> addresses, STBChoiceListener listener) {
        this.stbChoiceListener = listener;
        // Kept so onClick can remove this fragment, which means initialize must run before any
        // click.
        this.fragment = this;

        ListView listView = (ListView)itemView.findViewById(R.id.list_address);
        View btnSelect = itemView.findViewById(R.id.btn_select);
        View btnCancel = itemView.findViewById(R.id.btn_cancel);

        stbAddressAdapter = new STBAddressAdapter(listView.getContext(), addresses);

        listView.setAdapter(stbAddressAdapter);
        // Checks the first row so the visible default matches the initial selectedPosition of 0.
        listView.setItemChecked(0, true);
        listView.setOnItemClickListener(this);
        btnSelect.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        stbAddressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_select) {
            // Reports the filtered-list index, which the listener has to map back to its own
            // address list.
            stbChoiceListener.selected(selectedPosition);
        } else if (id == R.id.btn_cancel) {
            stbChoiceListener.cancelled();
        }

        // Runs after either button, so the fragment is removed whether the user selected or
        // cancelled.
        fragment.getFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    @Override
    public void onActionItemClicked(SkyActionBar.ActionItem item) {
        // The action bar item only reports cancellation and does not remove the fragment here.
        stbChoiceListener.cancelled();
    }
}
