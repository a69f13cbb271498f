/*
 * Base row view for showing a downloaded item's DRM license state, extended by the single, box set
 * and child rows. onFinishInflate binds the shared text views and packshot, and setDownloadAndDrm
 * supplies the data. initViews does nothing here; each subclass overrides it to call the shared
 * setters it needs. setDownloadAndDrm must be called before initViews, because setTitle and
 * setPackshot read download without a null check.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.lannebex.drmagent.DRMRights;

import java.text.SimpleDateFormat;

class LicenseItemView extends LinearLayout {

	/**
	 * May be null; setStatus and setExpireDate then show error text instead.
	 */
	protected DRMRights		drmRights;
	protected DrmDownload	download;
	protected SkyTextView	status;
	protected SkyTextView	title;
	private BridgePackshotModule packshotModule;
	private ImageUrlGenerator imageUrlGenerator;
	protected SkyTextView	expireDate;

	public LicenseItemView(Context context) {
		super(context);
	}

	public LicenseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public LicenseItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		status = findViewById(R.id.status);
		title = findViewById(R.id.txt_license_content_title);
		expireDate = findViewById(R.id.txt_license_download_expire_label);
		packshotModule = findViewById(R.id.img_packshot);
		// Obtained here rather than in the constructors, so it is only set once inflation has
		// finished.
		imageUrlGenerator = ImageUrlGeneratorModule.imageUrlGenerator();
	}

	public void setDownloadAndDrm(DrmDownload download, DRMRights rights){
		this.download = download;
		this.drmRights = rights;
	}


	// ****************************************** Common resources shared by the license item views

	protected void setStatus() {

		if (drmRights != null) {
			status.setText(drmRights.getDRMRightsType().toString().replace("_", " "));
			// Green only when the displayed text equals the VALID type's string; any other type
			// gets red, as does a missing rights object below.
			if (status.getText().equals(DRMRights.DRMRightsType.VALID.toString())) {
				status.setBackground(getResources().getDrawable(R.drawable.rounded_green_background));
			} else {
				status.setBackground(getResources().getDrawable(R.drawable.rounded_red_background));
			}
		} else {
			status.setText(getResources().getString(R.string.devToolsErrorGettingLicenseTitle));
			status.setBackground(getResources().getDrawable(R.drawable.rounded_red_background));
		}

	}

	protected void setTitle(boolean isBoxset) {
		if (isBoxset) {
			title.setText(download.getBoxsetTitle());
		} else {
			title.setText(download.getTitle());
		}
	}

	protected void setExpireDate() {

		if (drmRights != null) {
			if (drmRights.getEndDate() != null) {
				// Shown as day-month-year with a 24-hour clock; a null end date shows the expired
				// label instead.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				expireDate.setText(sdf.format(drmRights.getEndDate()));
			} else
				expireDate.setText(this.getResources().getString(R.string.devToolsLicenseExpired));
		} else {
			expireDate.setText(getResources().getString(R.string.devToolsErrorGettingLicense));
		}
	}

	protected void setPackshot() {

		Entitlement entitlement = getEntitlemet();
		if (entitlement != null) {
			// Only a missing entitlement is skipped; its content must be non-null.
			loadPackshotImage(entitlement.getContent().getAsset());
		}
	}

	public void initViews() {

	}

	public Entitlement getEntitlemet() {
		return download.getEntitlement();
	}
	protected void loadPackshotImage(AssetDetailModel asset) {
		packshotModule.initialize();
		// Same setup as catalog tiles, but with the download packshot type.
		packshotModule.setAssetInfo(asset, Optional.absent(), imageUrlGenerator, ConfigUI.PackshotType.packshotDownload, Optional.absent());

	}
}
