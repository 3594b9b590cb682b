package gr.torbetro.fasteditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gr.torbetro.fasteditor.activities.MainActivity;
import gr.torbetro.fasteditor.classes.VariablesObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does and drives it the way a user does: the toolbar's
 * actions, the drawer's items and the dialogs they open.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {

    protected MainActivity activity;

    @Before
    public void startApp() {
        activity = start();
    }

    protected static MainActivity start() {
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return started;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void menu(int id) {
        activity.actionBarMenu.performIdentifierAction(id, 0);
        idle();
    }

    protected void nav(int id) {
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    protected String navTitle(int id) {
        return activity.navigationView.getMenu().findItem(id).getTitle().toString();
    }

    /** Picks the list item at index in the dialog that the drawer item opens. */
    protected void choose(int navId, int index) {
        nav(navId);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Types the text into the latest dialog's input and presses its positive button. */
    protected void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        EditText input = (EditText) (view instanceof EditText ? view : ((ViewGroup) view).getChildAt(0));
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected EditText newFile(String text) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        editor().setText(text);
        idle();
        return editor();
    }

    protected File write(String name, byte[] content) throws IOException {
        File file = new File(storage(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** Writes the file and opens it as the app's file dialog does when it is picked. */
    protected File openFile(String name, byte[] content) throws IOException {
        File file = write(name, content);
        activity.fileDialogFragmentResponse(file.getPath());
        idle();
        return file;
    }

    protected VariablesObject tab() {
        return activity.tabLayoutToVariablesObjectMap.get(activity.currentTab);
    }

    protected EditText editor() {
        return tab().fileEditText;
    }

    protected String header() {
        return ((TextView) activity.findViewById(R.id.nav_header_file_name)).getText().toString();
    }

    protected File storage() {
        return ContextCompat.getExternalFilesDirs(activity, null)[0];
    }
}
