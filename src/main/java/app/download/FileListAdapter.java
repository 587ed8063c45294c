/*
 * Binds a list of FileEntry objects to rows of the searchitem layout. getView reuses a recycled
 * row through the ViewHolder stored in its tag, then sets the icon, name and size text by entry
 * type. Files show their size, storage roots show free and total space, folders show their child
 * count, and other types hide the icon.
 */
package app.download;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StorageUtils;
import com.belneTra.R;
import com.belneTra.util.CustomTextView2;

import java.util.List;

public  class FileListAdapter extends BaseAdapter {
    /**
     * Caches the three child views of one row, so findViewById runs only when a row is inflated.
     * The ids must match the searchitem layout.
     */
    class ViewHolder{

        ImageView icon = null;
        CustomTextView2 name = null;
        TextView size = null;

        public ViewHolder(View v){
            icon = (ImageView) v.findViewById(R.id.idBroicon);
            //레이아웃이 변경할때 주의 필요
            name = (CustomTextView2) v.findViewById(R.id.idBroFilename);
            //레이아우이 변경할때 주의 필요
            size = (TextView) v.findViewById(R.id.idBroFilesize);


        }

    }

    private Context context = null;
    /**
     * Raw list; getView casts each element to FileEntry, so it must hold only FileEntry objects.
     */
    private List items = null;

    public FileListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;

        // A new row is inflated and its holder attached as the tag only when no recycled view is
        // given. Otherwise the recycled row's holder is reused.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.searchitem, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }


        // Ellipsizing is turned on only for plain files.
        holder.name.setEllipsizeEnabled(  ((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE);
         holder.name.setText(((FileEntry) items.get(i)).getDisplayName());
        holder.icon.setVisibility(View.VISIBLE);

        //파일일때 처리
        if( ((FileEntry) items.get(i)).getType() == FileType.TYPE_FILE){
            holder.icon.setImageResource(R.drawable.img_data);
            holder.size.setText(StorageUtils.formatSizeCompact( ((FileEntry) items.get(i)).getSize() ));
            holder.size.setTextColor(Color.parseColor("#0073AA"));
            holder.name.setTextColor(Color.parseColor("#455A64"));
        }else if(((FileEntry) items.get(i)).getType() == FileType.TYPE_STORAGE){
            // A root matching the primary path shows "(free) total" in GB from the primary storage
            // figures. A root matching the first external path shows the same from that storage.
            if(((FileEntry) items.get(i)).getPath().equals(StorageUtils.getPrimaryPath())) {
                holder.icon.setImageResource(R.drawable.icon_hdd_32);
                holder.size.setText("(" + StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryFreeSpace(), "GB") + ") " + StorageUtils.formatSizeWithUnit(StorageUtils.getPrimaryTotalSpace(), "GB"));
            }else if(((FileEntry) items.get(i)).getPath().equals(StorageUtils.getFirstExternalPath())){
                holder.icon.setImageResource(R.drawable.icon_sd_32);
                holder.size.setText("(" + StorageUtils.formatSizeWithUnit(StorageUtils.getFirstFreeSpace(), "GB") + ") " + StorageUtils.formatSizeWithUnit(StorageUtils.getFirstTotalSpace(), "GB"));
            }else{
                holder.icon.setImageResource(R.drawable.icon_sd_32);
            }
            holder.size.setTextColor(Color.parseColor("#C0C0C0"));
            holder.name.setTextColor(Color.parseColor("#004080"));
        }else if(((FileEntry) items.get(i)).getType() == FileType.TYPE_DIR){
            holder.icon.setImageResource(R.drawable.folder_close);
            holder.size.setText("DIR (" + ((FileEntry) items.get(i)).getChildCount()+")");
            holder.size.setTextColor(Color.parseColor("#C0C0C0"));
            holder.name.setTextColor(Color.parseColor("#004080"));
        }else{
            holder.icon.setVisibility(View.GONE);
            holder.size.setText("");
            holder.size.setTextColor(Color.parseColor("#000000"));
            holder.name.setTextColor(Color.parseColor("#455A64"));
        }

        return convertView;
    }
}
