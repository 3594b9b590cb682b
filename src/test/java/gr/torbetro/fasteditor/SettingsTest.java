/*
 * Checks the four user settings: font size, default file manager, theme and wrap text. Each test
 * changes one setting through the navigation drawer, checks its effect on the open editor and its
 * drawer title, then restarts MainActivity to prove the value was stored and is applied again.
 */
package gr.torbetro.fasteditor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each setting takes effect at once and is in force again in a newly started MainActivity.
 */
public class SettingsTest extends EditorTestBase {

    /**
     * Replaces the activity under test with a freshly started one, so later checks read only the
     * stored value.
     */
    private void restart() {
        activity = start();
    }

    @Test
    public void fontSize() {
        EditText editor = newFile("text");
        choose(R.id.nav_set_font, 5);
        assertEquals(20, activity.fontSize);
        // getTextSize reports pixels, so 20 sp is expected as 20 times the display's
        // scaledDensity.
        assertEquals(20f * activity.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01f);
        assertEquals("Font size: 20", navTitle(R.id.nav_set_font));
        restart();
        assertEquals("Font size: 20", navTitle(R.id.nav_set_font));
        // Dividing by scaledDensity turns the new editor's pixel size back into sp, which should
        // again be 20.
        assertEquals(20, newFile("").getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void defaultFileManager() {
        choose(R.id.nav_select_file_manager, 1);
        assertEquals("Default File Manager: Android", navTitle(R.id.nav_select_file_manager));
        restart();
        assertEquals("Default File Manager: Android", navTitle(R.id.nav_select_file_manager));
        menu(R.id.open);
        // Open now starts the system document picker, which Robolectric records as the next
        // activity started for a result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theme() {
        EditText editor = newFile("text");
        choose(R.id.nav_select_theme, 1);
        assertEquals("DARK", activity.colorTheme);
        assertEquals("Theme: Dark", navTitle(R.id.nav_select_theme));
        // Dark gives the editor a #262626 background and white text.
        assertEquals(Color.parseColor("#262626"), ((ColorDrawable) editor.getBackground()).getColor());
        assertEquals(Color.WHITE, editor.getCurrentTextColor());
        restart();
        assertEquals("Theme: Dark", navTitle(R.id.nav_select_theme));
        assertEquals(Color.parseColor("#262626"), ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
        // Choosing entry 0 goes back to the light theme and turns the main layout's background
        // white again.
        choose(R.id.nav_select_theme, 0);
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
    }

    @Test
    public void wrapText() {
        EditText editor = newFile("text");
        nav(R.id.nav_set_wrap_text);
        // With wrapping off, the editor scrolls horizontally instead of breaking lines.
        assertTrue(editor.isHorizontallyScrollable());
        assertEquals("Wrap text: False", navTitle(R.id.nav_set_wrap_text));
        restart();
        assertEquals("Wrap text: False", navTitle(R.id.nav_set_wrap_text));
        assertTrue(newFile("").isHorizontallyScrollable());
        nav(R.id.nav_set_wrap_text);
        // Toggling again turns wrapping back on for the current editor.
        assertFalse(editor().isHorizontallyScrollable());
    }
}
