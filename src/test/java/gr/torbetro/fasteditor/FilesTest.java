package gr.torbetro.fasteditor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;

import gr.torbetro.fasteditor.activities.MainActivity;
import gr.torbetro.fasteditor.fragments.FolderDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FilesTest extends EditorTestBase {

    /** Serves the files of the folder that the test sets, as Android's document picker would. */
    public static class DocumentsProvider extends ContentProvider {
        static File folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private DialogFragment shownDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
    }

    private void clickInDialog(int id) {
        shownDialog().getView().findViewById(id).performClick();
        idle();
    }

    private void clickListItem(int index) {
        ListView list = shownDialog().getView().findViewById(R.id.dialog_list);
        list.performItemClick(null, index, 0);
        idle();
    }

    @Test
    public void openPicksFilesInTheAppsOwnDialog() throws Exception {
        File first = write("docs/a.txt", "alpha".getBytes());
        write("docs/b.txt", "beta".getBytes());
        menu(R.id.open);
        clickListItem(0);
        clickListItem(0);
        clickInDialog(R.id.parent_dir_button);
        clickListItem(0);
        clickListItem(0);
        assertEquals("a.txt", activity.currentTab.getText());
        assertEquals("alpha", editor().getText().toString());
        assertEquals("a.txt", header());
        assertEquals(first.getPath(), tab().fileName);

        menu(R.id.open);
        clickListItem(0);
        clickListItem(0);
        clickListItem(1);
        assertEquals(2, activity.tabLayout.getTabCount());
        assertEquals("b.txt", activity.currentTab.getText());
        assertEquals("beta", editor().getText().toString());

        menu(R.id.open);
        clickListItem(0);
        clickListItem(0);
        first.delete();
        clickListItem(0);
        assertEquals(2, activity.tabLayout.getTabCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't open file:"));
    }

    @Test
    public void openWithAndroidsPickerReadsAndSavesThroughTheContentUri() throws Exception {
        DocumentsProvider.folder = storage();
        File picked = write("picked.txt", "from the picker".getBytes());
        Robolectric.setupContentProvider(DocumentsProvider.class, "gr.torbetro.fasteditor.test");
        choose(R.id.nav_select_file_manager, 1);
        menu(R.id.open);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        assertEquals(1, request.requestCode);

        Uri uri = Uri.parse("content://gr.torbetro.fasteditor.test/picked.txt");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals("picked.txt", activity.currentTab.getText());
        assertEquals("from the picker", editor().getText().toString());

        editor().setText("changed");
        menu(R.id.save);
        assertEquals("changed", read(picked));
        assertEquals("File successfully saved...", ShadowToast.getTextOfLatestToast());

        DocumentsProvider.folder = new File(storage(), "gone");
        menu(R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't save file:"));
    }

    @Test
    public void saveWritesTheEditedTextInTheTabsEncoding() throws Exception {
        File file = openFile("note.txt", "old".getBytes(StandardCharsets.UTF_8));
        editor().setText("νέο é");
        menu(R.id.save);
        assertEquals("νέο é", read(file));
        assertEquals("νέο é", tab().fileContentString);
    }

    @Test
    public void saveAsRefusesBadNamesThenMakesTheNewFileTheTabsFile() throws Exception {
        write("exists.txt", "keep".getBytes());
        newFile("typed text");
        menu(R.id.save);
        clickListItem(0);
        clickInDialog(R.id.fab_folder_dialog);
        answer("a/b");
        assertEquals("File name cannot contain \"/\"", ShadowToast.getTextOfLatestToast());
        answer("");
        assertEquals("Please give a valid file name...", ShadowToast.getTextOfLatestToast());
        answer("exists.txt");
        assertEquals("File already exists...Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("keep", read(new File(storage(), "exists.txt")));
        answer("new.txt");
        assertEquals("typed text", read(new File(storage(), "new.txt")));
        assertEquals("new.txt", activity.currentTab.getText());
        assertEquals("new.txt", header());
    }

    @Test
    public void saveAsDialogKeepsItsActionWhenTheActivityIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        newFile("typed text");
        menu(R.id.save);
        activity = controller.recreate().get();
        idle();
        assertEquals("createNewFileForSaveAsAction", ((FolderDialogFragment) shownDialog()).action);
    }

    @Test
    public void closingAnEditedNewFileAsksThenSavesItThroughTheFolderDialog() throws Exception {
        newFile("unsaved");
        menu(R.id.close_file);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        clickListItem(0);
        clickInDialog(R.id.fab_folder_dialog);
        answer("closed.txt");
        assertEquals("unsaved", read(new File(storage(), "closed.txt")));
        assertEquals(0, activity.tabLayout.getTabCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nothingToShowTextView).getVisibility());
        assertTrue(activity.actionBarMenu.findItem(R.id.open).isVisible());
    }
}
