package gr.torbetro.fasteditor.classes;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo for one tab's editor. Every change to its text after construction is recorded as
 * the text it replaced and the text it inserted.
 */
public class TextViewUndoRedo {

    private final TextView textView;
    private final List<Edit> history = new ArrayList<>();
    // Edits before this position can be undone, the ones from it on can be redone.
    private int position = 0;
    private boolean isUndoOrRedo = false;
    private String beforeChange;

    public TextViewUndoRedo(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeChange = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isUndoOrRedo) {
                    return;
                }
                // A new edit drops the edits that were undone.
                history.subList(position, history.size()).clear();
                history.add(new Edit(start, beforeChange, s.subSequence(start, start + count).toString()));
                position++;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void undo() {
        if (position > 0) {
            Edit edit = history.get(--position);
            replace(edit.start, edit.after, edit.before);
        }
    }

    public void redo() {
        if (position < history.size()) {
            Edit edit = history.get(position++);
            replace(edit.start, edit.before, edit.after);
        }
    }

    private void replace(int start, String removed, String inserted) {
        Editable text = textView.getEditableText();
        isUndoOrRedo = true;
        text.replace(start, start + removed.length(), inserted);
        isUndoOrRedo = false;
        Selection.setSelection(text, start + inserted.length());
    }

    private static class Edit {
        final int start;
        final String before;
        final String after;

        Edit(int start, String before, String after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }
}
