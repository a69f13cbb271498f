/*
 * Renders one license row for a box set as a whole, summarising the downloads that share its asset
 * id. initViews fetches the sibling downloads first. It then derives the status badge from how
 * many of them are expired and shows a count labelled as movies or episodes. The status here is
 * overridden to depend only on that child list, not on the row's own DRM rights.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.Entitlement;

import java.util.List;

public class IndividualLicenseBoxSetItemView extends LicenseItemView {

	private SkyTextView nrEpisodes;
	/**
	 * Filled by setChildDownloads and fetched again by setNumberEpisodes; setStatus iterates it,
	 * so it must be loaded first.
	 */
	private List<DrmDownload> downloadList;

	public IndividualLicenseBoxSetItemView(Context context) {
		super(context);
	}

	public IndividualLicenseBoxSetItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IndividualLicenseBoxSetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nrEpisodes = findViewById(R.id.txt_no_of_episodes);
	}

	@Override
	public void initViews() {
		// Order matters: setStatus counts expired items in downloadList, which setChildDownloads
		// fills on the next line.
		setTitle(true);
		setChildDownloads();
		setStatus();
		setPackshot();
		setNumberEpisodes();
	}

	private void setChildDownloads() {
		// Requires a download with an entitlement, since getEntitlemet and getAssetId are called
		// without checks.
		downloadList = DownloadsRepositoryModule.downloadsRepository().getDrmdownloadSiblings(getEntitlemet().getAssetId());
	}

	@Override
	protected void setStatus() {

		//Parent is Valid only if all boxset are valid
		int nrInvalidLicenses = getNumberOfInvalidLicenses(downloadList);
		// Green only when no child is expired; an empty sibling list gives a count of 0 and
		// therefore a green badge.
		if (nrInvalidLicenses == 0) {
			status.setBackground(getResources().getDrawable(R.drawable.rounded_green_background));
			status.setText(getResources().getString(R.string.devToolsValidLicensesBoxset));
		} else {
			status.setBackground(getResources().getDrawable(R.drawable.rounded_red_background));
			// The expired count fills the placeholder in the format string, e.g. two expired
			// children produce that string formatted with 2.
			status.setText(String.format(getResources().getString(R.string.devToolsInvalidLicensesBoxset), nrInvalidLicenses));
		}
	}

	/**
	 * Counts the expired licenses among the children of the Box Set
	 *
	 * @param downloadList list of all children downloads of the Box Set
	 * @return number of expired children downloads
	 */
	private int getNumberOfInvalidLicenses(List<DrmDownload> downloadList) {
		int invalidLicenses = 0;
		for (DrmDownload drmDownload : downloadList) {
			if (drmDownload.isExpired()) {
				invalidLicenses++;
			}
		}
		return invalidLicenses;
	}

	private void setNumberEpisodes() {
		// Unlike setChildDownloads, this step checks for a missing entitlement, and in that case
		// leaves the count text unchanged.
		Entitlement entitlement = download.getEntitlement();
		if (entitlement != null) {
			downloadList = DownloadsRepositoryModule.downloadsRepository().getDrmdownloadSiblings(entitlement.getAssetId());
			// A null list from the repository is shown as zero items instead of failing.
			int episodeNumber = downloadList != null ? downloadList.size() : 0;

			String episodeCountLabel;
			SkyResources res = (SkyResources)getContext().getResources();

			// A Movies section gets movie wording; any other section type gets episode wording,
			// and the count selects the plural form.
			if (download.getCatalogSectionType() == CatalogSectionType.Movies)
				episodeCountLabel = res.getLocalizedString(R.string.movieCountLabel, SkyLocalization.pluralArg(R.string.moviePlural, episodeNumber), new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.numMovies, episodeNumber)});
			else
				episodeCountLabel = res.getLocalizedString(R.string.episodeCountLabel, SkyLocalization.pluralArg(R.string.episodePlural, episodeNumber), new LocalizationLabels.Argument[]{SkyLocalization.arg(R.string.numEpisodes, episodeNumber)});

			nrEpisodes.setText(episodeCountLabel);
		}
	}
}
