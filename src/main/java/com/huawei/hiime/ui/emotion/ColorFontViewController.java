package com.huawei.hiime.ui.emotion;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.colorfont.manager.ColorFontManager;
import com.galvovex.colorfont.manager.FastColorFontManager;
import com.galvovex.colorfont.model.ModelFontFile;
import com.galvovex.colorfont.tencent.ETImageView;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.bean.emoji.ColorFontData;
import com.huawei.hiime.ui.adapter.ColorFontMultiAdapter;
import com.huawei.hiime.util.ColorFontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Color font tab: the typed text drawn in every color font, in a two-row grid that scrolls
 * sideways; a picked preview is committed as a picture.
 */
public class ColorFontViewController {
    /**
     * Longer texts are cut to this many characters, as in the search panel.
     */
    private static final int MAX_TEXT_LENGTH = 20;

    private Context context;

    private RecyclerView recyclerView;

    private ColorFontMultiAdapter adapter;

    public ColorFontViewController(View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.color_font_recycler_view);
        // With HORIZONTAL orientation the span count is the number of rows, so 2 gives two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; refresh fills it.
        adapter = new ColorFontMultiAdapter(context, new ArrayList<ColorFontData>());
        adapter.setOnItemClickedListener(new ColorFontMultiAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View itemView) {
                // Each cell is a FrameLayout whose first child is the preview.
                ETImageView imageView = (ETImageView) ((FrameLayout) itemView).getChildAt(0);
                // getChildAt gives null for a cell with no children, and the click is then
                // ignored.
                if (imageView != null) {
                    ColorFontUtil.apply(imageView, context);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the fonts with the text typed so far, or the tab's name when nothing is typed; the
     * fonts are prepared first if they never were, and shown once ready.
     */
    public void refresh() {
        // On this path the list is built twice: right away below, and again when inited fires.
        if (!ColorFontManager.a().b()) {
            ColorFontManager.a().a(new ColorFontManager.InitListener() {
                @Override
                public void inited() {
                    // The scan ends on the disk thread; the list is built on the view's thread.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setData(buildItems());
                        }
                    });
                }
            });
        }
        adapter.setData(buildItems());
    }

    private List<ColorFontData> buildItems() {
        LatinIME latinIME = LatinIME.getLatinIME();
        // With no running input method, the tab name is shown instead.
        String text = latinIME == null ? null : latinIME.getInputtedText();
        if (text != null) {
            // Trimmed first, so text of only spaces counts as empty.
            text = text.trim();
        }
        if (TextUtils.isEmpty(text)) {
            text = context.getString(R.string.color_font_tab_name);
        }
        // Example: a 25-character text keeps its first 20. A long tab name is cut the same way.
        if (text.length() > MAX_TEXT_LENGTH) {
            text = text.substring(0, MAX_TEXT_LENGTH);
        }
        List<ColorFontData> items = new ArrayList<>();
        // One item per font, all with the same text.
        for (ModelFontFile fontFile : FastColorFontManager.a().b()) {
            items.add(new ColorFontData(text, fontFile));
        }
        return items;
    }
}
