/*
 * Header of a slide menu that forwards clicks on its login, balance, settings and library views to
 * an OnBrowseMenuHeaderEventListener. onFinishInflate binds the views and registers this class as
 * their click listener. initialize must be called before the first click, because onClick uses
 * browseMenuListener and skyAccountManager without a null check. The login and balance views lead
 * to settings or to login depending on whether the account is signed in.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.listener.OnBrowseMenuHeaderEventListener;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;

public class SlideMenuHeaderView extends LinearLayout implements View.OnClickListener {

    private TextView loginText;
    private OnBrowseMenuHeaderEventListener browseMenuListener;
    private SkyAccountManager skyAccountManager;

    private TextView myLibraryText;
    private ContentType contentType;
    private TextView balanceText;

    public SlideMenuHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideMenuHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideMenuHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // btn_login and btn_settings_icon must exist, or setOnClickListener throws a
        // NullPointerException. txt_my_library and txt_balance are optional and checked for null.
        loginText = (TextView) findViewById(R.id.btn_login);
        View settingsIcon = findViewById(R.id.btn_settings_icon);
        myLibraryText = (TextView) findViewById(R.id.txt_my_library);
        balanceText = (TextView) findViewById(R.id.txt_balance);

        loginText.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        if (myLibraryText != null) {
            myLibraryText.setOnClickListener(this);
        }
        if (balanceText != null) {
            balanceText.setOnClickListener(this);
        }
    }

    /**
     * Supplies what onClick needs. contentType is passed back unchanged when the library view is
     * clicked.
     */
    public void initialize(OnBrowseMenuHeaderEventListener browseMenuListener, SkyAccountManager skyAccountManager, ContentType contentType) {
        this.browseMenuListener = browseMenuListener;
        this.skyAccountManager = skyAccountManager;
        this.contentType = contentType;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The login and balance views behave the same: a signed-in user goes to settings, and
        // anyone else gets the login callback.
        if (id == R.id.btn_login || id == R.id.txt_balance) {
            if (skyAccountManager.isSignedIn()) {
                browseMenuListener.onSettingsButtonClicked();
            } else {
                browseMenuListener.onLoginTextClicked();
            }
        } else if (id == R.id.btn_settings_icon) {
            browseMenuListener.onSettingsButtonClicked();
        } else if (id == R.id.txt_my_library) {
            // Passes whatever contentType was given to initialize, which may be null.
            browseMenuListener.onMenuItemClicked(contentType);
        }
    }
}
