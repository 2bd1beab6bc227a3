/*
 * Shows a single-choice list of strings in a titleless dialog, with the entry equal to current
 * checked and scrolled to. Confirm reads the checked index, closes the dialog and hands the
 * listener both the value and its index; cancel only closes it.
 */
package com.bradavan.liante.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bradavan.liante.R;

import java.util.ArrayList;

/**
 * Picks one value of a list, starting at the current one.
 */
public class InfoDialog extends Dialog {

    private OnConfirmListener listener;

    public InfoDialog(Context context, ArrayList<String> values, String current) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        ListView list = findViewById(R.id.lv_values);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, values));
        // When current is null or not in the list, indexOf gives -1 and nothing starts checked.
        int at = values.indexOf(current);
        if (at >= 0) {
            list.setItemChecked(at, true);
            list.setSelection(at);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // With nothing checked the position is INVALID_POSITION, and the dialog closes without
            // calling the listener.
            int position = list.getCheckedItemPosition();
            dismiss();
            if (listener != null && position != ListView.INVALID_POSITION) {
                listener.onConfimListener(values.get(position), position);
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfimListener(String s, int position);
    }
}
