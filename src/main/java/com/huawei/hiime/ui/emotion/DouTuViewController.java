package com.huawei.hiime.ui.emotion;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.DoutuDataManager;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.ui.adapter.DouTuAdapter;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Doutu (sticker) tab: the home stickers in a two-row grid that scrolls sideways. A picked sticker
 * is downloaded and its local path committed, and it is stored among the recent stickers.
 */
public class DouTuViewController {
    private static final String TAG = "DouTuViewController";

    private DouTuAdapter adapter;

    /**
     * Runs once the download gives a local path. The path is committed only while the input method
     * is running.
     */
    private final DoutuDataManager.ImagePathListener imagePathListener = new DoutuDataManager.ImagePathListener() {
        @Override
        public void onImagePathReady(String path) {
            LatinIME latinIME = LatinIME.getLatinIME();
            if (latinIME != null) {
                latinIME.commitResultText(path);
            }
        }
    };

    public DouTuViewController(View view) {
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.doutu_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DouTuAdapter(context, new ArrayList<DoutuItem>());
        adapter.setOnItemClickedListener(new DouTuAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View v, DoutuItem item) {
                // The path is committed later, through imagePathListener. The recent list below is
                // updated at once, without waiting for the download.
                DoutuDataManager.downloadImage(item.bigurl, imagePathListener);
                ImeDaoImpl.getInstance().insertRecentDouTu("recentDouTu", item);
            }
        });
        recyclerView.setAdapter(adapter);
        // The sticker data is loaded the first time the tab is opened.
        if (DoutuDataManager.getInstance().getHomeItems() == null) {
            // Only null triggers init; a loaded but empty list does not.
            DoutuDataManager.getInstance().init();
        }
    }

    /**
     * Shows the home stickers as they are now; all of them fit, so there is no footer.
     */
    public void refresh() {
        // Null is shown as an empty grid, so the adapter is never given null.
        List<DoutuItem> items = DoutuDataManager.getInstance().getHomeItems();
        Logger.debug(TAG, "refresh " + (items == null ? 0 : items.size()));
        adapter.setItems(items == null ? new ArrayList<DoutuItem>() : items, true);
    }
}
