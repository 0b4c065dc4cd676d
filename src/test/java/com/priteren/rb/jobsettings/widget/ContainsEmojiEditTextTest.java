package com.priteren.rb.jobsettings.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priteren.rb.R;
import com.priteren.rb.jobsettings.activity.AddJobsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContainsEmojiEditTextTest {

    private static String type(ContainsEmojiEditText edit, String input) {
        edit.getText().insert(edit.getSelectionEnd(), input);
        return edit.getText().toString();
    }

    @Test
    public void emojiInputIsUndoneWithToastWhileOtherInputStays() {
        AddJobsActivity add = Robolectric.buildActivity(AddJobsActivity.class).setup().get();
        ContainsEmojiEditText edit = add.findViewById(R.id.et_job_name);
        edit.setText("abcd");
        edit.setSelection(2);

        // Plain text, Chinese and a one-char symbol of the basic plane are kept.
        assertEquals("abxycd", type(edit, "xy"));
        assertEquals("abxy中文cd", type(edit, "中文"));
        assertEquals("abxy中文\u263Acd", type(edit, "\u263A"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // An emoji alone or inside other text is undone, and the cursor goes to the end.
        assertEquals("abxy中文\u263Acd", type(edit, "\uD83D\uDE00"));
        assertEquals("Emoji input is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(edit.getText().length(), edit.getSelectionEnd());
        edit.setSelection(1);
        assertEquals("abxy中文\u263Acd", type(edit, "ok\uD83D\uDC4Dok"));
        assertEquals(2, ShadowToast.shownToastCount());

        // The next input after an undo goes in at the end, checked and kept as usual.
        assertEquals("abxy中文\u263Acdef", type(edit, "ef"));
        assertEquals(2, ShadowToast.shownToastCount());

        // An emoji typed over a selection is undone too.
        edit.setSelection(0, 4);
        edit.getText().replace(0, 4, "\uD83D\uDE00");
        assertEquals("abxy中文\u263Acdef", edit.getText().toString());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
