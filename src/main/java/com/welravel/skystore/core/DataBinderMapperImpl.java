/*
 * Resolves a layout resource id and the inflated root view to the matching generated binding
 * class. getDataBinder first turns the resource id into a small local number through
 * INTERNAL_LAYOUT_ID_LOOKUP, then reads the root view's tag to choose among the configuration
 * variants of that layout. getLayoutId goes the other way, from a tag to the resource id, and
 * convertBrIdToString names the BR ids. Every table is static and filled once, and the library's
 * base adapters mapper is listed as a dependency.
 */
package com.welravel.skystore.core;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welravel.skystore.core.databinding.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the data-binding compiler generates for the core module: it makes the binding of each of
 * the module's data-binding layouts from the tag that the layout's root carries.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get answers 0 for a key it does not hold, so 0
   * can only mean a layout this module does not bind.
   */
  private static final int LAYOUT_ACTIVITYTERMSANDCONDITIONS = 1;
  private static final int LAYOUT_ASSETOFFERNARRATIVE = 2;
  private static final int LAYOUT_PDPENTITLEMENTCTAVIEW = 3;
  private static final int LAYOUT_PDPSTICKYHEADERVIEW = 4;
  private static final int LAYOUT_PDPSTICKYTOOLBARVIEW = 5;
  private static final int LAYOUT_PREORDERVIEW = 6;
  private static final int LAYOUT_SKYGENERICDIALOG = 7;
  private static final int LAYOUT_VIEWCONTENTERROR = 8;
  private static final int LAYOUT_VIEWOFFERENTRY = 9;
  private static final int LAYOUT_VIEWOFFERGROUP = 10;

  /**
   * Keyed by R.layout id; the ten entries below give each of the ten layouts its own local number.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_terms_and_conditions, LAYOUT_ACTIVITYTERMSANDCONDITIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.asset_offer_narrative, LAYOUT_ASSETOFFERNARRATIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pdp_entitlement_cta_view, LAYOUT_PDPENTITLEMENTCTAVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pdp_sticky_header_view, LAYOUT_PDPSTICKYHEADERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pdp_sticky_toolbar_view, LAYOUT_PDPSTICKYTOOLBARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pre_order_view, LAYOUT_PREORDERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sky_generic_dialog, LAYOUT_SKYGENERICDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_content_error, LAYOUT_VIEWCONTENTERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_offer_entry, LAYOUT_VIEWOFFERENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_offer_group, LAYOUT_VIEWOFFERGROUP);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout from elsewhere gets 0 here and the method falls through to return null, so this
    // mapper gives no binding for it.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every tag check below needs the tag, so a root without one fails at once rather than as an
      // invalid tag.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYTERMSANDCONDITIONS: {
          if ("layout/activity_terms_and_conditions_0".equals(tag)) {
            return new ActivityTermsAndConditionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_terms_and_conditions is invalid. Received: " + tag);
        }
        case  LAYOUT_ASSETOFFERNARRATIVE: {
          if ("layout/asset_offer_narrative_0".equals(tag)) {
            return new AssetOfferNarrativeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for asset_offer_narrative is invalid. Received: " + tag);
        }
        case  LAYOUT_PDPENTITLEMENTCTAVIEW: {
          if ("layout/pdp_entitlement_cta_view_0".equals(tag)) {
            return new PdpEntitlementCtaViewBindingImpl(component, view);
          }
          // Two variants share one layout id, and the tag alone tells them apart: a root inflated
          // from the landscape resource carries "layout-land/pdp_entitlement_cta_view_0" and gets
          // PdpEntitlementCtaViewBindingLandImpl, while the default carries the "layout/" tag.
          if ("layout-land/pdp_entitlement_cta_view_0".equals(tag)) {
            return new PdpEntitlementCtaViewBindingLandImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pdp_entitlement_cta_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PDPSTICKYHEADERVIEW: {
          if ("layout/pdp_sticky_header_view_0".equals(tag)) {
            return new PdpStickyHeaderViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pdp_sticky_header_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PDPSTICKYTOOLBARVIEW: {
          if ("layout/pdp_sticky_toolbar_view_0".equals(tag)) {
            return new PdpStickyToolbarViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pdp_sticky_toolbar_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PREORDERVIEW: {
          if ("layout/pre_order_view_0".equals(tag)) {
            return new PreOrderViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pre_order_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SKYGENERICDIALOG: {
          if ("layout/sky_generic_dialog_0".equals(tag)) {
            return new SkyGenericDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sky_generic_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCONTENTERROR: {
          if ("layout/view_content_error_0".equals(tag)) {
            return new ViewContentErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_content_error is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWOFFERENTRY: {
          if ("layout/view_offer_entry_0".equals(tag)) {
            return new ViewOfferEntryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_offer_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWOFFERGROUP: {
          if ("layout/view_offer_group_0".equals(tag)) {
            return new ViewOfferGroupBindingImpl(component, view);
          }
          // Same choice for the sw600dp variant; a tag naming any other folder falls to the
          // exception.
          if ("layout-sw600dp/view_offer_group_0".equals(tag)) {
            return new ViewOfferGroupBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_offer_group is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * For the views of a merged layout: no layout of this module is handled here, so every path
   * returns null, after failing when the first view of a known layout lacks a tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0; tmpVal is boxed, so a missing key shows as null and must
    // be checked before unboxing.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Answers null for an id not in InnerBrLookup, for example any id above 2.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new list on each call holding one new mapper, naming the library's base adapters mapper as
    // the one dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class so the table is built only when convertBrIdToString first runs, by
   * Java's rule that a class is initialised on first use.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.offer, "offer");
      sKeys.put(BR.offerLabel, "offerLabel");
    }
  }

  /**
   * Twelve tags for ten layouts: the land and sw600dp variants map to the same resource id as
   * their default, so getLayoutId("layout-land/pdp_entitlement_cta_view_0") and
   * getLayoutId("layout/pdp_entitlement_cta_view_0") give one id. Also built on first use, by
   * getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_terms_and_conditions_0", R.layout.activity_terms_and_conditions);
      sKeys.put("layout/asset_offer_narrative_0", R.layout.asset_offer_narrative);
      sKeys.put("layout/pdp_entitlement_cta_view_0", R.layout.pdp_entitlement_cta_view);
      sKeys.put("layout-land/pdp_entitlement_cta_view_0", R.layout.pdp_entitlement_cta_view);
      sKeys.put("layout/pdp_sticky_header_view_0", R.layout.pdp_sticky_header_view);
      sKeys.put("layout/pdp_sticky_toolbar_view_0", R.layout.pdp_sticky_toolbar_view);
      sKeys.put("layout/pre_order_view_0", R.layout.pre_order_view);
      sKeys.put("layout/sky_generic_dialog_0", R.layout.sky_generic_dialog);
      sKeys.put("layout/view_content_error_0", R.layout.view_content_error);
      sKeys.put("layout/view_offer_entry_0", R.layout.view_offer_entry);
      sKeys.put("layout/view_offer_group_0", R.layout.view_offer_group);
      sKeys.put("layout-sw600dp/view_offer_group_0", R.layout.view_offer_group);
    }
  }
}
