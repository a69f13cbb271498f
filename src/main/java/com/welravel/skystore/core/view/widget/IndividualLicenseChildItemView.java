/*
 * Renders one license row for a single item inside a box set. It shows the item's own title, DRM
 * status and expiry date, plus the box set item label stored on the download, and no packshot.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welravel.skystore.core.R;

public class IndividualLicenseChildItemView extends LicenseItemView {

	private SkyTextView seasonEpisode;

	public IndividualLicenseChildItemView(Context context) {
		super(context);
	}

	public IndividualLicenseChildItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IndividualLicenseChildItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		seasonEpisode = findViewById(R.id.txt_season_episode);

	}

	@Override
	public void initViews() {
		// False selects the download's own title rather than the box set title.
		setTitle(false);
		setStatus();
		setExpireDate();
		setChildLabel();
	}

	private void setChildLabel() {
		seasonEpisode.setText(download.getBoxsetItemLabel());
	}
}
