/*
 * A MaterialEditText that rejects inserted text holding characters outside an allowed set. Before
 * each change it keeps a copy of the whole text. After a change of two or more characters it scans
 * only the inserted part with containsEmoji; on a hit it shows a toast and puts the saved text
 * back. The ignoreChange flag marks the edit made by that restore, so the restore's own watcher
 * callbacks neither overwrite the copy nor run the check again.
 */
package com.priteren.rb.jobsettings.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import com.priteren.rb.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ContainsEmojiEditText extends MaterialEditText {
    private Context context;
    private String savedText;
    private int savedSelectionEnd;
    /**
     * Set just before setText restores the old text and cleared by the next onTextChanged call, so
     * it covers exactly the restore's pair of callbacks.
     */
    private boolean ignoreChange;


    public ContainsEmojiEditText(Context context) {
        super(context);
        this.context = context;
        initWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initWatcher();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attr, int defstyle) {
        super(context, attr, defstyle);
        this.context = context;
        initWatcher();
    }

    private void initWatcher() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Skipped during a restore so that savedText keeps the text from before the
                // rejected edit.
                if (!ignoreChange) {
                    savedSelectionEnd = getSelectionEnd();
                    savedText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!ignoreChange) {
                    try {
                        // Single-character edits are never checked. A character beyond U+FFFF,
                        // such as U+1F600, arrives as two UTF-16 chars, so count is 2 and it is
                        // checked.
                        if (count >= 2) {
                            // The new text is the count chars from start, also when it replaces a
                            // selection or a composing word.
                            String newText = s.subSequence(start, start + count).toString();
                            //判断新加入的是否有emoji字符,如果有,则恢复原始文本
                            if (containsEmoji(newText)) {
                                ignoreChange = true;
                                Toast.makeText(context, R.string.toast_no_support_emoji, Toast.LENGTH_SHORT).show();
                                // setText runs this watcher again at once; with ignoreChange set,
                                // that nested call only clears the flag.
                                setText(savedText);
                                Editable editable = getText();
                                // The cursor goes to the end of the restored text, not back to
                                // where it was before the edit.
                                if (editable instanceof Spannable) {
                                    // 设置光标位置
                                    Selection.setSelection(editable, editable.length());
                                }

                            }
                        }
                    } catch (Exception e) {
                        // On any failure the text is left as it stands and only the stack trace is
                        // printed.
                        e.printStackTrace();
                    }

                } else {
                    ignoreChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 检测是否有emoji字符
     *
     * @return 一定包含emoji字符
     */
    public static boolean containsEmoji(String source) {
        // Returns true at the first char that isValidChar rejects; an empty string gives false,
        // and source must not be null. Example: "a😀" is 'a', 0xD83D, 0xDE00. 'a' passes, but
        // 0xD83D lies in no allowed range, so the result is true. Control chars other than NUL,
        // tab, LF and CR are rejected the same way.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                //判断到了这里表明，确认有emoji表情
                return true;

            }
        }
        return false;
    }

    /**
     * @param codePoint 比较的单个字符
     */
    private static boolean isValidChar(char codePoint) {
        // java的char使用utf-16，这里最大只能是0xffff
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }


}
