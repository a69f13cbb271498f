/*
 * Shows a bar with the total result count and a refine button, plus a sort spinner on tablets, all
 * built from the filter template that the navigation controller returns for the default menu.
 * Pressing refine reports the kept menu to the listener, along with a horizontal position derived
 * from the button. Picking a sort option reports the menu with the option's value and label. The
 * first sort selection is treated as the initial state and is not reported. With no template, the
 * counts stay at zero and the button is disabled.
 */
package com.welravel.skystore.core.view.indicator.submenu;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.listener.OnSubMenuItemSelectedListener;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.core.view.adapter.SkySpinnerAdapter;
import com.welravel.skystore.core.view.widget.SkyButton;
import com.welravel.skystore.models.Sort;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

public class FilteringSubmenuIndicator implements SubMenuIndicator, View.OnClickListener {

  private final Context context;
  private final NavigationController navigationController;
  private OnSubMenuItemSelectedListener listener;
  private TextView refineButton;
  /**
   * The menu passed to both listener callbacks; it is built from defaultMenu in addSubMenu and set
   * to null by clearSubMenu.
   */
  private MenuItemVO selectedMenu;
  /**
   * Position of the current sort option, or -1 when nothing is selected; the drop-down adapter
   * colours that row white.
   */
  private int sortOptionSelectedIdx;
  /**
   * Starts false and turns true after the first sort callback, so only later choices reach the
   * listener.
   */
  private boolean isLoadingDone;

  public FilteringSubmenuIndicator(Context context, NavigationController navigationController) {
    this.context = context;
    this.navigationController = navigationController;
  }

  @Override
  public void addSubMenu(ViewGroup rootTabHolder,
                         ViewGroup irrelevantSubmenuContainer, //not needed
                         ViewPager irrelevantViewPager, //not needed
                         MenuItemVO defaultMenu,
                         List<MenuItemVO> parentHierarchy,
                         ContentType contentType) {
    selectedMenu = MenuItemVO.Builder.aMenuItemVO().clone(defaultMenu);
    Optional<Template> filter = navigationController.getFilter(defaultMenu);

    View rootView = LayoutInflater.from(context).inflate(R.layout.view_submenu_filtering, rootTabHolder, false);
    TextView numberOfResults = (TextView) rootView.findViewById(R.id.filtering_number_results);
    refineButton = (SkyButton) rootView.findViewById(R.id.filtering_button);
    int numberOfFilters  = 0;
    int totalAssetsCount = 0;
    // Counts come from the template when present. Otherwise both stay 0, no sort spinner is added
    // and the button is aligned right.
    if (filter.isPresent()) {
      numberOfFilters  = filter.get().getNumberOfFilters();
      totalAssetsCount = filter.get().getTotalAssetsCount();
      addSortOption(filter.get(), rootView, refineButton);
    } else {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refineButton.getLayoutParams();
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }
    numberOfResults.setText(context.getResources().getString(R.string.filteringNumberResults, totalAssetsCount));
    // A positive filter count picks the wording that includes it; 0 picks the plain refine text.
    refineButton.setText(context.getResources().getString(numberOfFilters > 0 ? R.string.filteringRefineResults : R.string.filteringRefine, numberOfFilters));
    // With no assets the button is disabled and gets no click listener, so onClick cannot fire.
    if (totalAssetsCount > 0) {
      refineButton.setOnClickListener(this);
    } else {
      refineButton.setEnabled(false);
    }
    // The view is added only after it is fully set up, and the holder is not cleared first.
    rootTabHolder.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  private void addSortOption(Template filter, View rootView, View refineButton) {
    // On phones there is never a sort spinner; the refine button just moves to the right edge.
    if (!ViewUtils.isTablet(context)) {
      ((RelativeLayout.LayoutParams) refineButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      return;
    }
    if (filter.getHrefVars() == null) {
      return;
    }
    final Sort sort = filter.getHrefVars().getSort();
    // Missing href variables, a missing sort or an empty option list also leave the spinner
    // hidden.
    if (sort == null || sort.getOptions().isEmpty()) {
      return;
    }
    final Spinner spinner = (Spinner) rootView.findViewById(R.id.sorting_spinner);
    spinner.setVisibility(View.VISIBLE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      spinner.setDropDownVerticalOffset((int) context.getResources().getDimension(R.dimen.spacing_35dp));
    }
    // Labels and options must share order, because a spinner position is used below to index
    // sort.getOptions().
    spinner.setAdapter(new FilteringSkySpinner(context, sort.getArrayLabels(), R.layout.sorting_item_view, R.layout.spinner_item_drop_down));
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        sortOptionSelectedIdx = position;
        if (isLoadingDone) {
          listener.onSortedSelected(selectedMenu, sort.getOptions().get(position).getValue(), sort.getOptions().get(position).getLabel());
        }
        isLoadingDone = true;
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        sortOptionSelectedIdx = -1;
      }
    });
    // Applies the template's current sort index. The first selection callback only records the
    // position and sets isLoadingDone.
    spinner.setSelection(filter.getSortingOptionIndex());
  }

  private class FilteringSkySpinner extends SkySpinnerAdapter {
    FilteringSkySpinner(Context context, List<String> data, int layoutId, int dropDownId) {
      super(context, data, layoutId, dropDownId);
    }

    @Override
    public void applyCustomOperationsDropdownView(TextView view, int position) {
      // Compares positions, unlike the title comparison in the drop-down submenu.
      if (position == sortOptionSelectedIdx)
        view.setTextColor(ContextCompat.getColor(super.getContext(), R.color.white));
      else
        view.setTextColor(ContextCompat.getColor(super.getContext(), R.color.light_blue_1));
    }
  }

  @Override
  public void clearSubMenu() {
    selectedMenu = null;
  }

  @Override
  public void setActionListener(OnSubMenuItemSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public void selectItem(int number) {
    // no operation needed
  }

  @Override
  public boolean shouldDelegateLoadContent() {
    return false;
  }

  @Override
  public void notifySubmenuDataChanged() {
    // no operation needed
  }

  @Override
  public void onClick(View view) {
    // listener must be set before the button is pressed.
    listener.onFilterSelected(selectedMenu, getRefineButtonMediumPosition());
  }

  /**
   * Returns the screen width minus the button's centre and both left paddings, where getLeft is
   * relative to the parent. Example: screen 1080 px, left 800, width 200 gives a centre of 900;
   * with paddings 16 and 8 the result is 1080 - 900 - 16 - 8 = 156.
   */
  private int getRefineButtonMediumPosition() {
    Point screenSize = ViewUtils.getDisplaySize(context);
    int rightPaddingParent = ((ViewGroup) refineButton.getParent()).getPaddingLeft();
    int rightPaddingButton = refineButton.getPaddingLeft();
    int centerButton = refineButton.getLeft() + (refineButton.getWidth() / 2);
    return (screenSize.x - centerButton - rightPaddingParent - rightPaddingButton);
  }
}
