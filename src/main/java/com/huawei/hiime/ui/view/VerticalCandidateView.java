package com.huawei.hiime.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.ui.theme.VerticalCandidateTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格键盘左侧的竖排候选：默认显示常用标点（类型 0），输入中显示拼音的选择（类型 1）
 */
public class VerticalCandidateView extends ListView implements AdapterView.OnItemClickListener {
    private final List<CandidateWord> suggestions = new ArrayList<CandidateWord>();
    private final CandidateAdapter adapter = new CandidateAdapter();
    private LatinIME service;
    /**
     * Decides only the text size. 1 uses the pinyin size, and any other value uses the normal
     * size.
     */
    private int candidateType;
    /**
     * -1 highlights no item. It is reset on every update, so a highlight never carries over to a
     * new list.
     */
    private int selectedIndex = -1;

    public VerticalCandidateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The divider is taken from the theme once, here. Item views read the theme on every bind
        // instead.
        VerticalCandidateTheme theme = ChocolateApp.getInstance().getThemeManager().getVerticalCandidateTheme();
        setDivider(theme.getDividerDrawable());
        setVerticalScrollBarEnabled(false);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setService(LatinIME service) {
        this.service = service;
    }

    /**
     * 候选的类型：0 为标点，1 为拼音
     */
    public void setCandidateType(int candidateType) {
        // Does not refresh the list. The new size shows the next time the items are bound, for
        // example after updateCandidates.
        this.candidateType = candidateType;
    }

    public int getCandidateType() {
        return candidateType;
    }

    public List<CandidateWord> getSuggestions() {
        return suggestions;
    }

    /**
     * 换上新的候选，并回到第一项
     */
    public void setSuggestions(List<CandidateWord> words, boolean completions, boolean typedWordValid,
                               boolean haveMinimalSuggestion) {
        updateCandidates(words, completions, typedWordValid, haveMinimalSuggestion);
        setSelection(0);
    }

    /**
     * 换上新的候选，保留滚动的位置
     */
    public void updateCandidates(List<CandidateWord> words, boolean completions, boolean typedWordValid,
                                 boolean haveMinimalSuggestion) {
        // The words are copied, so later changes to the caller's list do not show. Null empties
        // the list.
        suggestions.clear();
        if (words != null) {
            suggestions.addAll(words);
        }
        selectedIndex = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * 突出显示第 index 项，-1 为不突出任何一项
     */
    public void setSelectedIndex(int index) {
        // An index outside the list also highlights nothing, since no position equals it.
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores clicks that come before a service is set, or that point past a list which has
        // since shrunk.
        if (service == null || position < 0 || position >= suggestions.size()) {
            return;
        }
        service.handleVertCandidateClickOperate(position, suggestions.get(position));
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
            // A recycled TextView keeps the previous item's state. The color is set for every row,
            // or an accented row would stay accented after reuse.
            TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            VerticalCandidateTheme theme = ChocolateApp.getInstance().getThemeManager().getVerticalCandidateTheme();
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setBackgroundResource(theme.getKeyBackgroundRes());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    candidateType == 1 ? theme.getPinyinTextSize() : theme.getTextSize());
            textView.setTextColor(position == selectedIndex ? theme.getAccentColor() : theme.getPrimaryColor());
            textView.setText(suggestions.get(position).getText());
            return textView;
        }
    }
}
