/*
 * Shows PIN details by rendering the skypinDetails string resource as HTML in one TextView.
 * newInstance stores the given action bar title in the arguments bundle; this class does not read
 * it back itself.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.fragment.BaseFragment;

public class SkyPinFragment extends BaseFragment {

    private static final String PARAM_ACTION_BAR_TITLE = "paramActionBarTitle";
    private TextView skypinDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sky_pin, container, false);
        skypinDetails = (TextView) rootView.findViewById(R.id.text_skypin);

        Resources res = rootView.getResources();
        // The resource is parsed as HTML, so markup in the string becomes styled text and not
        // literal tags.
        skypinDetails.setText(Html.fromHtml(res.getString(R.string.skypinDetails)));


        return rootView;
    }

    /**
     * Arguments survive fragment recreation, so the stored title stays available after the system
     * rebuilds the fragment.
     */
    public static Fragment newInstance(String actionBarTitle) {
        Fragment fragment = new SkyPinFragment();

        Bundle args = new Bundle();
        args.putString(PARAM_ACTION_BAR_TITLE, actionBarTitle);

        fragment.setArguments(args);

        return fragment;
    }
}
