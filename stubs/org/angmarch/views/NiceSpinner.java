// Stand-in for org.angmarch.views.NiceSpinner, written for this project: a TextView that shows the
// selected item of its adapter (item 0 at first). A tap lists the adapter's items in a dialog;
// picking one shows it and makes it the selected index.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

public class NiceSpinner extends TextView {

    private ListAdapter adapter;
    private int selectedIndex;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showItems();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        select(0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int index) {
        selectedIndex = index;
        setText(adapter != null && index < adapter.getCount() ? String.valueOf(adapter.getItem(index)) : "");
    }

    private void showItems() {
        if (adapter == null || adapter.isEmpty()) {
            return;
        }
        // In this stub the items show in an AlertDialog, while NiceSpinner opens a ListPopupWindow
        // below itself, and no item-selected listener is called here.
        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(which);
                    }
                })
                .show();
    }
}
