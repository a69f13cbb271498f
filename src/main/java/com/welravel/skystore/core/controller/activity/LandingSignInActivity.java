package com.welravel.skystore.core.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.view.widget.SkyButton;

/**
 * The page a signed-out user lands on at start: the landing page's title from the navigation menu
 * and a sign-in button that starts the account manager's sign-in.
 */
public class LandingSignInActivity extends BaseActivity {

    private static final String EXTRA_LANDING_MENU = "landingMenu";

    public static Intent getLandingSignInIntent(Context context, MenuItemVO menu) {
        return new Intent(context, LandingSignInActivity.class).putExtra(EXTRA_LANDING_MENU, menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_sign_in);
        MenuItemVO menu = getIntent().getParcelableExtra(EXTRA_LANDING_MENU);
        TextView title = findViewById(R.id.txt_landing_title);
        title.setText(menu != null && menu.getTitle() != null ? menu.getTitle() : getString(R.string.signIn));
        SkyButton signIn = findViewById(R.id.btn_landing_sign_in);
        signIn.setOnClickListener(v -> AccountManagerModule.skyAccountManager().signIn());
    }
}
