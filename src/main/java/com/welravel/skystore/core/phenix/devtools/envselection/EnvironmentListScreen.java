/*
 * Shows a picker made of two spinners. The first lists the screen's environments, and choosing one
 * rebuilds the second spinner from that environment's shops. The select button reads both
 * positions, looks up the Environment and Shop, and passes them to the screen's CTA dispatcher. On
 * save, the environment list is written to a Bundle; it is read back through CREATOR, which calls
 * the private Bundle constructor.
 */
package com.welravel.skystore.core.phenix.devtools.envselection;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.admin.model.Shop;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;

import java.util.ArrayList;
import java.util.List;

public class EnvironmentListScreen extends ScreenController<CTAHandler.Dispatcher> {

    /**
     * Rebuilds the screen from the state written by saveScreenState, through the private
     * constructor at the bottom of the class.
     */
    public static final Creator<EnvironmentListScreen> CREATOR = bundle -> new EnvironmentListScreen(bundle);

    private static final String ENVIRONMENTS_KEY = "EnvironmentListScreen.Environments";

    private final List<Environment> environments;

    public EnvironmentListScreen(List<Environment> environments) {
        // A null or empty list is rejected here, so a screen built this way always has at least
        // one environment for the spinner and the click handler to index.
        if (environments == null || environments.size() == 0) {
            throw new IllegalArgumentException("The number of received enviroments is not currently " +
                    "supported by the EnvironmentListScreen implementation");
        }
        this.environments = environments;
    }

    @Override
    public void onShow(final PageController host) {
        
        host.setContentView(R.layout.activity_environment_selector);

        final Spinner envsSpinner = (Spinner) host.findViewById(R.id.environments_spinner);
        final Spinner shopsSpinner = (Spinner) host.findViewById(R.id.shops_spinner);

        envsSpinner.setAdapter(
                new ArrayAdapter<>(host, R.layout.simple_spinner_row_environment, environments));

        envsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the spinner's current position, and the shops adapter is replaced on each
                // selection so the second spinner follows the chosen environment.
                Environment selectedEnv = environments.get(envsSpinner.getSelectedItemPosition());
                ArrayList<Shop> shops = selectedEnv.getShops();
                shopsSpinner.setAdapter(new ArrayAdapter<>(host, R.layout.simple_spinner_row_environment, shops));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        host.findViewById(R.id.btn_environment_select).setOnClickListener(
                view -> {
                    Environment environment = environments.get(envsSpinner.getSelectedItemPosition());
                    int shopPosition = shopsSpinner.getSelectedItemPosition();
                    // The shops spinner has no selection while it is empty or not yet populated,
                    // so the click is ignored rather than indexing the list with -1.
                    if (shopPosition == AdapterView.INVALID_POSITION) {
                        return;
                    }
                    // Shop positions line up with this list because the shops adapter was built
                    // from the same environment's getShops().
                    Shop shop = environment.getShops().get(shopPosition);
                    ctaDispatcher.fireEnvironmentSelected(environment, shop);
                }
        );
    }

    @Override
    public void saveScreenState(Bundle bundle) {
        // Copied into an ArrayList because the Bundle method takes that type; the key must match
        // the one read in the Bundle constructor.
        bundle.putParcelableArrayList(ENVIRONMENTS_KEY, new ArrayList<>(environments));
    }

    private EnvironmentListScreen(Bundle bundle) {
        environments = bundle.getParcelableArrayList(ENVIRONMENTS_KEY);
    }

}
