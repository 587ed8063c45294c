/*
 * A title-less popup built from list_entry_popup. Each of its three text entries closes the popup
 * and then calls one listener method. Call setMode and setListener before the first show: mode is
 * read in onCreate, and the click handlers call the listener directly.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belneTra.R;

/**
 * The download list's "more" menu: delete selected (only in selection mode), clear completed,
 * clear stopped. A choice closes the menu and goes to the listener.
 */
public class ListEntry extends Dialog {

    public interface OnMenuListener {
        void onMenuDeleteSelected();

        void onMenuClearCompleted();

        void onMenuClearStopped();
    }

    private OnMenuListener listener = null;
    /**
     * 1 is selection mode. Any other value, including the default 0, leaves delete-selected
     * disabled.
     */
    private int mode = 0;

    public ListEntry(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OnMenuListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window lets only the layout's own background show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.list_entry_popup);
        TextView deleteSelected = (TextView) findViewById(R.id.idMenuDeleteSelected);
        TextView clearCompleted = (TextView) findViewById(R.id.idMenuClearCompleted);
        TextView clearStopped = (TextView) findViewById(R.id.idMenuClearStopped);
        // A disabled view receives no clicks, so the listener below fires only in mode 1.
        deleteSelected.setEnabled(mode == 1);
        deleteSelected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onMenuDeleteSelected();
            }
        });
        clearCompleted.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onMenuClearCompleted();
            }
        });
        clearStopped.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                listener.onMenuClearStopped();
            }
        });
    }
}
