/*
 * Renders one license row for a standalone title. It shows status, expiry date and packshot, plus
 * an extra line with the rental license expiry taken from the entitlement.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.welravel.skystore.core.R;

public class IndividualLicenseSingleItemView extends LicenseItemView {

	private SkyTextView expireDateRent;

	public IndividualLicenseSingleItemView(Context context) {
		super(context);
	}

	public IndividualLicenseSingleItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IndividualLicenseSingleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		expireDateRent = findViewById(R.id.txt_license_download_expire_rent_label);
	}

	@Override
	public void initViews() {
		setTitle(false);
		setStatus();
		setExpireDate();
		setPackshot();
		// Must stay after setExpireDate: when the entitlement has a store expiry, setExpireRent
		// overwrites the date that setExpireDate wrote.
		setExpireRent();
	}

	private void setExpireRent() {


		// With no entitlement or an empty store date, the rent line is hidden and the DRM-derived
		// expiry stays in place.
		if (download.getEntitlement() != null && !(download.getEntitlement().getExpireOnStoreDate().equals(""))) {
			// Makes a timestamp readable by replacing every T with a space and removing every Z.
			expireDate.setText(download.getEntitlement().getExpireOnStoreDate().replace("T", " ").replace("Z", ""));
			if (download.getEntitlement().getLicenseExpires() != null) {
				expireDateRent.setText(download.getEntitlement().getLicenseExpires().replace("T", " ").replace("Z", ""));
			} else
				expireDateRent.setText("Rent not played yet.");

		} else
			expireDateRent.setVisibility(View.GONE);


	}
}
