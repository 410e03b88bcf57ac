/*
 * Declares the three callbacks each input panel must implement for the select, reselect and
 * deselect events of its icon.
 */
package com.renriro.composer.input;

import android.support.v4.app.Fragment;

/**
 * Panel of one composer input; the icon bar tells it when its input is selected, selected again or
 * deselected.
 */
public abstract class InputFragment extends Fragment {

    public abstract void onInputSelected();

    public abstract void onInputReselected();

    public abstract void onInputDeselected();
}
