package com.huawei.hiime.activity.dict;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.huawei.hiime.R;
import com.huawei.hiime.activity.BaseAppCompatActivity;
import com.huawei.hiime.manager.UpdateDictManager;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.CellDictClazz;
import com.huawei.hiime.mvvm.api.entity.CellDictInfo;
import com.huawei.hiime.mvvm.api.entity.SubClazz;
import com.huawei.hiime.mvvm.util.DictFileUtils;
import com.huawei.hiime.ui.adapter.CellDictAdapter;
import com.huawei.hiime.ui.adapter.CellDictDownloadAdapter;
import com.huawei.hiime.ui.adapter.CellDictListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 细胞词库界面：上面列出已下载的词库（可删除），下面列出云端的词库分类；
 * 点开一个分类列出其中的词库，可逐个下载，返回键回到分类列表。
 */
public class DictActivity extends BaseAppCompatActivity implements UpdateDictManager.OnActionListener {
    private RecyclerView downloadedList;
    private RecyclerView cloudList;

    private CellDictAdapter downloadedAdapter;
    private CellDictListAdapter clazzAdapter;
    private CellDictDownloadAdapter subClazzAdapter;

    /**
     * The category whose dictionaries are listed, null while the categories are listed.
     */
    private CellDictInfo.Clazz openClazz;

    private DictViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_dict);
        downloadedList = findViewById(R.id.downloaded_dict_list);
        cloudList = findViewById(R.id.cell_dict_list);
        downloadedList.setLayoutManager(new LinearLayoutManager(this));
        cloudList.setLayoutManager(new LinearLayoutManager(this));

        // The downloaded list starts from the manager's current state and is only refreshed in
        // refreshDicts.
        downloadedAdapter = new CellDictAdapter(R.layout.cell_dict_item_layout,
            UpdateDictManager.getInstance().getCellDictClazzes());
        downloadedAdapter.setOnClickedListener(new CellDictAdapter.OnClickedListener() {
            @Override
            public void onItemClicked(View view, CellDictClazz item) {
            }

            @Override
            public void onItemDeleteClicked(View view, int position, CellDictClazz item) {
                // The file is found by category id, sub id and version, so the item's version must
                // be the one on disk.
                String path = DictFileUtils.getDictDir(DictActivity.this, item.id)
                    + DictFileUtils.getDictFileName(item.subId, item.version);
                // The list is not touched here; it is redrawn when the manager calls
                // onDictDeleted.
                UpdateDictManager.getInstance().deleteDict(path, item.id, item.subId);
            }
        });
        downloadedList.setAdapter(downloadedAdapter);

        // The category list is empty until the cloud response arrives.
        clazzAdapter = new CellDictListAdapter(R.layout.cell_dict_list_item_layout, null);
        clazzAdapter.setOnItemClickedListener(new CellDictListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View view, int position, CellDictInfo.Clazz item) {
                showSubClazzes(item);
            }
        });
        // One adapter serves every category; showSubClazzes refills it each time a category is
        // opened.
        subClazzAdapter = new CellDictDownloadAdapter(R.layout.cell_dict_download_item_layout, new ArrayList<SubClazz>());
        subClazzAdapter.setOnClickedListener(new CellDictDownloadAdapter.OnClickedListener() {
            @Override
            public void onItemClicked(View view, SubClazz item) {
            }

            @Override
            public void onDownloadClicked(View view, int position, SubClazz item) {
                // The download needs the open category's id and name, so a click with no category
                // open is dropped.
                if (openClazz != null) {
                    UpdateDictManager.getInstance().downloadCellDict(openClazz.id, openClazz.name, item);
                    // Only this row is redrawn now; the finished download arrives later through
                    // onDictDownloaded.
                    subClazzAdapter.notifyItemChanged(position);
                }
            }
        });
        cloudList.setAdapter(clazzAdapter);

        // The manager is a shared instance, so the listener must be removed in onDestroy, or it
        // keeps this activity alive.
        UpdateDictManager.getInstance().addOnActionListener(this);
        // The view model outlives configuration changes, so the observer below sees the last
        // response again after a rotation.
        viewModel = ViewModelProviders.of(this).get(DictViewModel.class);
        viewModel.getCellDictList().observe(this, new Observer<ApiResponse<CellDictInfo>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<CellDictInfo> response) {
                // A null response, body or list all count as a network error, and the category
                // list stays as it was.
                if (response == null || response.body == null || response.body.cellDictInfo == null) {
                    Toast.makeText(DictActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                clazzAdapter.setData(response.body.cellDictInfo);
            }
        });
    }

    /**
     * The same RecyclerView switches adapters instead of opening a new screen; back switches it
     * back.
     */
    private void showSubClazzes(CellDictInfo.Clazz clazz) {
        openClazz = clazz;
        subClazzAdapter.setDictId(clazz.id);
        subClazzAdapter.addItems(clazz.subclass, true);
        subClazzAdapter.notifyDataSetChanged();
        cloudList.setAdapter(subClazzAdapter);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open category; only from the category list does it leave the
        // activity.
        if (openClazz != null) {
            openClazz = null;
            cloudList.setAdapter(clazzAdapter);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Runs after a dictionary was deleted or downloaded: both lists show the new state (the engine
     * hears it through its own listener).
     */
    private void refreshDicts() {
        List<CellDictClazz> downloaded = UpdateDictManager.getInstance().getCellDictClazzes();
        downloadedAdapter.setData(downloaded);
        // The whole download list is redrawn, since any of its rows may have changed state.
        subClazzAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDictDeleted() {
        refreshDicts();
    }

    @Override
    public void onDictDownloaded() {
        refreshDicts();
    }

    @Override
    protected void onDestroy() {
        // Removed before super so no callback reaches an activity that is being destroyed.
        UpdateDictManager.getInstance().removeOnActionListener(this);
        super.onDestroy();
    }
}
