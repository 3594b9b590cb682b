/*
 * Static helpers that tie MainActivity's views, menus and saved settings to a set of editor tabs.
 * initializeVariables must run first: it loads preferences, looks up the shared views and applies
 * the theme. Every open tab keeps its own VariablesObject in tabLayoutToVariablesObjectMap, keyed
 * by its TabLayout.Tab, and most helpers read the entry for currentTab. All methods share the
 * static mainActivity, and most of them overwrite it with the context they receive. Menu updates
 * clear the action bar menu, inflate R.menu.main again and then set which items are visible.
 */
package gr.torbetro.fasteditor.classes;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.torbetro.fasteditor.R;
import gr.torbetro.fasteditor.activities.MainActivity;
import gr.torbetro.fasteditor.fragments.FileDialogFragment;
import gr.torbetro.fasteditor.fragments.FolderDialogFragment;

import java.nio.charset.StandardCharsets;

public class Utils {

    public static final String TAG = "bbs";
    /**
     * Read from the system property once, when the class is loaded.
     */
    public static final String lineSeparator = System.getProperty("line.separator");
    /**
     * Every helper except getFileNameFromUri and the two permission helpers overwrites this with
     * its context, so getFileNameFromUri depends on an earlier call having set it.
     */
    private static MainActivity mainActivity;

    /**
     * The context must be a MainActivity, or the cast throws ClassCastException; the other helpers
     * expect the views and preferences that this method loads into the activity.
     */
    public static void initializeVariables(Context context) {

        mainActivity = (MainActivity) context;
        // Missing keys fall back to the defaults given here: font size 14, the custom file
        // manager, the Light theme and wrapping on.
        final SharedPreferences sharedPref = mainActivity.getPreferences(Context.MODE_PRIVATE);
        final int defaultValue = 14;

        mainActivity.fontSize = sharedPref.getInt("fontSize", defaultValue);
        mainActivity.fileManager = sharedPref.getString("defaultFileManager", "Custom File Manager");
        mainActivity.colorTheme = sharedPref.getString("colorTheme", "Light");
        mainActivity.wrapText = sharedPref.getBoolean("wrapText", true);

        mainActivity.openNewButton = mainActivity.findViewById(R.id.fab);
        // With no tabs open, the button first switches the screen to the editor, then resets the
        // activity's current-file fields to an unnamed, empty UTF-8 file, and then FilesHandling
        // builds a tab from those fields.
        mainActivity.openNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.tabLayout.getTabCount() == 0) {
                    hideShowButtonsAndTextViews(mainActivity, true);
                }
                mainActivity.fileName = "";
                mainActivity.fileNameUri = null;
                mainActivity.fileContentString = "";
                mainActivity.fileEncoding = StandardCharsets.UTF_8;
                mainActivity.previousFileEncoding = null;
                FilesHandling.createNewFileForNewFileAction(mainActivity);
            }
        });

        mainActivity.nothingToShowTextView = mainActivity.findViewById(R.id.nothingToShowTextView);

        mainActivity.fileEditText = mainActivity.findViewById(R.id.text);
        // Kept so that setEditTextAndActionBarEditableOrNot can restore typing after a lock has
        // set the listener to null.
        mainActivity.fileEditTextKeyListener = mainActivity.fileEditText.getKeyListener();

        mainActivity.fileScrollView = mainActivity.findViewById(R.id.fileScrollView);
        mainActivity.textRelativeLayout = mainActivity.findViewById(R.id.text_relative_layout);
        // These layout params are reused for every per-tab EditText in setNewEditTextUIVariables.
        mainActivity.textRelativeLayoutParams = (RelativeLayout.LayoutParams) mainActivity.fileEditText.getLayoutParams();
        mainActivity.lineNumbersTextView = mainActivity.findViewById(R.id.line_numbers_text_view);

        mainActivity.tabLayout = mainActivity.findViewById(R.id.tabLayout);
        mainActivity.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Runs after the views are found because it colours them; it also reads the activity's
        // navigationView, which must already be set.
        setUIVariables(context);
    }

    /**
     * Copies the activity's current-file fields into a new VariablesObject, gives it its own
     * styled EditText, puts that EditText on screen in place of the previous one and stores it
     * under the given tab. The caller must set the file fields first.
     */
    public static void createVariablesObject(Context context, TabLayout.Tab tab) {
        mainActivity = (MainActivity) context;
        VariablesObject variablesObject = new VariablesObject();

        variablesObject.fileContentString = mainActivity.fileContentString;
        variablesObject.fileName = mainActivity.fileName;
        variablesObject.fileNameUri = mainActivity.fileNameUri;
        variablesObject.fileEncoding = mainActivity.fileEncoding;
        variablesObject.previousFileEncoding = mainActivity.previousFileEncoding;
        variablesObject.fileEditText = new EditText(mainActivity);
        setNewEditTextUIVariables(mainActivity, variablesObject.fileEditText);
        // Each edit recounts the line numbers of the EditText that belongs to currentTab, which
        // need not be this one.
        variablesObject.fileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setLineNumbersTextView(mainActivity);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the layout and adding the line-number view at index 0 and the new EditText at
        // index 1 leaves one editor on screen; exceptions in either step are ignored.
        try {
            mainActivity.textRelativeLayout.removeAllViews();
        } catch (Exception e) {
        }
        try {
            mainActivity.textRelativeLayout.addView(mainActivity.lineNumbersTextView, 0);
            mainActivity.textRelativeLayout.addView(variablesObject.fileEditText, 1);
        } catch (Exception e) {
        }
        // The undo/redo helper is taken from the activity as it stands now; none is created here.
        variablesObject.textViewUndoRedo = mainActivity.textViewUndoRedo;
        mainActivity.tabLayoutToVariablesObjectMap.put(tab, variablesObject);
    }

    /**
     * Writes one number per layout line of the current tab's EditText; for example, 3 lines give
     * "1\n2\n3\n". getLineCount counts wrapped lines, so with wrapping on, one long line takes
     * several numbers. currentTab must have an entry in the map.
     */
    public static void setLineNumbersTextView(Context context){
        mainActivity = (MainActivity) context;
        int lines = mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileEditText.getLineCount();
        String linesText = "";
        for (int i = 1; i <= lines; i++) {
            linesText = linesText + (i) + "\n";
        }
        mainActivity.lineNumbersTextView.setText(linesText);
    }

    /**
     * Only the exact value "DARK" gives the dark colours; any other value, including the stored
     * default "Light", gives the light set and its header colour. The theme title in the menu is
     * updated as well, and the colours are pushed to the views through UI.setUIColors.
     */
    public static void setUIVariables(Context context) {
        mainActivity = (MainActivity) context;
        if ("DARK".equals(mainActivity.colorTheme)) {
            mainActivity.backgroundColor = Color.parseColor("#262626");
            mainActivity.textColor = Color.WHITE;
            mainActivity.navigationBarBackgroundColor = Color.parseColor("#262626");
            View header = mainActivity.navigationView.getHeaderView(0);
            header.setBackgroundColor(Color.parseColor("#262626"));
            UI.setUIColors(context);
        } else {
            mainActivity.backgroundColor = Color.WHITE;
            mainActivity.textColor = Color.BLACK;
            mainActivity.navigationBarBackgroundColor = Color.BLACK;
            View header = mainActivity.navigationView.getHeaderView(0);
            header.setBackgroundColor(Color.parseColor("#355555"));
            UI.setUIColors(context);
        }
        setThemeInNavigationMenu(context);
        UI.setUIColors(context);
    }

    /**
     * Styles a newly made EditText with the shared layout params, the colours chosen by
     * setUIVariables, the font size and the wrap setting; wrapping on means horizontal scrolling
     * off.
     */
    public static void setNewEditTextUIVariables(Context context, EditText fileEditTextLocal) {
        mainActivity = (MainActivity) context;
        fileEditTextLocal.setLayoutParams(mainActivity.textRelativeLayoutParams);
        fileEditTextLocal.setBackgroundColor(mainActivity.backgroundColor);
        fileEditTextLocal.setTextColor(mainActivity.textColor);
        fileEditTextLocal.setTextSize(mainActivity.fontSize);
        fileEditTextLocal.setHorizontallyScrolling(!mainActivity.wrapText);
        // setPadding takes pixels: 10 on the left and right and none at the top and bottom.
        fileEditTextLocal.setPadding(10, 0, 10, 0);
        fileEditTextLocal.setGravity(Gravity.TOP | Gravity.LEFT);
    }

    /**
     * Shows the current tab's charset through Encoding.charsetToString; any exception, such as
     * currentTab having no entry in the map, leaves the title unchanged.
     */
    public static void setEncodingInNavigationMenu(Context context) {
        mainActivity = (MainActivity) context;
        try {
            NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_encode_in);
            menuItem.setTitle("Encoding: " + Encoding.charsetToString(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileEncoding));
        } catch (Exception e) {
        }
    }

    /**
     * Applies fontSize to every open tab's EditText, to the shared line-number view and to the
     * menu title. Each tab in tabLayout must have a map entry, or the loop throws.
     */
    public static void setEditTextSizeFontInActivityAndNavMenuAndEditTexts(Context context) {
        mainActivity = (MainActivity) context;

        for (int i = 0; i < mainActivity.tabLayout.getTabCount(); i++) {
            mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.tabLayout.getTabAt(i)).fileEditText.setTextSize(mainActivity.fontSize);
        }
        mainActivity.lineNumbersTextView.setTextSize(mainActivity.fontSize);

        NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_set_font);
        menuItem.setTitle("Font size: " + mainActivity.fontSize);
    }

    /**
     * Clears only the name, the uri and the content, not the encodings, then shows the new-file
     * button and attaches the same click behaviour as initializeVariables.
     */
    public static void clearFilesVariables(MainActivity activity) {
        mainActivity = activity;
        mainActivity.fileName = null;
        mainActivity.fileNameUri = null;
        mainActivity.fileContentString = "";
        mainActivity.openNewButton.setVisibility(View.VISIBLE);

        mainActivity.openNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity.tabLayout.getTabCount() == 0) {
                    hideShowButtonsAndTextViews(mainActivity, true);
                }
                mainActivity.fileName = "";
                mainActivity.fileNameUri = null;
                mainActivity.fileContentString = "";
                mainActivity.fileEncoding = StandardCharsets.UTF_8;
                mainActivity.previousFileEncoding = null;
                FilesHandling.createNewFileForNewFileAction(mainActivity);
            }
        });
    }

    /**
     * Any value other than exactly "Custom File Manager" is shown as Android; exceptions leave the
     * title as it was.
     */
    public static void setDefaultFileManagerInNavigationMenu(Context context) {
        try {
            mainActivity = (MainActivity) context;
            NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_select_file_manager);
            if ("Custom File Manager".equals(mainActivity.fileManager)) {
                menuItem.setTitle("Default File Manager: Custom");
            } else {
                menuItem.setTitle("Default File Manager: Android");
            }
        } catch (Exception e) {
        }
    }

    /**
     * When show is true, the empty-state text is swapped for the editor; when false, the file
     * fields are cleared and the empty state returns. Both branches rebuild the action bar from
     * R.menu.main, which brings every item back to its state in the resource before the visibility
     * changes are made.
     */
    public static void hideShowButtonsAndTextViews(final Context context, Boolean show) {
        mainActivity = (MainActivity) context;
        if (show) {
            mainActivity.nothingToShowTextView.setVisibility(View.INVISIBLE);
            mainActivity.fileScrollView.setVisibility(View.VISIBLE);
            setEditTextSizeFontInActivityAndNavMenuAndEditTexts(context);
            mainActivity.findViewById(R.id.fab).setVisibility(View.INVISIBLE);

            mainActivity.actionBarMenu.clear();
            mainActivity.getMenuInflater().inflate(R.menu.main, mainActivity.actionBarMenu);
            // Right after inflating, isChecked gives the checked state declared in the menu
            // resource, so the starting lock comes from there. The chosen call then rebuilds the
            // menu once more.
            if (mainActivity.actionBarMenu.findItem(R.id.lock_editing).isChecked()) {
                setEditTextAndActionBarEditableOrNot(mainActivity, false);
            } else {
                setEditTextAndActionBarEditableOrNot(mainActivity, true);
            }

            NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_insert_datetime).setVisible(true);
            menu.findItem(R.id.nav_go_to_line).setVisible(true);
            menu.findItem(R.id.nav_get_text_from_url).setVisible(true);
            menu.findItem(R.id.nav_encode_in).setVisible(true);
            menu.findItem(R.id.nav_convert_encoding_to).setVisible(true);
            menu.findItem(R.id.nav_reload_in_encoding).setVisible(true);

            // Both calls read currentTab's map entry. If they fail, the encoding title stays as it
            // was and the header shows "No title".
            setEncodingInNavigationMenu(context);
            setFileTitleAndPathInNavMenu(context);
        } else {
            // Clears the file fields first, so the header set at the end of this branch cannot
            // show the closed file's name taken from those fields.
            clearFilesVariables(mainActivity);
            mainActivity.nothingToShowTextView.setVisibility(View.VISIBLE);
            mainActivity.fileScrollView.setVisibility(View.INVISIBLE);
            mainActivity.findViewById(R.id.fab).setVisibility(View.VISIBLE);

            mainActivity.actionBarMenu.clear();
            mainActivity.getMenuInflater().inflate(R.menu.main, mainActivity.actionBarMenu);
            mainActivity.actionBarMenu.findItem(R.id.undo).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.redo).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.save).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.save_as).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.close_file).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.lock_editing).setVisible(false);

            Menu menu = mainActivity.navigationView.getMenu();
            menu.findItem(R.id.nav_insert_datetime).setVisible(false);
            menu.findItem(R.id.nav_go_to_line).setVisible(false);
            menu.findItem(R.id.nav_get_text_from_url).setVisible(false);
            menu.findItem(R.id.nav_encode_in).setVisible(false);
            menu.findItem(R.id.nav_convert_encoding_to).setVisible(false);
            menu.findItem(R.id.nav_reload_in_encoding).setVisible(false);

            setFileTitleAndPathInNavMenu(context);
        }
    }

    /**
     * With a uri, the header shows the display name from the content resolver and the uri as the
     * path. Otherwise it shows the text after the last '/' of fileName: "/sdcard/a/b.txt" splits
     * into "", "sdcard", "a", "b.txt" and gives "b.txt", with the full name as the path. A null or
     * empty name, or any exception, gives "No title" and an empty path.
     */
    public static void setFileTitleAndPathInNavMenu(Context context) {
        mainActivity = (MainActivity) context;
        TextView fileNameTextView = mainActivity.findViewById(R.id.nav_header_file_name);
        TextView pathTextView = mainActivity.findViewById(R.id.nav_header_file_path);
        try {
            if ((mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName != null) && (!("".equals(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName)))) {
                if (mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileNameUri != null) {
                    fileNameTextView.setText(getFileNameFromUri(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileNameUri));
                    pathTextView.setText(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileNameUri.toString());
                } else {
                    fileNameTextView.setText((mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName.split("/")[mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName.split("/").length - 1]));
                    pathTextView.setText(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName);
                }
            } else {
                fileNameTextView.setText("No title");
                pathTextView.setText("");
            }
        } catch (Exception e) {
            fileNameTextView.setText("No title");
            pathTextView.setText("");
        }
    }

    /**
     * Uses the same exact "DARK" test as setUIVariables, so the title matches the colours applied.
     */
    public static void setThemeInNavigationMenu(Context context) {
        mainActivity = (MainActivity) context;
        try {
            NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_select_theme);
            if ("DARK".equals(mainActivity.colorTheme)) {
                menuItem.setTitle("Theme: Dark");
            } else {
                menuItem.setTitle("Theme: Light");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets horizontal scrolling on every tab's EditText to the opposite of wrapText before
     * updating the menu title. Only the menu step has its exceptions ignored.
     */
    public static void setWrapTextInNavigationMenu(Context context) {
        mainActivity = (MainActivity) context;
        for (int i = 0; i < mainActivity.tabLayout.getTabCount(); i++) {
            mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.tabLayout.getTabAt(i)).fileEditText.setHorizontallyScrolling(!mainActivity.wrapText);
        }
        try {
            NavigationView navigationView = mainActivity.findViewById(R.id.nav_view);
            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_set_wrap_text);
            if (mainActivity.wrapText) {
                menuItem.setTitle("Wrap text: True");
            } else {
                menuItem.setTitle("Wrap text: False");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Locks or unlocks all tabs by setting each key listener to null or restoring the one saved in
     * initializeVariables, then rebuilds the action bar. Unlocked shows undo and redo; locked
     * hides them. Save, save as, close and the lock item stay visible in both cases, and the lock
     * item's checkmark records the state.
     */
    public static void setEditTextAndActionBarEditableOrNot(Context context, Boolean editable) {
        mainActivity = (MainActivity) context;
        if (editable) {
            for (int i = 0; i < mainActivity.tabLayout.getTabCount(); i++) {
                mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.tabLayout.getTabAt(i)).fileEditText.setKeyListener(mainActivity.fileEditTextKeyListener);
            }
            mainActivity.actionBarMenu.clear();
            mainActivity.getMenuInflater().inflate(R.menu.main, mainActivity.actionBarMenu);
            mainActivity.actionBarMenu.findItem(R.id.undo).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.redo).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.save).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.save_as).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.close_file).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.lock_editing).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.lock_editing).setChecked(false);
        } else {
            for (int i = 0; i < mainActivity.tabLayout.getTabCount(); i++) {
                mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.tabLayout.getTabAt(i)).fileEditText.setKeyListener(null);
            }
            mainActivity.actionBarMenu.clear();
            mainActivity.getMenuInflater().inflate(R.menu.main, mainActivity.actionBarMenu);
            mainActivity.actionBarMenu.findItem(R.id.undo).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.redo).setVisible(false);
            mainActivity.actionBarMenu.findItem(R.id.save).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.save_as).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.close_file).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.lock_editing).setVisible(true);
            mainActivity.actionBarMenu.findItem(R.id.lock_editing).setChecked(true);
        }
    }

    public static void closeCurrentTab(Context context) {
        mainActivity = (MainActivity) context;
        // The map entry is removed before the tab, using the same currentTab key. When the last
        // tab goes, the screen returns to the empty state.
        mainActivity.tabLayoutToVariablesObjectMap.remove(mainActivity.currentTab);
        mainActivity.tabLayout.removeTab(mainActivity.currentTab);
        if (mainActivity.tabLayout.getTabCount() == 0) {
            hideShowButtonsAndTextViews(mainActivity, false);
            setFileTitleAndPathInNavMenu(mainActivity);
        }
    }

    /**
     * Queries the content resolver for the uri and returns the OpenableColumns.DISPLAY_NAME value
     * from the first row, using the shared mainActivity.
     */
    public static String getFileNameFromUri(Uri uri) {
        Cursor returnCursor =
                mainActivity.getContentResolver().query(uri, null, null, null, null);
        /*
         * Get the column index of the display name,
         * move to the first row in the Cursor and return the name.
         */
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return (name);
    }

    /**
     * Request code given to requestPermissions so that the activity's result callback can match
     * the answer.
     */
    private static final int REQUEST_WRITE_STORAGE = 100;
    /**
     * Asks only when the permission is not yet granted. The user's answer arrives later in the
     * activity's permission result callback, not here.
     */
    public static void requestPermissionWriteExternalStorage(Activity context) {
        if (!checkPermissionWriteExternalStorage(context)) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    public static Boolean checkPermissionWriteExternalStorage(Activity context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * In one transaction, removes any dialog already shown under the tag "dialog" and adds the new
     * one; the back stack entry lets Back undo that transaction. show commits the transaction.
     */
    public static void showFileDialogFragment(Context context) {
        mainActivity = (MainActivity) context;
        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
        Fragment prev = mainActivity.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        FileDialogFragment newFragment = FileDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
    }

    /**
     * Works like showFileDialogFragment, using the same "dialog" tag, but shows the folder dialog
     * and passes it the action string.
     */
    public static void showFolderDialogFragment(Context context, String action) {
        mainActivity = (MainActivity) context;
        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
        Fragment prev = mainActivity.getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        FolderDialogFragment newFragment = FolderDialogFragment.newInstance(action);
        newFragment.show(ft, "dialog");
    }
}
