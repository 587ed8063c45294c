/*
 * Adapts a raw list of FriendItem rows to the friend_item layout, choosing icon and text by row
 * type. The constructor stores the caller's list itself, so later changes to it show after
 * notifyDataSetChanged.
 */
package netfile.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneTra.R;

import java.util.ArrayList;

/**
 * Rows of the friend tab: groups show their name, friends their id (the key the tab sorts and
 * opens them by). Every element of items must be a FriendItem.
 */
public class FriendListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;

    public FriendListAdapter(Context c, ArrayList items) {
        this.context = c;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when the list has no recycled row to reuse.
            convertView = View.inflate(context, R.layout.friend_item, null);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.idFriendIcon);
        TextView nameView = (TextView) convertView.findViewById(R.id.idFriendName);
        FriendItem item = (FriendItem) items.get(position);
        // Both icon and text are set on every call, so a recycled row of the other kind is fully
        // overwritten.
        if (item.getType() == FriendType.TYPE_GROUP) {
            iconView.setImageResource(R.drawable.folder_close);
            nameView.setText(item.getName());
        } else {
            iconView.setImageResource(R.drawable.folder_close_blue);
            nameView.setText(item.getFriendId());
        }
        return convertView;
    }
}
