/*
 * A side-menu fragment that reads navigation and payment data from its arguments and finds the
 * navigation entry whose nav ID matches the Menu content type. It lists that entry's children
 * through CatalogMenuAdapter, and a row tap finds its item again by position in the same way.
 */
package com.welravel.skystore.presentation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welravel.skystore.app.R;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.models.platform.navigation.NavigationContent;
import com.welravel.skystore.models.platform.navigation.NavigationItem;
import com.welravel.skystore.models.user.details.PaymentAccountsDto;
import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.functions.Predicate;

import java.util.List;

public class CatalogMenu extends Fragment {
    public static final String TAG = "CatalogMenu";
    /**
     * Keys under which onCreateView looks for the parcelable navigation and payment data in the
     * arguments bundle.
     */
    private static final String PARAM_BUNDLE_NAVIGATION = "navigation";
    private static final String PARAM_BUNDLE_PAYMENT = "paymentAccount";
    /**
     * Both fields are set only in onCreateView and stay null when there is no arguments bundle.
     */
    private NavigationContent navigation;
    private PaymentAccountsDto paymentAccountsDto;

    public CatalogMenu() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog_menu, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // navigation has to be non-null before getNavigationItems runs below, because that
            // method reads its items without a check.
            navigation = bundle.getParcelable(PARAM_BUNDLE_NAVIGATION);
            paymentAccountsDto = bundle.getParcelable(PARAM_BUNDLE_PAYMENT);
        }

        ListView listMenu = (ListView) view.findViewById(R.id.list_menu);
        // The adapter gets MainAppModule.mainApp() as its context and can receive a null payment
        // DTO.
        listMenu.setAdapter(new CatalogMenuAdapter(MainAppModule.mainApp(), paymentAccountsDto, getNavigationItems()));

        listMenu.setOnItemClickListener(onItemClickListener);
        view.findViewById(R.id.menu_logo).setOnClickListener(onLogoClickListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns a fragment without arguments, so onCreateView finds no bundle unless one is set with
     * setArguments.
     */
    public static CatalogMenu newInstance() {
        return new CatalogMenu();
    }


    /**
     * Finds the tapped row through getNav, which rebuilds the menu list, so positions line up with
     * the adapter as long as navigation is unchanged.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getNav(position);
        }
    };

    View.OnClickListener onLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    /**
     * Searches the top-level navigation items for a nav ID equal, ignoring case, to the Menu
     * content type's ID. An absent nav ID falls back to an empty string, so the comparison never
     * meets a missing value. The search is repeated on every call.
     */
    private List<NavigationItem> getNavigationItems() {
        NavigationItem menu = Iterables.find(navigation.getItems(), new Predicate<NavigationItem>() {
            @Override
            public boolean apply(NavigationItem navigationItem) {
                return navigationItem.getNavId()
                        .or("")
                        .equalsIgnoreCase(ContentType.Menu.getNavId());
            }
        });

        return Lists.newArrayList(menu.getItems());
    }


    private NavigationItem getNav(int position) {
        return getNavigationItems().get(position);
    }
}
