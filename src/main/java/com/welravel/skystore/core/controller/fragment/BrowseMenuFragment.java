/*
 * Drives the side browse menu. It fills a list from the navigation controller's menu content,
 * passed through the signed-in filter, and turns clicks on rows, the header or the logo into
 * selection calls. Each selection checks the row, remembers the content type and passes the item
 * path to the hosting activity's listener. onCreateView restores the saved content type and calls
 * redrawMenu, which sets the adapter and picks the starting item from an intent extra, the saved
 * type or a default. After a load error, a connectivity receiver dismisses the error dialog and
 * reloads navigation once the network is back.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.OnPaymentAccountSideMenuListener;
import com.welravel.skystore.core.controller.ProcessPaymentAccount;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.listener.OnBrowseMenuEventListener;
import com.welravel.skystore.core.controller.listener.OnBrowseMenuHeaderEventListener;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.model.receiver.ReceiverListener;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.filter.MenuFilterModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.receiver.ReceiverModule;
import com.welravel.skystore.core.view.adapter.MenuItemAdapter;
import com.welravel.skystore.core.view.indicator.BrowseMenuListener;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.StreamSupport;

public class BrowseMenuFragment extends BaseFragment implements BrowseMenuListener, ReceiverListener, OnPaymentAccountSideMenuListener {

	public static final String TAG = BrowseMenuFragment.class.getSimpleName();

	/**
	 * Bundle key for selectedContentType, written in onSaveInstanceState and read in onCreateView
	 * before the menu is redrawn.
	 */
	private static final String STATE_SELECTED_CONTENT_TYPE = "stateSelectedTopContentType";

	private MenuContentVO menuContent;
	private ListView menuListView;

	/**
	 * Starts as NO_OP and goes back to it in onDetach, so selections made while no activity is
	 * attached reach no listener.
	 */
	private OnBrowseMenuEventListener browseMenuListener = OnBrowseMenuEventListener.NO_OP;

	private OnBrowseMenuHeaderEventListener onBrowseMenuHeaderEventListener = new OnBrowseMenuHeaderEventListener() {
		@Override
		public void onLoginTextClicked() {
			browseMenuListener.onLoginTextClicked();
		}

		@Override
		public void onSettingsButtonClicked() {
			selectSettings();
		}

		@Override
		public void onMenuItemClicked(ContentType contentType) {
			selectMenuItem(true, contentType);
		}
	};

	/**
	 * Positions index the filtered menu, the same list the adapter is built from. A clicked item
	 * is either opened as an external link or selected as a one-element path.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
		final MenuContentVO menuContentVO = this.navigationController.getMenuContent();
		if (menuContentVO == null) {
			return;
		}
		// A negative position cannot index the filtered list, so such clicks are dropped.
		if (position < 0) {
			return;
		}
		MenuItemVO menuItem = MenuFilterModule.signedInMenuFilter().filter(menuContentVO.getMenu(),
				MainAppModule.mainAppContext()).get(position);

		ArrayList<MenuItemVO> menuItemPath = new ArrayList<>();
		menuItemPath.add(menuItem);

		// An item with an external link is handed to whatever app handles ACTION_VIEW for that
		// URI, and no row is checked for it. Any other item goes through the normal selection
		// path.
		if (menuItem != null
				&& menuItem.getLinks() != null
				&& menuItem.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL) != null) {
			String uri = menuItem.getLinkByRel(MenuItemLinkVO.REL.EXTERNAL);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uri));
			startActivity(intent);
		} else {
			selectMenuItem(menuItem, position, menuItemPath, true);
		}
	};

	/**
	 * The logo always jumps to Home, with animation.
	 */
	private View.OnClickListener onLogoClickListener = view -> selectMenuItem(true, ContentType.Home);

	private final ErrorHandler errorHandler;
	private final ConnectivityChecker connectivityChecker;
	private final Receiver connectivityChangeReceiver;
	private final SkyPreferences skyPreferences;
	private DownloadsRepository downloadsRepository;
	private final SkyAccountManager skyAccountManager;
	private NavigationController navigationController;

	/**
	 * Last selected content type. It survives recreation through the saved-state bundle and
	 * decides which row is checked again on redraw.
	 */
	private ContentType selectedContentType;

	private ProcessPaymentAccount processPaymentAccount;

	/**
	 * Constructor with no arguments, which the framework uses when it recreates the fragment; it
	 * takes every collaborator from the module providers. The second constructor receives them
	 * explicitly.
	 */
	public BrowseMenuFragment(){
		this(
				ErrorHandlerModule.errorHandler(61),
				ConnectivityCheckerModule.androidConnectivityChecker(),
				ReceiverModule.networkChangeReceiver(),
				SkyPreferencesModule.skyPreferences(),
				DownloadsRepositoryModule.downloadsRepository(),
				AccountManagerModule.skyAccountManager(),
				NavigationController.getInstance()
		);
	}

	public BrowseMenuFragment(
			final ErrorHandler errorHandler,
			final ConnectivityChecker connectivityChecker,
			final Receiver connectivityChangeReceiver,
			final SkyPreferences skyPreferences,
			final DownloadsRepository downloadsRepository,
			final SkyAccountManager skyAccountManager,
			final NavigationController navigationController) {
		this.errorHandler = errorHandler;
		this.connectivityChecker = connectivityChecker;
		this.connectivityChangeReceiver = connectivityChangeReceiver;
		this.skyPreferences = skyPreferences;
		this.downloadsRepository = downloadsRepository;
		this.skyAccountManager = skyAccountManager;
		this.navigationController = navigationController;
	}

	public static BrowseMenuFragment newInstance() {
		return new BrowseMenuFragment();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// OnBrowseMenuEventListener.
		this.browseMenuListener = (OnBrowseMenuEventListener) activity;
		this.errorHandler.initialize(this, ErrorMessageType.Popup);
	}

	@Override
	public void onDetach() {
		this.browseMenuListener = OnBrowseMenuEventListener.NO_OP;
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putParcelable(STATE_SELECTED_CONTENT_TYPE, this.selectedContentType);

		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_browse_menu, container, false);

		this.menuListView = (ListView) rootView.findViewById(R.id.list_menu);
		this.menuListView.setOnItemClickListener(this.onItemClickListener);

		rootView.findViewById(R.id.menu_logo).setOnClickListener(this.onLogoClickListener);

		if (savedInstanceState != null) {
			// Restored before redrawMenu runs, so selectionBeforeRedraw sees the earlier selection
			// instead of falling back to the default.
			this.selectedContentType = (ContentType) savedInstanceState.getParcelable(STATE_SELECTED_CONTENT_TYPE);
		}

		// Created once per view, with this fragment as its callback, so a successful payment
		// account result leads to redrawMenu.
		processPaymentAccount = new ProcessPaymentAccount(skyPreferences, this);

		redrawMenu();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		this.errorHandler.cancelAll();
		super.onDestroyView();
	}

	@Override
    public void onPause() {
		// Stops listening for connectivity changes and removes any connection error dialog still
		// showing.
		this.connectivityChangeReceiver.disable();
        closeConnectionErrorDialog();
        super.onPause();
    }

	public void selectionBeforeRedraw(final MenuContentVO menuContentVO) {
		selectionBeforeRedraw(menuContentVO, false);
	}

	/**
	 * Picks what to select after the adapter is rebuilt. An initialMenuItem ContentType extra on
	 * the activity intent overrides the saved type. With neither, getDefaultContent decides.
	 * MyLibrary while signed out, or selectDefault true, goes to Home. StructuredSettings opens
	 * settings. Any other type only checks its row, and is passed to the listener only when no
	 * menu content had been stored before.
	 */
	public void selectionBeforeRedraw(final MenuContentVO menuContentVO, boolean selectDefault) {
		setMenuContent(menuContentVO != null ? getFilteredMenu(menuContentVO).getMenu() : null, skyPreferences.getString("username", null));

		// Read before menuContent is overwritten; it decides below whether a restored item is
		// passed to the listener again or only checked.
		boolean isFirstTime = this.menuContent == null;
		this.menuContent = menuContentVO;

		Optional<ContentType> maybeItemInBundle = Optional.fromNullable(this.selectedContentType);
		if(getActivityOverride() != null) {
			Intent activityIntent = getActivityOverride().getIntent();
			// The extra is used only when it really is a ContentType; any other parcelable under
			// that key is ignored.
			if(activityIntent.hasExtra("initialMenuItem")
					&& activityIntent.getParcelableExtra("initialMenuItem")
					instanceof ContentType) {
				ContentType contentType = (ContentType) activityIntent.getParcelableExtra("initialMenuItem");
				if(contentType != null) {
					maybeItemInBundle = Optional.fromNullable(contentType);
				}
			}
		}

		if (!maybeItemInBundle.isPresent()) {
			selectMenuItem(false, getDefaultContent());
		} else if ((ContentType.MyLibrary.equals(maybeItemInBundle.get())
				&& !this.skyAccountManager.isSignedIn()) || selectDefault) {
			selectMenuItem(false, ContentType.Home);
		} else if (ContentType.StructuredSettings.equals(maybeItemInBundle.get())
				|| ContentType.StructuredSettings.equals(maybeItemInBundle.get())) {
			selectSettings();
		} else {
			// Checks the row without calling the listener, so a redraw does not navigate again.
			setMenuSelected(this.menuContent.getMenuPos(maybeItemInBundle.get()));

			if (isFirstTime) {
				selectMenuItem(false, maybeItemInBundle.get());
			}
		}
	}

	private void setMenuContent(final List<MenuItemVO> menu, String username) {
		this.menuListView.setAdapter(new MenuItemAdapter(this.menuListView.getContext(), menu,
				username, this.onBrowseMenuHeaderEventListener, this.skyAccountManager));
		// Drops any cached drawing of the list so rows from the new adapter are drawn fresh.
		this.menuListView.destroyDrawingCache();
	}

	private void setMenuSelected(final int index) {
		// Selection calls that arrive before the list or its adapter exists are ignored rather
		// than failing.
		if (this.menuListView != null && this.menuListView.getAdapter() != null) {
			this.menuListView.setItemChecked(index, true);
		}
	}

	/**
	 * Shows the connection error popup for a failed request, then registers this fragment with the
	 * connectivity receiver so onReceive can reload when the network returns.
	 */
	public void onDispatchError(final VolleyError error) {
		this.errorHandler.configurePopup(R.string.browserConnectionErrorDetail, false);
		this.errorHandler.handleError(error);
		this.connectivityChangeReceiver.setListener(this);
	}

	@Override
	public void onAlertDialogResult(final int dialogId, final int buttonId, final boolean dialogCreated, final Bundle data) {
		this.errorHandler.handleAlertDialogResult(dialogId, buttonId, dialogCreated);

		this.connectivityChangeReceiver.disable();

		// These two button ids finish the host activity; any other button leaves it open.
		if (buttonId == 2
		|| buttonId == 9) {
			finishActivity();
		}
	}

	@Override
	public void selectMenuItem(final boolean animation, final ContentType contentType) {
		final MenuContentVO menuContentVO = navigationController.getMenuContent();
		if (menuContentVO == null) {
			return;
		}

		final ArrayList<MenuItemVO> path = MenuItemVO.getChildPath(menuContentVO.getMenu(), contentType.getNavId());
		final java8.util.Optional<MenuItemVO> maybeItem = StreamSupport.stream(path).findFirst();

		if (maybeItem.isPresent()) {
			int index = getFilteredMenu(menuContentVO).getMenu().indexOf(maybeItem.get());
			selectMenuItem(maybeItem.get(), index, path, animation);
		}
	}

	@Override
	public void selectLeftSideMenuWithoutAnimation(final boolean animation, final ContentType contentType) {
		final MenuContentVO menuContentVO = navigationController.getMenuContent();
		if(menuContentVO == null) {
			return;
		}

		final List<MenuItemVO> path = MenuItemVO.getChildPath(menuContentVO.getMenu(), contentType.getNavId());
		final java8.util.Optional<MenuItemVO> maybeItem = StreamSupport.stream(path).findFirst();

		if(maybeItem.isPresent()) {
			int index = getFilteredMenu(menuContentVO).getMenu().indexOf(maybeItem.get());
			setMenuSelected(index);
			this.selectedContentType = maybeItem.get().getContentType();
		}
	}

	private void selectMenuItem(final MenuItemVO menuItem, final int index, final ArrayList<MenuItemVO> path, final boolean animation) {
		setMenuSelected(index);
		// MyWishlist is passed to the listener but never stored, so saved state and redraws keep
		// the previous selection.
		if(!menuItem.getContentType().equals(ContentType.MyWishlist)) {
			this.selectedContentType = menuItem.getContentType();
		}
		this.browseMenuListener.onMenuItemSelected(path, animation);
	}

	@Override
	public void onReceive(final Context context, Intent intent, BroadcastReceiver receiver) {
        // Acts only once connectivity is back. It stops listening, and reloads navigation only if
        // an error dialog was open and got dismissed.
        if (this.connectivityChecker.isConnected()) {
			this.connectivityChangeReceiver.disable();
            if (closeConnectionErrorDialog()){
				this.navigationController.loadNavigation(null, null);
			}
        }
	}

	private boolean closeConnectionErrorDialog() {
        // Looks the dialog up by the errorDialog tag; the return value tells whether one was found
        // and dismissed.
        DialogFragment dialogFragment = (DialogFragment) getFragmentManagerOverride().findFragmentByTag("errorDialog");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            return true;
        }
        return false;
	}

	@Override
	public void selectSettings() {
		final MenuContentVO menuContentVO = navigationController.getMenuContent();
		if (menuContentVO != null) {
			this.browseMenuListener.onSettingsButtonClicked(menuContentVO.getSettingsStructured(), menuContentVO.getSettings());
		}
	}

	private ContentType getDefaultContent() {
		// Offline, signed in and with downloads present gives MyLibrary. Otherwise it uses the
		// initialMenuItem intent extra if there is one, else Home. Example: connected, with no
		// extra, gives Home.
		return !this.connectivityChecker.isConnected() && this.skyAccountManager.isSignedIn()
				&& this.downloadsRepository.hasDownloads() ? ContentType.MyLibrary :
				getActivityOverride().getIntent().hasExtra("initialMenuItem") ?
						(ContentType) getActivityOverride().getIntent().getParcelableExtra("initialMenuItem") : ContentType.Home;
	}

	private void redrawMenu(){
		Log.i(TAG, "redrawMenu");

		// Does nothing until both an activity and menu content exist. Then it builds the adapter
		// with the stored username and applies the selection.
		final Activity mainActivity = this.getActivityOverride();
		final MenuContentVO localMenuContentVO = this.navigationController.getMenuContent();
		final List<MenuItemVO> menu = localMenuContentVO != null ? getFilteredMenu(localMenuContentVO).getMenu() : null;

		if(mainActivity != null && menu != null){
			this.menuListView.setAdapter(new MenuItemAdapter(
					this.menuListView.getContext(),
					menu,
					SkyPreferencesModule.skyPreferences().getString("username", null),
					this.onBrowseMenuHeaderEventListener, this.skyAccountManager)
			);
			selectionBeforeRedraw(localMenuContentVO);
		}
	}

	private MenuContentVO getFilteredMenu(MenuContentVO menuContent) {
		// Builds a new content object whose menu is run through the signed-in filter with the
		// application context. Settings, structured settings and configs are copied across
		// unchanged.
		return MenuContentVO.Builder.aMenuContentVO()
				.menu(MenuFilterModule.signedInMenuFilter().filter(menuContent.getMenu(), MainAppModule.mainAppContext()))
				.settings(menuContent.getSettings())
				.settingsStructured(menuContent.getSettingsStructured())
				.configs(menuContent.getConfigs())
				.build();
	}

	public void processPayment() {
		// Needs onCreateView to have run, since that is where processPaymentAccount is created. On
		// success the result comes back through onPaymentAccountProcessedWithSuccess.
		processPaymentAccount.getPaymentAccountRequest();
	}

	@Override
	public void onPaymentAccountProcessedWithSuccess() {
		// Rebuilding runs the signed-in filter again and reapplies the selection.
		redrawMenu();
	}

	public ContentType getSelectedContentType(){
		return this.selectedContentType;
	}

}
