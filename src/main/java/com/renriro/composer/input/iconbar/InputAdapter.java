/*
 * Feeds the icon bar from a list of Input objects and tracks which one is selected. EmptyInput
 * entries and disabled identifiers get a non-clickable EmptyViewHolder; every other entry gets an
 * IconViewHolder. selectInput() notifies the fragments of the old and new inputs, stores the new
 * selection, redraws all rows, and then reports to the InputSelectionListener. clearSelection()
 * only drops the stored selection and redraws.
 */
package com.renriro.composer.input.iconbar;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.renriro.composer.R;
import com.renriro.composer.input.Input;
import com.renriro.composer.input.InputFragment;
import com.renriro.composer.input.empty.EmptyInput;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class InputAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final InputSelectionListener selectionListener;
    private final ItemClickListener itemClickListener;
    private final LayoutInflater inflater;
    private final FragmentManager fragmentManager;
    /**
     * Items whose unique identifier is in this set render with the empty placeholder layout
     * instead of an icon.
     */
    private final HashSet<String> disabledIdentifiers = new HashSet<>();
    private Input selectedInput;
    private List<Input> inputs = new ArrayList<>();

    public InputAdapter(LayoutInflater inflater, List<Input> inputs, InputSelectionListener selectionListener, ItemClickListener itemClickListener, FragmentManager fragmentManager) {
        this.inputs = inputs;
        this.selectionListener = selectionListener;
        this.inflater = inflater;
        this.itemClickListener = itemClickListener;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getItemViewType(int position) {
        Input input = inputs.get(position);
        // View type 2 means a placeholder and 1 means an icon; onCreateViewHolder maps the same
        // two values back to layouts.
        if (input instanceof EmptyInput || disabledIdentifiers.contains(input.getUniqueIdentifier())) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new EmptyViewHolder(inflater.inflate(R.layout.intercom_composer_empty_view_layout, parent, false));
        } else {
            return new IconViewHolder(inflater.inflate(R.layout.intercom_composer_input_icon_view_layout, parent, false), itemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Input input = inputs.get(position);
        // Placeholders have nothing to bind. An icon is marked selected when its identifier equals
        // the selected input's, so a different object with the same identifier also shows as
        // selected.
        if (holder instanceof IconViewHolder) {
            ((IconViewHolder) holder).bind(input, selectedInput != null && input.getUniqueIdentifier().equals(selectedInput.getUniqueIdentifier()));
        }
    }

    @Override
    public int getItemCount() {
        return inputs.size();
    }

    public Input getSelectedInput() {
        return selectedInput;
    }

    public boolean selectInput(Input input, boolean continueSelection, boolean needsKeyboardHiding) {
        boolean isSelected = false;
        // indexOf uses equals and returns -1, which is the value of NO_POSITION, for an input not
        // in the list. Such a call changes nothing and returns false.
        if (inputs.indexOf(input) != RecyclerView.NO_POSITION) {
            // Fragments are updated before selectedInput changes, because updateFragments compares
            // against the previous selection.
            updateFragments(input);
            // Reselecting the current input only calls onInputReselected on its fragment and
            // returns false, with no redraw or listener call.
            if (input != selectedInput) {
                selectedInput = input;
                notifyDataSetChanged();
                isSelected = true;
                selectionListener.onInputSelected(input, inputs.indexOf(input), continueSelection, needsKeyboardHiding);
            }
        }
        return isSelected;
    }

    private void updateFragments(Input input) {
        if (input == selectedInput) {
            InputFragment fragment = input.findFragment(fragmentManager);
            if (fragment != null) {
                fragment.onInputReselected();
            }
        } else {
            // With no prior selection, only the new input's fragment is told.
            if (selectedInput != null) {
                InputFragment fragment = selectedInput.findFragment(fragmentManager);
                if (fragment != null) {
                    fragment.onInputDeselected();
                }
            }
            InputFragment fragment = input.findFragment(fragmentManager);
            if (fragment != null) {
                fragment.onInputSelected();
            }
        }
    }

    public void clearSelection() {
        selectedInput = null;
        notifyDataSetChanged();
    }
}
