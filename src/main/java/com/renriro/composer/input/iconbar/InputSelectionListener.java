package com.renriro.composer.input.iconbar;

import com.renriro.composer.input.Input;

/**
 * Receives the input's position in the adapter list along with both flags passed unchanged to
 * selectInput.
 */
public interface InputSelectionListener {
    void onInputSelected(Input input, int position, boolean continueSelection, boolean needsKeyboardHiding);
}
