/*
 * Formats the digits typed into one EditText as xxx-xxx-xxx as the user types. onTextChanged
 * rebuilds the dashes whenever the text no longer fits the pattern for its length and writes the
 * result back. afterTextChanged strips a trailing dash. Each change ends with a call to the
 * subclass's onFullNumberChanged.
 */
package com.galratra.android.e;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class PhoneNumberWatcher implements TextWatcher {

    String partialPattern = "\\d{3}-\\d{3}-\\d{0,3}"; //3-3-0..3
    String fullPattern = "\\d{3}-\\d{3}-\\d{3}"; //3-3-3
    String midPattern = "\\d{3}-\\d{0,3}"; //3-0..3
    String prefixPattern = "\\d{3}"; //3
    /**
     * Latest text, rebuilt with dashes when needed; it is checked against fullPattern at the end
     * of onTextChanged.
     */
    String text;
    EditText editText;

    /**
     * Reformatted text is written back into this EditText, so it should be the one this watcher is
     * attached to.
     */
    public PhoneNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // drop a trailing separator
        if (editable.toString().endsWith("-")) {
            // Deleting back to "123-" leaves "123"; this delete triggers the watcher again.
            editable.delete(editable.length() - 1, editable.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //phone num format : xxx-xxx-xxx
        text = s.toString();
        // Example: typing a fourth digit gives "1234", which misses midPattern, so it becomes
        // "123-4"; "123-4567" misses partialPattern and becomes "123-456-7".
        if (s.length() > 3 && !matchesCurrentFormat(s.toString())) {
            text = s.toString().replace("-", "");
            text = text.subSequence(0,3)+"-"+text.subSequence(3,text.length());
            // The length tested here is that of the original s, dashes included.
            if (s.length() > 7) {
                text = text.subSequence(0,7)+"-"+text.subSequence(7,text.length());
            }
            // setText fires onTextChanged again, so it is only called when the rebuilt text
            // differs, and the cursor goes to the end.
            if (!text.equals(s.toString())) {
                editText.setText(text);
                editText.setSelection(editText.getText().length());
            }
        }

        // True only for nine digits in 3-3-3 groups, such as "123-456-789"; it is reported on
        // every change.
        onFullNumberChanged(text.matches(fullPattern));
    }


    /**
     * Picks the pattern by length: partialPattern above 7 characters, midPattern for 4 to 7,
     * prefixPattern otherwise.
     */
    boolean matchesCurrentFormat(String input) {
        if (input.length() > 7) {
            return input.matches(partialPattern);
        } else if (input.length() > 3) {
            return input.matches(midPattern);
        } else {
            return input.matches(prefixPattern);
        }
    }

    public abstract void onFullNumberChanged(boolean matches);
}
