/*
 * Account row showing a sign-in text with an optional left drawable, plus an avatar image. The
 * text setters keep the text and apply it when the view exists, and onBindView reapplies the kept
 * text and drawable. The avatar is not kept, so setAvatar takes effect only after onCreateView has
 * found the image view. Avatars load through Glide as a circle crop, showing a default image for
 * an empty address, while loading and on error.
 */
package com.huawei.hiime.ui.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huawei.hiime.R;

public class UserAccountInfoPreference extends Preference {
    private String accountText;

    private Drawable leftDrawable;

    private TextView accountView;

    private ImageView avatarView;

    public UserAccountInfoPreference(Context context) {
        super(context);
    }

    public UserAccountInfoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAccountInfoPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserAccountInfoPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        accountView = view.findViewById(R.id.account_signin);
        avatarView = view.findViewById(R.id.account_image);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (accountView != null) {
            // Empty kept text is skipped, leaving the layout's text in place.
            if (!TextUtils.isEmpty(accountText)) {
                accountView.setText(accountText);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so the drawable needs
            // bounds set to be visible.
            if (leftDrawable != null) {
                accountView.setCompoundDrawables(leftDrawable, null, null, null);
            }
        }
    }

    public void setAccountText(int resId) {
        // Resolves the string resource and goes through the String setter, so the text is kept and
        // reapplied the same way.
        setAccountText(getContext().getResources().getString(resId));
    }

    public void setAccountText(String text) {
        accountText = text;
        if (accountView == null) {
            return;
        }
        accountView.setText(text);
    }

    public void setAvatar(String url) {
        // Called before onCreateView, the address is dropped and not applied on a later bind.
        if (avatarView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
        } else {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_default_avatar);
            options.error(R.drawable.ic_default_avatar);
            Glide.with(getContext()).applyDefaultRequestOptions(options).load(url).apply(RequestOptions.circleCropTransform()).into(avatarView);
        }
    }
}
