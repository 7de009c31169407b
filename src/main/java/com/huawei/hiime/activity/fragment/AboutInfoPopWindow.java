/*
 * Popup window whose click handler dismisses it when the clicked view has the id About_popupwindow
 * and ignores clicks from any other view.
 */
package com.huawei.hiime.activity.fragment;

import android.view.View;
import android.widget.PopupWindow;

import com.huawei.hiime.R;

/**
 * 关于中按钮弹出框
 */
public class AboutInfoPopWindow extends PopupWindow implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.About_popupwindow:
                this.dismiss();
                break;
            default:
                break;
        }
    }
}
