/*
 * Shows a full-screen, non-focusable popup that lists the phone numbers cached by
 * PhoneNumCandidate, each one pre-checked, and lets the user confirm a subset or cancel. The
 * constructor builds the whole view, so the cached name and numbers must be in place before the
 * popup is created. Check changes from the adapter reach selectedPhoneNums through onItemChecked.
 * The confirm button turns that list into a space-prefixed string for the registered listener and
 * dismisses; cancel clears the selection and dismisses.
 */
package com.huawei.hiime.model.candidate;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人电话窗口
 *
 */
public class PhoneNumPopWindow extends PopupWindow implements View.OnClickListener, PhoneNumAdapter.CheckItemListener {

    /**
     * Built by loadPhoneNums in the constructor; it backs the adapter and keeps the cache order.
     */
    private List<PhoneNumBean> phoneNums;

    private OnPhoneNumConfirmClickListener confirmClickListener;

    private Context context;

    /**
     * Numbers the user currently wants. It starts as every loaded number and is edited by
     * onItemChecked, so its order can differ from phoneNums once items are unchecked and checked
     * again.
     */
    private List<PhoneNumBean> selectedPhoneNums;

    public PhoneNumPopWindow(Context context) {
        super(context);

        /**设置高度与宽度*/
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        /**设置背景颜色*/
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        /**设置用户可以触摸的部位*/
        setOutsideTouchable(false);
        // The popup does not take window focus and ignores outside touches, but stays touchable so
        // its list and buttons still get clicks.
        setFocusable(false);
        setTouchable(true);

        /**更新窗口状态*/
        update();

        /**设置PopupWindow的View*/
        View contentView = LayoutInflater.from(context).inflate(R.layout.phonenum_popupwindow, null, false);
        setContentView(contentView);

        TextView contactName = (TextView) contentView.findViewById(R.id.name);
        contactName.setText(PhoneNumCandidate.getCachedContactName());

        RecyclerView phoneList = (RecyclerView) contentView.findViewById(R.id.phoneList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        phoneList.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Must run before the height check and the adapter below, because this call is what
        // assigns phoneNums.
        loadPhoneNums();

        /** 号码多于4个时限制列表高度*/
        View recyclerView = contentView.findViewById(R.id.phoneList);
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        // With five or more numbers the list is capped at 168dp and scrolls; with four or fewer
        // the existing params are set back unchanged.
        if (phoneNums.size() > 4) {
            layoutParams.height = SystemUtil.dpToPx(context, 168.0F);
        }
        recyclerView.setLayoutParams(layoutParams);

        PhoneNumAdapter contactsAdapter = new PhoneNumAdapter(context, phoneNums, this);
        phoneList.setAdapter(contactsAdapter);
        phoneList.setItemAnimator(new DefaultItemAnimator());

        TextView confirm = (TextView) contentView.findViewById(R.id.tv_phonenum_pop_yes);
        TextView cancle = (TextView) contentView.findViewById(R.id.tv_phonenum_pop_no);
        confirm.setOnClickListener(this);
        cancle.setOnClickListener(this);

        this.context = context;
        // Every number starts selected, matching the checked state that loadPhoneNums gives each
        // bean.
        selectedPhoneNums = new ArrayList<>();
        selectedPhoneNums.addAll(phoneNums);
    }

    public void showAtTop(View parent) {
        this.showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    private void loadPhoneNums() {
        phoneNums = new ArrayList<>();
        List<String> cachedContacts = PhoneNumCandidate.getCachedContacts();

        // An empty cache leaves phoneNums empty, which gives an empty list and an empty confirm
        // string.
        if (!cachedContacts.isEmpty()) {
            for (String phoneNumber : cachedContacts) {
                PhoneNumBean phoneNumBean = new PhoneNumBean();
                phoneNumBean.setPhoneNumber(phoneNumber);
                phoneNumBean.setChecked(true);
                phoneNums.add(phoneNumBean);
            }
        }
    }

    /**
     * 点击响应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm reports the selection before dismissing; with no listener set it only
            // dismisses.
            case R.id.tv_phonenum_pop_yes:
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(getSelectedPhoneNumText());
                }
                dismiss();
                break;
            case R.id.tv_phonenum_pop_no:
                // Cancel empties the selection, so a later getSelectedPhoneNumText returns "".
                selectedPhoneNums.clear();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemChecked(PhoneNumBean phoneNumBean, boolean checked) {
        Logger.debug("PhoneNumPop", "checkbox phone, checked=" + phoneNumBean.isChecked()
                + ", phoneNum=" + phoneNumBean.getPhoneNumber());
        // The guards keep the list free of duplicates; contains and remove match beans by
        // PhoneNumBean equals.
        if (checked) {
            if (!selectedPhoneNums.contains(phoneNumBean)) {
                selectedPhoneNums.add(phoneNumBean);
            }
        } else {
            if (selectedPhoneNums.contains(phoneNumBean)) {
                selectedPhoneNums.remove(phoneNumBean);
            }
        }
    }

    public String getSelectedPhoneNumText() {
        StringBuilder sb = new StringBuilder();
        // Each number gets one leading space, e.g. selected "123" and "456" give " 123 456"; no
        // selection gives "".
        if (selectedPhoneNums.isEmpty()) {
            return "";
        }
        for (PhoneNumBean phoneNumBean : selectedPhoneNums) {
            sb.append(" " + phoneNumBean.getPhoneNumber());
        }
        return sb.toString();
    }

    public interface OnPhoneNumConfirmClickListener {
        void onClick(String selection);
    }

    public void setConfirmClickListener(OnPhoneNumConfirmClickListener listener) {
        confirmClickListener = listener;
    }
}
