/*
 * Keeps two parallel structures, the tag list and a boolean array of ticks with one entry per tag.
 * A press opens a multi-choice dialog over both, and any dismissal redraws the spinner and reports
 * the array to the listener. setItems replaces both structures, and addTag grows them together.
 * The array must have at least as many entries as the list, because every loop here indexes it up
 * to the list's size.
 */
package couk.cleverthinking.cn6.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner for the note's tags: a press opens a multi-choice list of all tags, and the spinner
 * shows the ticked ones as one comma-joined string.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items = new ArrayList<>();
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The dialog was given this same array, so each tick is recorded at once, before OK is
        // pressed.
        selected[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog lists the tags in list order, so the dialog's which index matches the index
        // in both items and selected.
        builder.setMultiChoiceItems(items.toArray(new String[items.size()]), selected, this);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dismiss listener runs whether the dialog closes by OK, by back or by a tap outside,
        // so the spinner text and the listener are updated in every case. The listener gets the
        // live array, not a copy.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showSelected();
                if (listener != null) {
                    listener.onItemsSelected(selected);
                }
            }
        });
        builder.show();
        // Returning true without calling super means the spinner's own dropdown never opens.
        return true;
    }

    public void setItems(List<String> items, boolean[] selected, MultiSpinnerListener listener) {
        // Both the list and the array are copied, so later changes on either side do not leak
        // across.
        this.items = new ArrayList<>(items);
        this.selected = selected.clone();
        this.listener = listener;
        showSelected();
    }

    /**
     * Adds a typed tag ticked; a tag already in the list is just ticked.
     */
    public void addTag(String tag) {
        // With items [a, b] and ticks [true, false], addTag(" c ") finds no "c". It grows the
        // ticks to [true, false, false], ticks index 2 and shows "a,c". addTag("b") only ticks
        // index 1. The match uses equals, so case counts.
        tag = tag.trim();
        int i = items.indexOf(tag);
        if (i < 0) {
            items.add(tag);
            boolean[] grown = new boolean[items.size()];
            System.arraycopy(selected, 0, grown, 0, selected.length);
            selected = grown;
            i = items.size() - 1;
        }
        selected[i] = true;
        showSelected();
    }

    /**
     * The ticked tags joined by commas, "" when none is ticked.
     */
    public String getSetValuesString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(items.get(i));
            }
        }
        return sb.toString();
    }

    private void showSelected() {
        // The adapter holds one entry, the joined string, so the spinner's single row always shows
        // the current ticks. With none ticked, that row is empty.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{getSetValuesString()});
        setAdapter(adapter);
    }
}
