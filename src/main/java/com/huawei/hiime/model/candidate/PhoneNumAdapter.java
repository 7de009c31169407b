/*
 * Shows phone numbers in a RecyclerView, one row per PhoneNumBean, each row with a number label
 * and a check box. The adapter keeps the list reference given to its constructor, so changes to
 * that list show after a refresh. Tapping a row or its box flips the bean's checked flag, reports
 * the change through CheckItemListener and redraws the list.
 */
package com.huawei.hiime.model.candidate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hiime.R;

import java.util.List;

public class PhoneNumAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PhoneNumBean> phoneNums;
    private CheckItemListener checkItemListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public PhoneNumAdapter(Context context, List<PhoneNumBean> phoneNums, CheckItemListener checkItemListener) {
        this.context = context;
        this.phoneNums = phoneNums;
        this.checkItemListener = checkItemListener;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.phonenum_pop_item,
                parent, false);

        return new ViewHolder(view);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {

        // Listeners are set again on every bind because holders are recycled. Without this, a
        // reused row would still toggle the bean of the position it showed before.
        PhoneNumBean phoneNum = phoneNums.get(position);
        final ViewHolder hld = (ViewHolder) holder;
        hld.numberText.setText(phoneNum.getPhoneNumber());
        hld.checkBox.setChecked(phoneNum.isChecked());
        hld.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean holds the state: flip it first, then copy it to the box so the view and
                // the data stay in step. The listener is optional and may be null.
                phoneNum.setChecked(!phoneNum.isChecked());
                hld.checkBox.setChecked(phoneNum.isChecked());
                if (null != checkItemListener) {
                    checkItemListener.onItemChecked(phoneNum, hld.checkBox.isChecked());
                }
                // Redraws every row, which also rebinds this row from the bean.
                notifyDataSetChanged();
            }
        });
        hld.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the CheckBox has already toggled the box itself. Setting the box from
                // the flipped bean leaves both in the same state.
                phoneNum.setChecked(!phoneNum.isChecked());
                hld.checkBox.setChecked(phoneNum.isChecked());
                if (null != checkItemListener) {
                    checkItemListener.onItemChecked(phoneNum, hld.checkBox.isChecked());
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // phoneNums must be non-null, since it is used without a check here and in bindViewHolder.
        return phoneNums.size();
    }

    public interface CheckItemListener {
        void onItemChecked(PhoneNumBean phoneNum, boolean isChecked);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;
        private CheckBox checkBox;
        private LinearLayout itemLayout;


        /**
         * Views are looked up once per holder, so binding needs no findViewById calls.
         */
        public ViewHolder(View view) {
            super(view);
            numberText = (TextView) view.findViewById(R.id.tv_phonenum);
            checkBox = (CheckBox) view.findViewById(R.id.cb_phonenum);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_phonenum);

        }

    }
}
