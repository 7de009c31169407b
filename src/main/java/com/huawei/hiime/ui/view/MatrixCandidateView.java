package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.ui.theme.MatrixCandidateTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开的候选矩阵：候选按行排满整个键盘区，可上下翻页，点击即上屏
 */
public class MatrixCandidateView extends GridView implements AdapterView.OnItemClickListener {
    /** 每行的候选数 */
    private static final int COLUMNS = 4;
    /** 翻页滚动的时长（毫秒） */
    private static final int PAGE_SCROLL_DURATION = 200;

    /**
     * The adapter reads this list directly, and getSuggestions hands out the same list. A change
     * to it shows only after notifyDataSetChanged.
     */
    private final List<CandidateWord> suggestions = new ArrayList<CandidateWord>();
    private final CandidateAdapter adapter = new CandidateAdapter();
    private LatinIME service;

    public MatrixCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        setVerticalScrollBarEnabled(false);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setService(LatinIME service) {
        this.service = service;
    }

    public List<CandidateWord> getSuggestions() {
        return suggestions;
    }

    /**
     * 换上新的候选
     */
    public void setCandidates(List<CandidateWord> words) {
        // The words are copied, so later changes to the caller's list do not show. Null empties
        // the matrix.
        suggestions.clear();
        if (words != null) {
            suggestions.addAll(words);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 换上新的候选；typedWordValid 表示第一个候选就是输入的词
     */
    public void setCandidatesWithFlag(List<CandidateWord> words, boolean typedWordValid) {
        setCandidates(words);
    }

    /**
     * 展开矩阵时换上全部候选，并回到第一页
     *
     * @param words 候选
     * @param typedWordValid 第一个候选就是输入的词
     * @param supportMore 当前模式能否加载更多候选
     * @param changeToggleBtnImage 展开按钮已换成收起的图标
     * @param isDelay 候选是延后到达的智能候选
     */
    public void setCandidatesFull(List<CandidateWord> words, boolean typedWordValid, boolean supportMore,
                                  boolean changeToggleBtnImage, boolean isDelay) {
        setCandidatesWithFlag(words, typedWordValid);
        // Sets the grid back to its first row after the new data.
        setSelection(0);
    }

    /**
     * 向下翻一页
     */
    public void scrollPageDown() {
        // One page is the view's own height. For example, a 600 px tall matrix moves 600 px over
        // 200 ms.
        smoothScrollBy(getHeight(), PAGE_SCROLL_DURATION);
    }

    /**
     * 向上翻一页
     */
    public void scrollPageUp2() {
        smoothScrollBy(-getHeight(), PAGE_SCROLL_DURATION);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks that come before a service is set, or that point past a list which has
        // since shrunk.
        if (service == null || position < 0 || position >= suggestions.size()) {
            return;
        }
        // The position is the index into suggestions, because getItemId returns the position
        // itself.
        service.handleMatrixCandidateClickOperate(position, suggestions.get(position));
    }

    private class CandidateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView keeps the previous item's text and style, so every property is
            // set on each bind.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            // The theme is read on every bind, so a theme change shows the next time the items are
            // drawn.
            MatrixCandidateTheme theme = ChocolateApp.getInstance().getThemeManager().getMatrixCandidateTheme();
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme.getKeyTextSize());
            textView.setTextColor(theme.getBlackAlpha80Color());
            textView.setText(suggestions.get(position).getText());
            return textView;
        }
    }
}
