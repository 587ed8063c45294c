/*
 * Binds a list of SessionInfo rows to file_item views for a list widget. getView reuses recycled
 * rows through a ViewHolder kept in the view tag and resets every visibility and color it touches.
 * It picks the icon through setFileIcon and shows a price, a size or a status label depending on
 * owner and upload state. Row clicks, long clicks and checkbox taps are forwarded to the
 * OnItemActionListener by position, and setMode(0) clears the selected flag on every item before
 * the redraw.
 */
package app.filelist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneTra.R;
import com.belneTra.util.CustomTextView2;

import java.util.List;

import app.download.ItemType;
import app.util.FileNetUtils;

public class FileListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Every element is cast to SessionInfo on each access; the caller's list is kept by reference,
	 * so changes to it show after notifyDataSetChanged.
	 */
	private List items;
	int mode;

	public FileListAdapter(Context c, List items) {
		this.context = c;
		this.items = items;
	}

	/**
	 * Works in two steps: first a one-letter code from the folder index, the owner or the file
	 * category, then a switch from code to drawable. Example: a non-folder whose owner is neither
	 * Y nor X, whose name falls in the doc category and whose label is not "0" gets "D" and so
	 * img_doc.
	 */
	public void setFileIcon(ImageView iv, int position)
	{	
		String flag;

		// pick an icon code first, then map it to a drawable
		if (((SessionInfo)items.get(position)).isFolder() == true) {	

			// Folder index 0 gives the plain folder, 1 to 3 the blue one and 4 the gray one; any
			// other index gives N, which the switch maps to icon_notice.
			if (((SessionInfo)items.get(position)).getIndex() == 0) flag = "F";
			else if (((SessionInfo)items.get(position)).getIndex() == 1 
					|| ((SessionInfo)items.get(position)).getIndex() == 2
					|| ((SessionInfo)items.get(position)).getIndex() == 3) flag = "B";
			else if (((SessionInfo)items.get(position)).getIndex() == 4) flag = "G";
			else flag = "N";
		}
		else {

			// The owner values Y and X are checked before the file-name category and take
			// precedence over it.
			if (((SessionInfo)items.get(position)).getOwner().equals("Y")) flag = "Y";
			else if (((SessionInfo)items.get(position)).getOwner().equals("X")) flag = "X";
			else {	
				String category; 
				category = FileNetUtils.getFileCategory(((SessionInfo)items.get(position)).getName());

				if (category.equals("movie")) flag = "M";
				else if (category.equals("images")) flag = "P";
				else if (category.equals("doc")) flag = "D";
				else if (category.equals("smi")) flag = "S";
				else { 
					//기타
					flag = "Z";
				}
			}
		}

		// A label of "0" overrides whatever code was chosen above and picks by item type instead,
		// with any unlisted type falling back to F.
		if (((SessionInfo)items.get(position)).getLabel().equals("0")) {

			if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_MYFOLDER) flag = "R";
			else if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_JJIM) flag = "J";
			else if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_TRASH) flag = "T";
			else if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_MEMO) flag = "O";
			else if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_NOTICE) flag = "N";
			else if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_EVENT) flag = "E";
			else if (((SessionInfo)items.get(position)).getType() == ItemType.TYPE_COSTOMER_SUPPORT) flag = "C";
			else { 
	
				flag = "F";
			}
		}

		int id;
		switch (flag) {
			case "J": 
			
				id = R.drawable.jjim_folder;
			break;

			case "R":
	
				id = R.drawable.folder_close;
			break;

			case "T": 	
				
				id = R.drawable.icon_trash;
			break;

			case "O":

				id = R.drawable.icon_memo;
			break;

			case "N":

				id = R.drawable.icon_notice;
			break;

			case "E":

				id = R.drawable.icon_event;
			break;

			case "C":

				id = R.drawable.icon_support;
			break;

			case "Y":
				id = R.drawable.img_conts;
			break;

			case "X":
				id = R.drawable.img_no_cp;
			break;
	
			case "M":				
				//동영상 
				id = R.drawable.img_movie;
			break;

			case "P":				
				//이미지 
				id = R.drawable.img_image;
			break;

			case "A":				
				id = R.drawable.img_19;
			break;

			case "D":				
				//문서 
				id = R.drawable.img_doc;
			break;


			case "S":				
				//자막  
				id = R.drawable.img_smi;
				break;

			case "F":	
			
				id = R.drawable.folder_close;
				break;

			case "B": 

				id = R.drawable.folder_close_blue;	
				break;

			case "G": 

				id = R.drawable.folder_close_gray;
				break;

			// Reached by Z and by any code without its own case.
			default: 
	
				id = R.drawable.img_data;
				break;
		}

		iv.setImageResource(id);
	}

	public void setMode(int mode) {

		this.mode = mode;

		// Only mode 0 clears selections, but every mode still triggers a redraw so the checkmarks
		// match the items.
		if (mode == 0) {

			int i;
			for (i = 0; i < items.size(); i++) {

				((SessionInfo)items.get(i)).setSelected(false);
			}
		}	

		notifyDataSetChanged();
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
		// Ids are positions, so an item's id changes when the list is reordered.
		return position;
	}
	
	/**
	 * Caches the child views of one row so recycling skips findViewById. It also saves the
	 * layout's original name and price colors so that a row greyed for an earlier item can be
	 * restored.
	 */
	class ViewHolder {
		CustomTextView2 nameView;
		TextView sizeView;
		TextView priceView;
		ImageView checkView;
		ImageView iconView;
		LinearLayout rowLayout;
		ColorStateList nameColors, priceColors;
		
		public ViewHolder(View v) {
			nameView = (CustomTextView2) v.findViewById(R.id.filename);
			sizeView = (TextView) v.findViewById(R.id.filesize);
			checkView = (ImageView)v.findViewById(R.id.checkBox);
			priceView = (TextView) v.findViewById(R.id.id_price);
			iconView = (ImageView) v.findViewById(R.id.icon);
			rowLayout = (LinearLayout)v.findViewById(R.id.idMyitem);
			nameColors = nameView.getTextColors();
			priceColors = priceView.getTextColors();
		}
	}

	public void setListener(OnItemActionListener l) {
		listener = l;
	}

	OnItemActionListener listener; 
	public interface OnItemActionListener {
		void onItemClick(int position);
		void onItemLongClick(int position);
		void onCheckClick(int position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.file_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Each branch below sets every view state it depends on, because a recycled convertView
		// still carries the previous item's visibility, text and colors; ellipsizing is turned off
		// for folders only.
		viewHolder.nameView.setEllipsizeEnabled(!((SessionInfo)items.get(position)).isFolder());
		viewHolder.nameView.setText(((SessionInfo)items.get(position)).getName());

		setFileIcon(viewHolder.iconView, position);

		// Items that are not ready show no checkbox at all, so onCheckClick can only fire for
		// ready items.
		if (((SessionInfo)items.get(position)).isReady() == false) {
			
			viewHolder.checkView.setVisibility(View.GONE);	
		}
		else {
			viewHolder.checkView.setVisibility(View.VISIBLE);
	
			if (((SessionInfo)items.get(position)).isSelected() == true) 	{
				viewHolder.checkView.setImageResource(R.drawable.ck_checked);
			}		
			else {
				viewHolder.checkView.setImageResource(R.drawable.ck_default);
			}
		}

		// Files hide the type icon and show a price or a size; owner X and over-total items are
		// greyed with #808080 and show a status text in place of the size.
		if (((SessionInfo)items.get(position)).isFolder() == false) { 
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.priceView.setVisibility(View.VISIBLE);
			viewHolder.sizeView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setTextColor(viewHolder.nameColors);
			viewHolder.priceView.setTextColor(viewHolder.priceColors);
			if (((SessionInfo)items.get(position)).getOwner().equals("X")) {
				viewHolder.sizeView.setVisibility(View.GONE);
				viewHolder.nameView.setTextColor(Color.parseColor("#808080"));
				viewHolder.priceView.setTextColor(Color.parseColor("#808080"));
				viewHolder.priceView.setText("다운불가");
			}	
			else {

				if (((SessionInfo)items.get(position)).isOverTotal() == true) {
				
					viewHolder.sizeView.setVisibility(View.GONE);
					viewHolder.nameView.setTextColor(Color.parseColor("#808080"));
					viewHolder.priceView.setTextColor(Color.parseColor("#808080"));
					viewHolder.priceView.setText("업로드중");
				}
				else {
	
					if (((SessionInfo)items.get(position)).getOwner().equals("Y")) {
						// For example, a cost of 30 gives "30 coin".
						viewHolder.priceView.setText(((SessionInfo)items.get(position)).getCost() + " coin");
					}
					else {
						// Items whose owner is not Y show only their size, formatted from
						// getCurrent.
						viewHolder.priceView.setVisibility(View.GONE);
						viewHolder.sizeView.setVisibility(View.VISIBLE);
					}			
					viewHolder.sizeView.setText(FileNetUtils.formatSize(((SessionInfo)items.get(position)).getCurrent()));
				}
			}
		}
		else {
			// Folders show only the icon and the name, with the name color reset to the saved
			// original.
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.priceView.setVisibility(View.GONE);
			viewHolder.sizeView.setVisibility(View.GONE);
			viewHolder.nameView.setTextColor(viewHolder.nameColors);
		}
		
		// Listeners are replaced on every bind and capture this call's position, so a recycled row
		// reports the item it now shows; the null check lets rows work before setListener is
		// called.
		viewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onItemClick(position);
				}
			}
		});
		
		viewHolder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				if(listener != null){
					listener.onItemLongClick(position);
				}
				// Returning false leaves the long press unconsumed, so releasing it also fires
				// onItemClick.
				return false;
			}
		});
		
		// Checkbox taps go only to onCheckClick, separately from the row click.
		viewHolder.checkView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCheckClick(position);
				}
			}
		});

		return convertView;
	}
}
