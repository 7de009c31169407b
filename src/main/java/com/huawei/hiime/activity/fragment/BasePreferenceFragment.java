/*
 * Preference fragment base that, once its view exists, turns off the built-in list's header and
 * footer dividers and sets its overscroll header and footer to transparent. It also offers a title
 * helper that uses the action bar and falls back to the activity title.
 */
package com.huawei.hiime.activity.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class BasePreferenceFragment extends PreferenceFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The super call can return null; returning early keeps hideListDividers from getting a
        // null view.
        if (view == null) {
            return null;
        }
        hideListDividers(view);

        return view;
    }

    public void hideListDividers(View view) {
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Views without the android.R.id.list child are left unchanged.
        if (listView != null) {
            listView.setHeaderDividersEnabled(false);
            listView.setOverscrollHeader(getResources().getDrawable(android.R.color.transparent));
            listView.setFooterDividersEnabled(false);
            listView.setOverscrollFooter(getResources().getDrawable(android.R.color.transparent));
        }
    }

    public void setActionBarTitle(@StringRes int resId) {
        // With no activity attached, nothing is set.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().setTitle(resId);
        } else if (getActivity() != null) {
            getActivity().setTitle(resId);
        }
    }
}
