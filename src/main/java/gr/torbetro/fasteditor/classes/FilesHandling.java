/*
 * Moves text between storage and the editor tabs of MainActivity: it opens a file by path or
 * content Uri into a new tab, writes the current tab's text back in that tab's charset, and
 * creates empty tabs. Each public entry point first stores its Context, cast to MainActivity, in
 * the static mainActivity field, which the tab listener reads later when it runs, so the Context
 * passed must be that activity. Per-tab state lives in tabLayoutToVariablesObjectMap, keyed by
 * TabLayout.Tab, and currentTab chooses which entry saving works on. A save with neither a Uri nor
 * a path turns into the folder dialog used for save-as.
 */
package gr.torbetro.fasteditor.classes;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.widget.Toast;

import gr.torbetro.fasteditor.activities.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

public class FilesHandling {

    /**
     * Last activity handed to any method here; every entry point overwrites it, and callbacks
     * created below read whatever it holds when they run.
     */
    public static MainActivity mainActivity;

    /**
     * The tab's Uri wins over its path, and a path only counts when it is non-empty; with neither,
     * the save-as dialog opens. Any exception in a write branch ends as a toast, and the nav menu
     * title and path are refreshed only after a successful write.
     */
    public static void saveFile(Context context) {

        mainActivity = (MainActivity) context;

        if (mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileNameUri != null) {

            try {
                // The editor text is copied into fileContentString before writing, so after a
                // successful save the stored copy matches the bytes on disk.
                mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileContentString = mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileEditText.getText().toString();
                // "wt" truncates; "w" alone may leave the old tail of a longer file behind.
                // Resources close in reverse order, the writer before the descriptor, so that its
                // buffered bytes reach the file.
                try (ParcelFileDescriptor pfd = mainActivity.getContentResolver().openFileDescriptor(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileNameUri, "wt");
                     OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(pfd.getFileDescriptor()), mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileEncoding)) {
                    writer.write(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileContentString);
                }

                Toast.makeText(mainActivity.getApplicationContext(), "File successfully saved...", Toast.LENGTH_SHORT).show();
                Utils.setFileTitleAndPathInNavMenu(context);
            } catch (Exception e) {
                Toast.makeText(mainActivity.getApplicationContext(), "Can't save file:" + mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileNameUri + "->" + e.toString(), Toast.LENGTH_SHORT).show();
            }

        } else if (mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName != null && !("".equals(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName))) {
            try {
                mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileContentString = mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileEditText.getText().toString();
                // FileOutputStream on a path opens without append, so an existing file is
                // truncated and fully replaced.
                try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName), mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileEncoding)) {
                    writer.write(mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileContentString);
                }
                Toast.makeText(mainActivity.getApplicationContext(), "File successfully saved...", Toast.LENGTH_SHORT).show();
                Utils.setFileTitleAndPathInNavMenu(context);
            } catch (Exception e) {
                Toast.makeText(mainActivity.getApplicationContext(), "Can't save file:" + mainActivity.tabLayoutToVariablesObjectMap.get(mainActivity.currentTab).fileName + "->" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            createNewFileForSaveAsAction(context);
        }
    }

    /**
     * Reads from the activity-level fileName, fileNameUri and fileEncoding, not from any tab, and
     * opens the result in a new tab. When there are no tabs yet, Utils.hideShowButtonsAndTextViews
     * runs before the file is read.
     */
    public static void editFile(Context context) {
        mainActivity = (MainActivity) context;
        if (mainActivity.tabLayout.getTabCount() == 0) {
            Utils.hideShowButtonsAndTextViews(context, true);
        }

        String fileContentStringLocal = "";
        String tabTitleLocal = "No Title";
        if (!(mainActivity.fileName == null) && !("".equals(mainActivity.fileName))) {
            // The tab title is the text after the last slash, e.g. "/sdcard/notes/a.txt" gives
            // "a.txt"; a name with no slash is used whole.
            tabTitleLocal = mainActivity.fileName.split("/")[mainActivity.fileName.split("/").length - 1];
        }
        try {
            // With no Uri the path is read directly. A Uri is only read when fileName is also
            // non-empty; otherwise the new tab opens with empty text.
            if (mainActivity.fileNameUri == null) {
                fileContentStringLocal = readFile(mainActivity.fileName, mainActivity.fileEncoding);
            } else if (!(mainActivity.fileName == null) && !("".equals(mainActivity.fileName))) {
                InputStream inputStream = mainActivity.getContentResolver().openInputStream(mainActivity.fileNameUri);
                // The stream overload catches its own errors and returns an empty string, so a
                // failed read here opens an empty tab instead of reaching the toast below, and the
                // close that follows still runs.
                fileContentStringLocal = readFile(inputStream, mainActivity.fileEncoding);
                inputStream.close();
            }
            createNewTabInTabLayout(mainActivity,tabTitleLocal,fileContentStringLocal);
            Utils.setFileTitleAndPathInNavMenu(context);
            Utils.setEncodingInNavigationMenu(context);
        } catch (IOException e) {
            Log.i(Utils.TAG, e.toString());
            Toast.makeText(mainActivity.getApplicationContext(), "Can't open file:" + mainActivity.fileName + "->" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public static void createNewFileForSaveAsAction(Context context) {
        mainActivity = (MainActivity) context;
        Utils.showFolderDialogFragment(mainActivity,"createNewFileForSaveAsAction");
    }

    public static void createNewFileForCloseNotSavedNewFileAction(Context context) {
        mainActivity = (MainActivity) context;
        Utils.showFolderDialogFragment(mainActivity,"createNewFileForCloseNotSavedNewFileAction");
    }

    /**
     * Order matters: createVariablesObject must add the tab's map entry before any lookup below,
     * and the EditText is filled before the undo tracker is built, so the tracker is attached only
     * once the loaded text is in place.
     */
    public static void createNewTabInTabLayout(Context context, String tabTitle, String fileContentStringLocal) {
        mainActivity = (MainActivity) context;
        final TabLayout.Tab tab = mainActivity.tabLayout.newTab().setText(tabTitle);
        Utils.createVariablesObject(mainActivity, tab);
        mainActivity.tabLayout.addTab(tab, mainActivity.tabLayout.getTabCount());
        mainActivity.currentTab = tab;
        mainActivity.tabLayoutToVariablesObjectMap.get(tab).fileEditText.setText(fileContentStringLocal);
        mainActivity.tabLayoutToVariablesObjectMap.get(tab).fileContentString = fileContentStringLocal;
        mainActivity.tabLayoutToVariablesObjectMap.get(tab).textViewUndoRedo = new TextViewUndoRedo(mainActivity.tabLayoutToVariablesObjectMap.get(tab).fileEditText);

        // post runs the line-number update later on the UI thread, after this method, including
        // the addTab and select calls, has returned.
        mainActivity.tabLayoutToVariablesObjectMap.get(tab).fileEditText.post(new Runnable() {
            @Override
            public void run() {
                Utils.setLineNumbersTextView(mainActivity);
            }
        });
        // This method runs once per new tab, so clearing first leaves a single selection listener
        // instead of one per tab.
        mainActivity.tabLayout.clearOnTabSelectedListeners();
        mainActivity.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    mainActivity.textRelativeLayout.removeAllViews();
                } catch (Exception e) {
                    Log.i("bbs-current", e.getMessage());
                }
                try {
                    mainActivity.textRelativeLayout.addView(mainActivity.lineNumbersTextView, 0);
                    mainActivity.textRelativeLayout.addView(mainActivity.tabLayoutToVariablesObjectMap.get(tab).fileEditText, 1, mainActivity.textRelativeLayoutParams);
                } catch (Exception e) {
                    Log.i("bbs-current", e.getMessage());
                }

                mainActivity.currentTab = tab;
                Utils.setFileTitleAndPathInNavMenu(mainActivity);
                Utils.setEncodingInNavigationMenu(mainActivity);

                mainActivity.tabLayoutToVariablesObjectMap.get(tab).fileEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setLineNumbersTextView(mainActivity);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Selection comes last, once the listener above is in place.
        tab.select();
    }

    /**
     * Opens an empty tab titled "No title", then refreshes the nav menu's title, path and encoding
     * for it.
     */
    public static void createNewFileForNewFileAction(Context context) {
        mainActivity = (MainActivity) context;
        createNewTabInTabLayout(mainActivity,"No title","");
        Utils.setFileTitleAndPathInNavMenu(context);
        Utils.setEncodingInNavigationMenu(context);
    }

    /**
     * Reads the whole file into a buffer the size of the file and decodes it with the given
     * charset. A file that can't be read throws, so that no empty tab stands in for it.
     */
    public static String readFile(String fileName, Charset charset) throws IOException {
        File file = new File(fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] contentByte = new byte[(int) file.length()];
            fileInputStream.read(contentByte);
            return new String(contentByte, charset);
        }
    }

    /**
     * Rebuilds the text line by line and joins the lines with Utils.lineSeparator, so every line
     * ending (\n, \r\n or \r) becomes that one separator and a final line break is dropped:
     * "a\r\nb\n" gives "a", the separator, then "b". Any exception returns an empty string, and
     * the stream is left for the caller to close.
     */
    public static String readFile(InputStream inputStream, Charset charset) {
        String fileContentString = "";
        String line;
        // The separator goes only between lines, never before the first one.
        Boolean firstLoop = true;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if(firstLoop) {
                    stringBuilder.append(line);
                    firstLoop = false;
                } else {
                    stringBuilder.append(Utils.lineSeparator);
                    stringBuilder.append(line);
                }
            }
            byte[] contentByte = stringBuilder.toString().getBytes();
            fileContentString = new String(contentByte);
        } catch (Exception e) {
        }
        return fileContentString;
    }

    /**
     * When the setting is "Android File Manager", the system document picker opens for any MIME
     * type with request code 1, and its result comes back through the activity's onActivityResult;
     * any other value shows the app's own file dialog. A null fileManager throws inside the try
     * and ends as the toast below.
     */
    public static void openFileActivity(Context context) {
        mainActivity = (MainActivity) context;
        try {
            if (mainActivity.fileManager.equals("Android File Manager")) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("*/*");

                mainActivity.startActivityForResult(intent, 1);
            } else {
                Utils.showFileDialogFragment(mainActivity);
            }
        } catch (Exception e) {
            Toast.makeText(mainActivity.getApplicationContext(), "Can't open file manager->" + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
