package com.welravel.skystore.core.controller.fragment;

import android.app.FragmentManager;
import android.os.Bundle;

/**
 * A fragment kept across the activity's re-creation (retained), holding the activity's saved state
 * in memory instead of in the saved-instance bundle: the activity pushes its state when it is
 * saved and pops it when it is created again. Page fragments extend it as their base.
 */
public class SavedInstanceFragment extends BaseFragment {

    private static final String TAG = SavedInstanceFragment.class.getName();

    private Bundle data;

    public SavedInstanceFragment() {
        setRetainInstance(true);
    }

    /**
     * The activity's holder: the one added before under this class's tag, else a new one added now.
     */
    public static SavedInstanceFragment getInstance(FragmentManager fragmentManager) {
        SavedInstanceFragment fragment = (SavedInstanceFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SavedInstanceFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        return fragment;
    }

    public SavedInstanceFragment pushData(Bundle data) {
        this.data = data;
        return this;
    }

    /**
     * The state pushed last, once: a second pop gives null.
     */
    public Bundle popData() {
        Bundle out = data;
        data = null;
        return out;
    }
}
