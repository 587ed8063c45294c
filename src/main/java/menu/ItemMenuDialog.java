/*
 * A popup driven by a bitmask: the owner sets a listener and a kind, then shows it. onCreate
 * inflates the layout, and bindEntry wires each button. A button is visible only when its bit is
 * in menuKind, and its tap goes through one switch on that bit. The listener is read at tap time,
 * so it may be set or replaced after the menu is shown.
 */
package menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belneTra.R;

/**
 * The "more" menu of the My Folder tab. The kind given by setMenuKind is a set of MENU_* bits, and
 * only the entries whose bit is set are shown; 0 shows none. A tap on an entry closes the menu and
 * calls the matching listener method. Closing the menu any other way calls nothing.
 */
public class ItemMenuDialog extends Dialog {
    /**
     * Each entry is one distinct bit, so kinds combine with |. For example, MENU_RENAME |
     * MENU_DELETE is 6 and shows just those two buttons.
     */
    public static final int MENU_NEW_FOLDER = 1;
    public static final int MENU_RENAME = 2;
    public static final int MENU_DELETE = 4;
    public static final int MENU_MOVE = 8;
    public static final int MENU_PASTE = 16;
    public static final int MENU_RESTORE = 32;
    public static final int MENU_EMPTY_TRASH = 64;
    public static final int MENU_CANCEL = 128;

    /**
     * May stay null; a tap then only closes the menu.
     */
    ItemMenuListener listener = null;
    /**
     * Bitmask of MENU_* values. Bits above 128 match no entry.
     */
    int menuKind = 0;

    public interface ItemMenuListener {
        void onNewFolder();

        void onRename();

        void onDelete();

        void onMove();

        void onPaste();

        void onRestore();

        void onEmptyTrash();

        void onCancelAction();
    }

    public ItemMenuDialog(Context context) {
        super(context);
    }

    public void setListener(ItemMenuListener l) {
        listener = l;
    }

    /**
     * Read in onCreate, so it must be set before the first show.
     */
    public void setMenuKind(int kind) {
        menuKind = kind;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.item_menu_layout);
        bindEntry(R.id.idMenuNewFolder, MENU_NEW_FOLDER);
        bindEntry(R.id.idMenuRename, MENU_RENAME);
        bindEntry(R.id.idMenuDelete, MENU_DELETE);
        bindEntry(R.id.idMenuMove, MENU_MOVE);
        bindEntry(R.id.idMenuPaste, MENU_PASTE);
        bindEntry(R.id.idMenuRestore, MENU_RESTORE);
        bindEntry(R.id.idMenuEmptyTrash, MENU_EMPTY_TRASH);
        bindEntry(R.id.idMenuCancel, MENU_CANCEL);
    }

    void bindEntry(int viewId, final int entry) {
        // Each id must name a Button in item_menu_layout, or the cast fails.
        Button button = (Button) findViewById(viewId);
        // GONE rather than INVISIBLE, so hidden entries take no room. With kind 6, 6 & 2 is 2
        // (shown) and 6 & 1 is 0 (gone).
        button.setVisibility((menuKind & entry) != 0 ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The menu closes before the listener runs, so a tap closes it even when no
                // listener is set.
                dismiss();
                if (listener == null) return;
                // entry is the bit passed to bindEntry, so each case here must match one bindEntry
                // call in onCreate.
                switch (entry) {
                    case MENU_NEW_FOLDER:
                        listener.onNewFolder();
                        break;
                    case MENU_RENAME:
                        listener.onRename();
                        break;
                    case MENU_DELETE:
                        listener.onDelete();
                        break;
                    case MENU_MOVE:
                        listener.onMove();
                        break;
                    case MENU_PASTE:
                        listener.onPaste();
                        break;
                    case MENU_RESTORE:
                        listener.onRestore();
                        break;
                    case MENU_EMPTY_TRASH:
                        listener.onEmptyTrash();
                        break;
                    case MENU_CANCEL:
                        listener.onCancelAction();
                        break;
                }
            }
        });
    }
}
