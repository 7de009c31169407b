/*
 * Manages a horizontal strip of fifteen symbol category tabs in rv_tab, labelled by string
 * resources whose array position is the tab index. A tap selects the tab, scrolls it into view and
 * then reports the index to an optional OnTabCheckedListener. Calling selectTab directly updates
 * the strip without notifying the listener.
 */
package com.huawei.hiime.ui.symbol;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huawei.hiime.R;
import com.huawei.hiime.ui.adapter.SymbolTabAdapter;

import java.util.Arrays;
import java.util.Locale;

public class SymbolTabViewManager {
    private View rootView;
    private RecyclerView tabRecycler;
    private SymbolTabAdapter tabAdapter;
    private OnTabCheckedListener tabListener;

    public SymbolTabViewManager(View rootView) {
        this.rootView = rootView;
        initTabs();
    }

    /**
     * A null root leaves tabRecycler and tabAdapter null, so later calls do nothing.
     */
    private void initTabs() {
        if (rootView == null) {
            return;
        }
        tabRecycler = rootView.findViewById(R.id.rv_tab);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(linearLayoutManager);
        setupAdapter();
    }

    private void setupAdapter() {
        // The array order sets the index passed to selectTab and the listener, so inserting or
        // moving an entry shifts every later tab.
        Integer[] resIdArray = new Integer[]{
                R.string.tab_common,
                R.string.tab_chinese,
                R.string.tab_english,
                R.string.tab_network,
                R.string.tab_spec,
                R.string.tab_math,
                R.string.tab_serial,
                R.string.tab_japaness,
                R.string.tab_greece,
                R.string.tab_zangwen,
                R.string.tab_russia,
                R.string.tab_latin,
                R.string.tab_zhuyin,
                R.string.tab_shoubu,
                R.string.tab_tabulate
        };
        tabAdapter = new SymbolTabAdapter(R.layout.symbol_tab_item_layout, Arrays.asList(resIdArray));
        tabAdapter.setOnItemSelectedListener(new SymbolTabAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int index) {
                // The selection is applied before the listener runs, so the strip already shows
                // the new tab when the listener is called.
                selectTab(index);
                if (tabListener != null) {
                    tabListener.onTabChecked(view, index);
                }
            }
        });
        if (tabRecycler != null) {
            tabRecycler.setAdapter(tabAdapter);
        }
    }

    public void setLocale(Locale locale) {
        if (tabAdapter != null) {
            tabAdapter.setLocale(locale);
        }
    }

    /**
     * Scrolls the tab into view and redraws every tab after changing the selected index, so the
     * old highlight is cleared too.
     */
    public void selectTab(int index) {
        if (tabRecycler != null) {
            tabRecycler.scrollToPosition(index);
            tabAdapter.setSelectedIndex(index);
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops tab notifications.
     */
    public void setOnTabCheckedListener(OnTabCheckedListener listener) {
        tabListener = listener;
    }

    public interface OnTabCheckedListener {
        void onTabChecked(View view, int position);
    }
}
