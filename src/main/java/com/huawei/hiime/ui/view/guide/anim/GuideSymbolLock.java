/*
 * Shows a guide over the key with code -114 and makes its image glow through an animatable
 * drawable. Construction inflates the layout, wires the next button to mark the guide done in
 * GuidePref and close the popup, and positions the image on the key. show passes control to the
 * base class only when the IME instance exists and its symbol view is visible, and playAnimation
 * starts the drawable's animation when the drawable supports one.
 */
package com.huawei.hiime.ui.view.guide.anim;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.hiime.LatinIME;
import com.huawei.hiime.R;
import com.huawei.hiime.model.storage.prefs.GuidePref;

public final class GuideSymbolLock extends KeyRelatedGuide {

    private ImageView lockKeyView;

    public GuideSymbolLock() {
        View contentView = createContentView();
        setContentView(contentView);
    }

    @Override
    protected View createContentView() {
        if (context == null) {
            return null;
        }
        View guideView = View.inflate(context, R.layout.guide_symbol_lock_layout, null);
        lockKeyView = (ImageView) guideView.findViewById(R.id.lock_key);

        View nextButton = guideView.findViewById(R.id.next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePref.getInstance().setSymbolLockGuided();
                popupWindow.dismiss();
            }
        });

        updateLayout();
        return guideView;
    }

    @Override
    protected void updateLayout() {
        // positionViewOnKey disables the guide when the current keyboard has no key with this
        // code.
        positionViewOnKey(lockKeyView, -114);
    }

    @Override
    public void show(boolean waitPopup) {
        ensureReady();
        LatinIME ime = LatinIME.getLatinIME();
        if (ime == null) {
            return;
        }
        // Returns without showing while the symbol view is hidden, so this guide only appears
        // alongside the symbols.
        if (!ime.isSymbolViewVisible()) {
            return;
        }
        super.show(waitPopup);
    }

    /**
     * Glow anim
     */
    @Override
    protected void playAnimation() {
        Drawable lockDrawable = lockKeyView.getDrawable();
        // A drawable that is not Animatable simply stays static.
        if (lockDrawable instanceof Animatable) {
            ((Animatable) lockDrawable).start();
        }
    }
}
