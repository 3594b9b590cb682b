/*
 * Repaints MainActivity with its current backgroundColor, textColor and colorTheme: the main
 * layout and drawer backgrounds, the tab and drawer item colours, every tab's EditText, the
 * line-number view and the two drawer section labels. All values are read from the activity, so
 * they must be set before this runs. At the end the activity is registered again as the drawer's
 * item listener.
 */
package gr.torbetro.fasteditor.classes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import gr.torbetro.fasteditor.R;
import gr.torbetro.fasteditor.activities.MainActivity;

public class UI {

    /**
     * Overwritten on each call, like the matching field in FilesHandling.
     */
    public static MainActivity mainActivity;

    public static void setUIColors(Context context) {
        mainActivity = (MainActivity) context;

        RelativeLayout mainLayout = mainActivity.findViewById(R.id.main_layout);
        mainLayout.setBackground(new ColorDrawable(mainActivity.backgroundColor));

        mainActivity.navigationView.setBackground(new ColorDrawable(mainActivity.backgroundColor));

        mainActivity.tabLayout.setTabTextColors(mainActivity.textColor, mainActivity.textColor);

        // One state, enabled, maps to textColor. With a single entry the list's default colour is
        // also textColor, so disabled items look the same.
        int[][] state  = new int[][] {
                new int[] { android.R.attr.state_enabled}
        };

        int[] color = new int[] {
                mainActivity.textColor
        };
        ColorStateList colorStateList = new ColorStateList(state, color);

        mainActivity.navigationView.setItemTextColor(colorStateList);
        mainActivity.navigationView.setItemIconTintList(colorStateList);

        if(!(mainActivity.nothingToShowTextView == null)) {
            mainActivity.nothingToShowTextView.setTextColor(mainActivity.textColor);
        }

        if(mainActivity.tabLayout.getTabCount() > 0 ) {
            // Every tab's EditText is recoloured, not only the visible one, so switching tabs
            // later shows the new colours; each tab needs an entry in the map.
            for (int i = 0; i < mainActivity.tabLayout.getTabCount(); i++) {
                mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.tabLayout.getTabAt(i)).fileEditText.setTextColor(mainActivity.textColor);
                mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.tabLayout.getTabAt(i)).fileEditText.setBackgroundColor(mainActivity.backgroundColor);
            }
        }

        // Any colorTheme other than "DARK", null included, takes the light branch.
        if("DARK".equals(mainActivity.colorTheme)) {
            mainActivity.lineNumbersTextView.setTextColor(Color.parseColor("#ed683c"));
        } else {
            mainActivity.lineNumbersTextView.setTextColor(Color.BLACK);
        }

        Menu menu = mainActivity.navigationView.getMenu();

        MenuItem tools= menu.findItem(R.id.nav_tools_label);
        // A TextAppearanceSpan over the whole title styles this header item, using the dark or
        // light label style to match the theme.
        SpannableString toolsTitle = new SpannableString(tools.getTitle());
        if("DARK".equals(mainActivity.colorTheme)) {
            toolsTitle.setSpan(new TextAppearanceSpan(context, R.style.NavigationBarLabelDarkTheme), 0, toolsTitle.length(), 0);
        } else {
            toolsTitle.setSpan(new TextAppearanceSpan(context, R.style.NavigationBarLabelLightTheme), 0, toolsTitle.length(), 0);
        }
        tools.setTitle(toolsTitle);

        MenuItem settings= menu.findItem(R.id.nav_settings_label);
        SpannableString settingsTitle = new SpannableString(settings.getTitle());
        if("DARK".equals(mainActivity.colorTheme)) {
            settingsTitle.setSpan(new TextAppearanceSpan(context, R.style.NavigationBarLabelDarkTheme), 0, settingsTitle.length(), 0);
        } else {
            settingsTitle.setSpan(new TextAppearanceSpan(context, R.style.NavigationBarLabelLightTheme), 0, settingsTitle.length(), 0);
        }
        settings.setTitle(settingsTitle);

        // MainActivity itself handles clicks on drawer items.
        mainActivity.navigationView.setNavigationItemSelectedListener(mainActivity);

    }
}
