/*
 * Wraps the text in a SpannableString and colours one range with the primary theme colour.
 */
package lib.core.base.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.priteren.rb.R;

import lib.common.base.utils.StringUtil;

/** Highlights part of a text in the theme colour. */
public class SpanUtil {
    public static SpannableString buildSpannable(Context context, String text, int start, int end) {
        SpannableString spannable = new SpannableString(text);
        // start is inclusive and end exclusive, so 0 and 3 colour the first three characters;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncoloured.
        spannable.setSpan(new ForegroundColorSpan(StringUtil.getResColor(context, R.color.primary_theme_color)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
