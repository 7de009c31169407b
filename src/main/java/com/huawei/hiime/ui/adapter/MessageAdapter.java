/*
 * Shows a chat-style message list in which each item's role picks its row: role 0 uses the layout
 * for the user's own messages and role 1 the layout for the other side. Every row gets its time
 * and content text. convert then sets the text color and avatar by view type: black text with a
 * fixed avatar for the other side, and white text with the signed-in account's photo, cropped to a
 * circle by Glide, for the user.
 */
package com.huawei.hiime.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.hiime.R;
import com.huawei.hiime.mvvm.AppModule;
import com.huawei.hiime.mvvm.api.entity.MessageListBean;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;

/**
 * ClassName:MessageAdapter
 * <p>
 * Description: 我的消息ListView适配器
 */
public class MessageAdapter extends CommonAdapter2<MessageListBean.DataBean> {

    /**
     * A constant initializer makes these final ints compile-time constants, which lets convert use
     * them as case labels.
     */
    private final int myViewType = 0;

    private final int otherViewType = 1;

    private final Context context2;

    public MessageAdapter(Context context) {
        super(context);
        context2 = context;
    }

    @Override
    public void convert(CommonViewHolder holder, MessageListBean.DataBean item, int position) {
        // This is the role that getItemViewType returned, so it matches the layout that
        // getLayoutId chose.
        int viewType = holder.getItemViewType();
        holder.setText(R.id.tv_time, item.getGmtCreate());
        switch (viewType) {
            case otherViewType:
                Glide.with(context2).load(R.drawable.default_kefu).into((ImageView) holder.findView(R.id.img_my_headIcon));
                holder.setTextColor(R.id.tv_messageContent, Color.parseColor("#000000"));

                break;
            case myViewType:
                holder.setTextColor(R.id.tv_messageContent, Color.parseColor("#ffffff"));
                try {
                    // With no signed-in account the avatar stays as the layout drew it. An
                    // exception raised while starting the load is logged, and the row still gets
                    // its content text.
                    SignInHuaweiId signInHuaweiId = AppModule.huaweiAccount;
                    if (signInHuaweiId != null) {
                        String url = signInHuaweiId.getPhotoUrl();
                        RequestOptions myOptions = new RequestOptions();
                        // The default avatar shows while the photo loads and when the load fails.
                        myOptions.placeholder(R.drawable.ic_default_avatar);
                        myOptions.error(R.drawable.ic_default_avatar);
                        Glide.with(context2).applyDefaultRequestOptions(myOptions).load(url)
                                .apply(RequestOptions.circleCropTransform()).into((ImageView) holder.findView(R.id.img_my_headIcon));
                    }
                } catch (Exception e) {
                    Log.e("MessageAdapter", e.toString());
                }
                break;
        }

        holder.setText(R.id.tv_messageContent, item.getContent());
    }


    @Override
    public int getItemViewType(int position) {
        MessageListBean.DataBean item = getItem(position);
        // The role doubles as the view type. A role other than 0 or 1 gets the own-message layout
        // from getLayoutId but matches no case in convert, so only its time and content are set.
        return item.getRole();
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType) {
            case myViewType:
                return R.layout.item_message_my_text;
            case otherViewType:
                return R.layout.item_message_other_text;
            default:
                return R.layout.item_message_my_text;
        }
    }

    public MessageListBean.DataBean getItem(int position) {
        return getItems().get(position);
    }

}
