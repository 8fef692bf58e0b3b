/*
 * Checks two paths of DesktopAct's search menu. Tapping a hot keyword row copies that keyword into
 * the search box and opens a view intent for its click link. The search button opens TbSearchAct
 * with the trimmed typed word and does nothing for blank input.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DesktopActTest {
    @Test
    public void hotKeywordTapOpensItsClickUrlFromTheApi() throws Exception {
        DesktopAct act = Robolectric.buildActivity(DesktopAct.class).setup().get();
        ListView keys = (ListView) act.searchMenuView.findViewById(R.id.keylist);
        // Builds row 1 straight from the adapter; the test expects its word to be
        // hotCategoryNames[1].
        View row = keys.getAdapter().getView(1, null, keys);

        row.findViewById(R.id.temcatname).performClick();

        String word = CategoryConstants.hotCategoryNames[1];
        assertEquals(word, ((EditText) act.searchMenuView.findViewById(R.id.edtSearch)).getText().toString());
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The data string is also the failure message, so a wrong link appears in the report.
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("http://s.click.taobao.com/"));
    }

    @Test
    public void searchBoxOpensTheSearchScreenWithTheTypedWordOnly() throws Exception {
        DesktopAct act = Robolectric.buildActivity(DesktopAct.class).setup().get();
        EditText box = (EditText) act.searchMenuView.findViewById(R.id.edtSearch);
        View go = act.searchMenuView.findViewById(R.id.btnTbSearch);

        box.setText("   ");
        go.performClick();
        // Whitespace-only input must start no activity.
        assertNull(shadowOf(act).getNextStartedActivity());

        box.setText(" 手机 ");
        go.performClick();
        Intent search = shadowOf(act).getNextStartedActivity();
        assertEquals(TbSearchAct.class.getName(), search.getComponent().getClassName());
        assertEquals("手机", search.getStringExtra("tbskeyword"));
    }
}
