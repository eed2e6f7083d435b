/*
 * Binds a list of titles to rows that each show a checkbox icon, the title text and a delete icon,
 * and reports taps to the owner through a Handler. The caller supplies three parallel lists
 * through init: per-row checked flags (1 means checked, any other value unchecked), titles, and
 * caller-side indexes. getCount follows the title list. A checkbox tap flips that row's flag in
 * the shared list itself and posts LIST_CHECKED, while a delete tap posts LIST_DELETE carrying the
 * matching entry of the index list. When isBackup is true both icons are hidden, leaving a plain
 * title list.
 */
package com.pritara.CalendarCore.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.P714Calendar.R;

import java.util.List;

public class RestoreDataListAdapter extends BaseAdapter  {

	/**
	 * Per-row state kept as a keyed tag on the checkbox icon: index is the row position and
	 * checked mirrors the list entry as 1 or 0, so the click listener can find both from the view
	 * alone.
	 */
	class CheckInfo {
		int index;
		int checked;
	}

	private LayoutInflater mInflater;
	private List<String> titleArrayList = null;
	private List<Integer> indexArrayList = null;
	private List<Integer> checkBoxArrayList = null;
	/**
	 * Receives the LIST_CHECKED and LIST_DELETE messages sent by the two click listeners in
	 * getView.
	 */
	private Handler mHandler = null;
	public boolean isBackup;	//是否為備份

	static class ViewHolder {
		ImageView checkboxIcon;
		TextView titleText;
		ImageView deleteButton;
	}

	public RestoreDataListAdapter(Context context,Handler handler) {
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	/**
	 * Lists are kept by reference, not copied. Any previous lists are emptied in place before the
	 * new ones are stored; a list passed in again is kept as it is. The checkbox list must be at
	 * least as long as the title list, since getView reads one entry per row.
	 */
	public void init(List<Integer> _checkBoxArrayList,List<String> _titleArrayList, List<Integer> _indexArrayList) {
		if(checkBoxArrayList !=null && checkBoxArrayList != _checkBoxArrayList) {
			checkBoxArrayList.clear();
			checkBoxArrayList = null;
		}
		if(titleArrayList != null && titleArrayList != _titleArrayList) {
			titleArrayList.clear();
			titleArrayList = null;
		}
		if(indexArrayList != null && indexArrayList != _indexArrayList) {
			indexArrayList.clear();
			indexArrayList = null;
		}
		checkBoxArrayList = _checkBoxArrayList;
		titleArrayList = _titleArrayList;
		indexArrayList = _indexArrayList;
	}

	public int getCount() {
		return titleArrayList.size();
	}

	public Object getItem(int position) {
		return titleArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row through its ViewHolder tag, then rebinds every per-row value,
	 * including listeners, tags and visibility, because a recycled view still carries the previous
	 * row's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.restore_data_item,null);
			holder = new ViewHolder();

			holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.restore_checkbox);
			holder.titleText = (TextView) convertView.findViewById(R.id.restore_title_text);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.restore_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The listener takes the row from the icon's keyed tag at click time, which is set further
		// down in this same bind.
		holder.checkboxIcon.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						CheckInfo mCheckInfo = (CheckInfo) v.getTag(v.getId());
						int clickPosition = mCheckInfo.index;
						// Example: row 2 bound as checked has tag {2,1}; a tap sets the tag and
						// list entry 2 to 0, swaps to the unchecked drawable and posts arg1=2,
						// arg2=0.
						if(mCheckInfo.checked == 1) {
							mCheckInfo.checked = 0;
							checkBoxArrayList.set(clickPosition,mCheckInfo.checked);
							v.setTag(v.getId(),mCheckInfo);
							v.setBackgroundResource(R.drawable.daylist_checkbox);
						} else {
							mCheckInfo.checked = 1;
							checkBoxArrayList.set(clickPosition,mCheckInfo.checked);
							v.setTag(v.getId(),mCheckInfo);
							v.setBackgroundResource(R.drawable.daylist_checkbox_2);
						}
						//send info. . .
						Message m = new Message();
						m.what = BackupActivity.LIST_CHECKED;
						m.arg1 = mCheckInfo.index;
						m.arg2 = mCheckInfo.checked;
						mHandler.sendMessage(m);
					}
				}
		);

		//check check box
		if(checkBoxArrayList.get(position) == 1) {
			CheckInfo mCheckInfo = new CheckInfo();
			mCheckInfo.index = position;
			mCheckInfo.checked = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(),mCheckInfo);
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
		} else {
			CheckInfo mCheckInfo = new CheckInfo();
			mCheckInfo.index = position;
			mCheckInfo.checked = 0;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(),mCheckInfo);
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
		}

		holder.titleText.setText(titleArrayList.get(position));
		holder.titleText.setTextColor(Color.BLACK);

		holder.deleteButton.setClickable(true);	
		// The row position is stored under the delete icon's own id as key, and the click maps it
		// through indexArrayList.
		holder.deleteButton.setTag(holder.deleteButton.getId(),position);
		holder.deleteButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						int index = (Integer) v.getTag(v.getId());
						//send info. .
						Message m = new Message();
						m.what = BackupActivity.LIST_DELETE;
						// Unlike LIST_CHECKED, arg1 here is the caller's index from indexArrayList,
						// not the row position.
						m.arg1 = indexArrayList.get(index);
						mHandler.sendMessage(m);
					}
				}
		);

		holder.deleteButton.setBackgroundResource(R.drawable.setting_x);

		// Visibility is set in both branches because a recycled row keeps whatever it was last
		// given; with both icons GONE, neither listener can be tapped.
		if(isBackup) {
			holder.checkboxIcon.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.checkboxIcon.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
