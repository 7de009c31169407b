/*
 * Test screen that tries three ways of getting Doutu images: the manager's home items, a remote
 * paged search through the repository, and a local keyword search in the manager. Each path shows
 * its first result in its own ImageView through Glide. Tapping that view passes the image's bigurl
 * to DoutuDataManager.downloadImage, which reports the saved path through the shared
 * imagePathListener as a long toast. The remote search runs once in onCreate with the key field's
 * starting text and again on each button press. It stores the latest page in pageData so the
 * first-page image's click handler can read it.
 */
package com.huawei.hiime.activity.test;

import android.arch.lifecycle.Observer;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.R;
import com.huawei.hiime.manager.DoutuDataManager;
import com.huawei.hiime.model.bean.doutu.DoutuItem;
import com.huawei.hiime.model.bean.doutu.DoutuPageData;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.entity.DoutuPageResponse;
import com.huawei.hiime.mvvm.repository.DoutuRepository;
import com.huawei.hiime.util.Logger;

import java.util.List;

public class DoutuTestActivity extends AppCompatActivity {
    EditText keyEditText;
    ImageView firstPageImage;
    ImageView localSearchImage;
    EditText searchEditText;
    /**
     * Last page returned by the remote search. It is replaced by every response that has a body,
     * even when the status is not "0", and is read by the first-page image's click handler.
     */
    private DoutuPageData pageData;
    /**
     * Shared by all three download clicks; the downloaded path is shown as a long toast.
     */
    private DoutuDataManager.ImagePathListener imagePathListener = new DoutuDataManager.ImagePathListener() {
        @Override
        public void onImagePathReady(String path) {
            Toast.makeText(getApplicationContext(), "path: " + path, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doutu_test);

        ImageView img = findViewById(R.id.img_home_first);
        // Captured as final so the click listener below sees the same list; when it is null or
        // empty the image stays unset and taps do nothing.
        final List<DoutuItem> items = DoutuDataManager.getInstance().getHomeItems();
        if (items != null && items.size() > 0) {
            Glide.with(getBaseContext()).load(items.get(0).bigurl).into(img);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items != null && items.size() > 0) {
                    DoutuDataManager.downloadImage(items.get(0).bigurl, imagePathListener);
                }
            }
        });

        firstPageImage = (ImageView) findViewById(R.id.img_page_first);
        keyEditText = (EditText) findViewById(R.id.et_key);
        // The first remote search runs at once with whatever text the key field holds at creation,
        // asking for page 1.
        searchDoutu(keyEditText.getText().toString(), 1);
        Button search = (Button) findViewById(R.id.button);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDoutu(keyEditText.getText().toString(), 1);
            }
        });
        firstPageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("DoutuTestActivity", "hehe");
                if (pageData != null && pageData.images != null && pageData.images.size() > 0) {
                    DoutuDataManager.downloadImage(pageData.images.get(0).bigurl, imagePathListener);
                }
            }
        });

        Button button = (Button) findViewById(R.id.button2);
        searchEditText = (EditText) findViewById(R.id.editText2);
        localSearchImage = (ImageView) findViewById(R.id.local_search_first);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local lookup runs synchronously inside the click, and only the first match
                // is shown.
                List<DoutuItem> result = DoutuDataManager.getInstance().searchByKeyword(searchEditText.getText().toString());
                if (result != null && result.size() > 0) {
                    Glide.with(getBaseContext()).load(result.get(0).bigurl).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(localSearchImage);
                    // The URL is kept as the view's tag so the image's own click listener can
                    // download the same item later without keeping the result list.
                    localSearchImage.setTag(result.get(0).bigurl);
                    localSearchImage.setVisibility(View.VISIBLE);
                } else {
                    // With no match the image is hidden, and a gone view receives no taps.
                    localSearchImage.setVisibility(View.GONE);
                }
            }
        });
        localSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoutuDataManager.downloadImage((String)localSearchImage.getTag(), imagePathListener);
            }
        });
    }

    private void searchDoutu(String key, final int page) {
        // observeForever is not tied to the activity's lifecycle, so callbacks arrive whatever
        // state the activity is in.
        DoutuRepository.getInstance(ChocolateApp.getInstance()).fetchPage(key, page).observeForever(new Observer<ApiResponse<DoutuPageResponse>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<DoutuPageResponse> response) {
                handleResponse(response);
            }

            public void handleResponse(@Nullable ApiResponse<DoutuPageResponse> response) {
                if (response == null) {
                    return;
                }
                DoutuPageResponse body = response.body;
                if (body == null) {
                    return;
                }
                // pageData is replaced before the status check, so a response with a body but a
                // failing status still overwrites the previous page.
                pageData = body.result;
                // Only status "0" changes the image: a null result shows the default drawable, and
                // an empty image list leaves the previous image in place.
                if ("0".equals(body.status)) {
                    if (pageData == null) {
                        firstPageImage.setImageResource(R.drawable.default_avatar);
                    } else if (pageData.images != null && pageData.images.size() > 0) {
                        Glide.with(getApplicationContext()).load(pageData.images.get(0).bigurl).into(firstPageImage);
                        // A pageCount above the requested page means more pages exist; for example
                        // pageCount 3 with page 1 logs that a next page remains, while pageCount 1
                        // logs that this is the last page.
                        if (pageData.pageCount > page) {
                            Logger.debug("DoutuTestActivity", "还有下一页");
                        } else {
                            Logger.debug("DoutuTestActivity", "已经是最后一页了");
                        }
                    }
                }
            }
        });
    }
}
