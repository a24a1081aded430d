package com.jalsario.sticker.visual.justify;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ScaleXSpan;

/**
 * Justifies text for a StaticLayout: the spaces of every wrapped line except a paragraph's last line
 * are widened with ScaleXSpan so that the line fills the given width. Spans of the input are kept.
 */
public class JustifyUtils {

    public static SpannableString justify(CharSequence text, TextPaint paint, int width) {
        SpannableString result = new SpannableString(text);
        if (width <= 0 || text.length() == 0) {
            return result;
        }
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(true)
                .build();
        float spaceWidth = paint.measureText(" ");
        if (spaceWidth <= 0) {
            return result;
        }
        int lineCount = layout.getLineCount();
        for (int line = 0; line < lineCount - 1; line++) {
            int start = layout.getLineStart(line);
            int end = layout.getLineEnd(line);
            if (end > start && text.charAt(end - 1) == '\n') {
                continue; // last line of a paragraph stays as it is
            }
            // trailing spaces do not count
            int last = end;
            while (last > start && text.charAt(last - 1) == ' ') {
                last--;
            }
            int spaces = 0;
            for (int i = start; i < last; i++) {
                if (text.charAt(i) == ' ') {
                    spaces++;
                }
            }
            if (spaces == 0) {
                continue;
            }
            float lineWidth = paint.measureText(text, start, last);
            float extra = width - lineWidth;
            if (extra <= 0) {
                continue;
            }
            float scale = (spaceWidth + extra / spaces) / spaceWidth;
            for (int i = start; i < last; i++) {
                if (text.charAt(i) == ' ') {
                    result.setSpan(new ScaleXSpan(scale), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return result;
    }
}
