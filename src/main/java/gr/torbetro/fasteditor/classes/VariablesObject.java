/*
 * Holds one editor tab's state, namely its EditText, content, name or uri, charsets and undo
 * helper, stored per tab by Utils.createVariablesObject.
 */
package gr.torbetro.fasteditor.classes;

import android.net.Uri;
import android.widget.EditText;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class VariablesObject {
    public EditText fileEditText;
    public String fileContentString;
    public String fileName = "";
    public Uri fileNameUri = null;
    public Charset fileEncoding = StandardCharsets.UTF_8;
    public Charset previousFileEncoding = null;
    public TextViewUndoRedo textViewUndoRedo;
}
