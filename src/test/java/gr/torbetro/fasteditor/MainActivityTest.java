/*
 * Drives MainActivity through the helpers inherited from EditorTestBase and checks what the user
 * would see after each step: menu item visibility, navigation titles, tabs and editor views. Each
 * test opens its own tabs with newFile or openFile, then reads the current editor back through
 * editor().
 */
package gr.torbetro.fasteditor;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends EditorTestBase {

    @Test
    public void startShowsTheEmptyStateAndTheStoredSettings() {
        // With no tab open, the placeholder text and the new-file button show, and the header
        // falls back to "No title".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothingToShowTextView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals("No title", header());
        assertTrue(activity.actionBarMenu.findItem(R.id.open).isVisible());
        // Before a file exists only Open is offered; edit and file actions stay hidden until a tab
        // is open.
        for (int id : new int[]{R.id.undo, R.id.redo, R.id.save, R.id.save_as, R.id.close_file, R.id.lock_editing}) {
            assertFalse(activity.actionBarMenu.findItem(id).isVisible());
        }
        assertFalse(activity.navigationView.getMenu().findItem(R.id.nav_go_to_line).isVisible());
        // Each navigation title carries the setting's current value after the colon.
        assertEquals("Font size: 14", navTitle(R.id.nav_set_font));
        assertEquals("Default File Manager: Custom", navTitle(R.id.nav_select_file_manager));
        assertEquals("Theme: Light", navTitle(R.id.nav_select_theme));
        assertEquals("Wrap text: True", navTitle(R.id.nav_set_wrap_text));
    }

    @Test
    public void newFileOpensAnEmptyTabWithLineNumbers() {
        newFile("one\ntwo\nthree");
        assertEquals(1, activity.tabLayout.getTabCount());
        assertEquals("No title", activity.currentTab.getText());
        assertEquals(View.VISIBLE, activity.fileScrollView.getVisibility());
        assertTrue(activity.actionBarMenu.findItem(R.id.save).isVisible());
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_go_to_line).isVisible());
        assertEquals("Encoding: UTF-8", navTitle(R.id.nav_encode_in));
        // Three lines give one number per line, each followed by a newline, so the gutter holds a
        // trailing newline.
        assertEquals("1\n2\n3\n", ((TextView) activity.findViewById(R.id.line_numbers_text_view)).getText().toString());
    }

    @Test
    public void eachTabKeepsItsOwnEditor() throws Exception {
        EditText first = newFile("first");
        // The new-file button hides while a tab is open; further tabs come from Open.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        openFile("second.txt", "second".getBytes());
        EditText second = editor();
        assertEquals(2, activity.tabLayout.getTabCount());
        activity.tabLayout.getTabAt(0).select();
        // Selecting a tab takes effect through queued main-thread work, which must be drained
        // before the layout is checked.
        idle();
        // Child 1 of the text layout is the shown editor; assertSame proves the tab switch puts
        // back the very same EditText instance.
        assertSame(first, activity.textRelativeLayout.getChildAt(1));
        assertEquals("first", editor().getText().toString());
        assertEquals("No title", header());
        activity.tabLayout.getTabAt(1).select();
        idle();
        assertSame(second, activity.textRelativeLayout.getChildAt(1));
        assertEquals("second", second.getText().toString());
        assertEquals("second.txt", header());
    }

    @Test
    public void undoAndRedoStepThroughTheEdits() {
        EditText editor = newFile("");
        editor.getText().append("a");
        editor.getText().append("b");
        menu(R.id.undo);
        assertEquals("a", editor.getText().toString());
        menu(R.id.undo);
        assertEquals("", editor.getText().toString());
        menu(R.id.redo);
        menu(R.id.redo);
        assertEquals("ab", editor.getText().toString());
        // Trace: undo leaves "a", appending "c" is a new edit, and the following redo has nothing
        // to replay, so the text stays "ac" and "b" does not come back.
        menu(R.id.undo);
        editor.getText().append("c");
        menu(R.id.redo);
        assertEquals("ac", editor.getText().toString());
    }

    @Test
    public void lockMakesEditorsReadOnlyAndUnlockRestoresThem() throws Exception {
        EditText first = newFile("x");
        openFile("y.txt", "y".getBytes());
        EditText second = editor();
        // Locking reaches every open tab: both editors lose their key listener, which makes them
        // read-only.
        menu(R.id.lock_editing);
        assertNull(first.getKeyListener());
        assertNull(second.getKeyListener());
        assertTrue(activity.actionBarMenu.findItem(R.id.lock_editing).isChecked());
        // While locked, undo is hidden but save stays visible.
        assertFalse(activity.actionBarMenu.findItem(R.id.undo).isVisible());
        assertTrue(activity.actionBarMenu.findItem(R.id.save).isVisible());
        // The same menu item toggles the lock off, restoring a key listener and showing undo
        // again.
        menu(R.id.lock_editing);
        assertNotNull(first.getKeyListener());
        assertTrue(activity.actionBarMenu.findItem(R.id.undo).isVisible());
    }
}
