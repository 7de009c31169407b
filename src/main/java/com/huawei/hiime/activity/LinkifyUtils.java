package com.huawei.hiime.activity;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.hiime.R;

/**
 * Turns the link texts that TextUtil.wrapSpanLink wrapped (begin tag + id + text + end tag + id)
 * into clickable spans that report their id.
 */
public class LinkifyUtils
{
    public interface OnClickListener
    {
        void onLinkClick(int linkIndex);
    }

    /**
     * Removes the markers from text in place and sets a span over each link's own text. The id is
     * the run of decimal digits right after a begin tag. Scanning stops at the first begin tag
     * with no digits or no matching end marker, and the rest is left as it is.
     */
    public static void linkify(Context context, TextView textView, SpannableStringBuilder text,
        final OnClickListener listener)
    {
        String beginTag = context.getString(R.string.span_link_begin_tag);
        String endTag = context.getString(R.string.span_link_end_tag);
        int start = text.toString().indexOf(beginTag);
        while (start >= 0)
        {
            int idStart = start + beginTag.length();
            int idEnd = idStart;
            while (idEnd < text.length() && Character.isDigit(text.charAt(idEnd)))
            {
                idEnd++;
            }
            if (idEnd == idStart)
            {
                break;
            }
            final int linkIndex = Integer.parseInt(text.subSequence(idStart, idEnd).toString());
            String endMarker = endTag + linkIndex;
            // The end marker carries the same id and is searched only after the id, so the end of
            // a different link cannot close this one.
            int end = text.toString().indexOf(endMarker, idEnd);
            if (end < 0)
            {
                break;
            }
            // The markers are removed, leaving the link text alone under the span.
            text.delete(end, end + endMarker.length());
            text.delete(start, idEnd);
            // For example, start 5, idEnd 9 and end 20 remove 4 characters in front of the link,
            // so the span covers 5 to 16.
            int linkEnd = end - (idEnd - start);
            text.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    if (listener != null)
                    {
                        listener.onLinkClick(linkIndex);
                    }
                }
            }, start, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search goes on after the new span, so the link text is never scanned again.
            start = text.toString().indexOf(beginTag, linkEnd);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
