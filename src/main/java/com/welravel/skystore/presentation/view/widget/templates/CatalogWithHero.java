/*
 * Fragment that shows a fixed catalog layout with a hero image area; callers create it through the
 * factory, which puts the hero URL in the argument bundle so Android can restore it when it
 * recreates the fragment.
 */
package com.welravel.skystore.presentation.view.widget.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravel.skystore.app.R;
import com.welravel.skystore.core.controller.fragment.BaseFragment;

/**
 * A pre-formatted list with featured hero image fragment.
 */
public class CatalogWithHero extends BaseFragment {

    /**
     * Bundle key under which the factory stores the hero URL.
     */
    private static final String PARAM_HERO_URL = "paramHeroUrl";

    public static CatalogWithHero newInstance(final String heroUrl) {
        final Bundle args = new Bundle();
        args.putString(PARAM_HERO_URL, heroUrl);

        final CatalogWithHero catalogWithHero = new CatalogWithHero();
        catalogWithHero.setArguments(args);

        return catalogWithHero;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passing false lets the container supply layout parameters but leaves attaching to the
        // fragment manager, which adds the returned view itself.
        return inflater.inflate(R.layout.catalog_with_hero_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
