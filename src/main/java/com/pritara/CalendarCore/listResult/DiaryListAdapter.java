/*
 * Binds parallel lists of diary entries to list rows. init replaces the category titles, contents,
 * category colors and IDs, and getView reads them by position to fill a recycled row. Each row
 * view comes from one of two layouts, chosen by whether SystemSettings.getW() returns 1080. A
 * ViewHolder tag caches the row's child views so recycled rows skip the lookups. A delete tap
 * posts a DIARY_LIST_DELETE message carrying the row position to the Handler given at
 * construction, and that message's receiver does any removal.
 */
package com.pritara.CalendarCore.listResult;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.List;

public class DiaryListAdapter extends BaseAdapter {
	private List<String> IDArrayList;
	private List<String> categoryTitleArrayList;
	private List<String> contnetAarrayList;
	
	private boolean showButton = false;

	private List<Integer> CategoryColorArrayList = null;

	private LayoutInflater mInflater;
	private Handler mHandler ;
	public DiaryListAdapter(Context context,Handler handler) {
		  mInflater = LayoutInflater.from(context);//LayoutInflater exist in all Context.
		  mHandler = handler;
		 }
	
	/**
	 * Must run before the adapter is shown, because getCount and getView read these lists with no
	 * null checks. The lists are parallel: index i of each list describes row i, and getCount
	 * takes its length from the category titles. Lists from a previous call are emptied in place
	 * before being dropped, so any other holder of those lists sees them empty.
	 */
	public void init(List<String> _IDArrayList
						,List<String> _categoryTitleArrayList,List<String> _contnetAarrayList
						,List<Integer> _CategoryColorArrayList){
		if (IDArrayList != null) {
			IDArrayList.clear();
			IDArrayList = null;
		}
		if (contnetAarrayList != null) {
			contnetAarrayList.clear();
			contnetAarrayList = null;
		}
		if (categoryTitleArrayList != null) {
			categoryTitleArrayList.clear();
			categoryTitleArrayList = null;
		}
		if (CategoryColorArrayList != null) {
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
				
		setIDArrayList(_IDArrayList);
		categoryTitleArrayList =  _categoryTitleArrayList;
		contnetAarrayList =  _contnetAarrayList;
		CategoryColorArrayList =  _CategoryColorArrayList;

	}
	
	/**
	 * Only sets a flag that getView reads, so rows change only when they are bound again, for
	 * example after notifyDataSetChanged.
	 */
	public void showDeleteButton(boolean show){
		showButton = show;
	}
	
	@Override
	public int getCount() {
		return categoryTitleArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryTitleArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			if(SystemSettings.getW() == 1080)
				convertView = mInflater.inflate(R.layout.diary_daylist_item_big, null);
			else
				convertView = mInflater.inflate(R.layout.diary_daylist_item, null);
			
			holder = new ViewHolder();
			
			holder.categoryText = (TextView) convertView.findViewById(R.id.diary_category_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.diary_content_text);
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.diary_category_icon);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.diary_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// INVISIBLE keeps the button's space, so the row's text does not shift when delete mode is
		// switched.
		if(showButton)
			holder.deleteButton.setVisibility(View.VISIBLE);
		else
			holder.deleteButton.setVisibility(View.INVISIBLE);
		
		
		holder.categoryText.setText(categoryTitleArrayList.get(position));
		holder.categoryText.setTextColor(Color.rgb(70, 130, 250));
		
		holder.contentText.setText(contnetAarrayList.get(position));
		holder.contentText.setTextColor(Color.GRAY);
		
		holder.deleteButton.setClickable(true);
		// The position is stored under the button's own id because a recycled button moves between
		// positions. Rewriting it on every bind lets the click handler read the row the button
		// shows now, not the row it was inflated for.
		holder.deleteButton.setTag(holder.deleteButton.getId(),Integer.valueOf(position));
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					int index = (Integer)v.getTag(v.getId());
					Message m = new Message();
					m.what = DayListShowActivity.DIARY_LIST_DELETE;
					m.arg1 = index;
					mHandler.sendMessage(m);
				}
			});

		if(SystemSettings.getW() == 1080)
			holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
		else
			holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
		
		// MULTIPLY tints the shared icon drawable with this entry's category color, so one image
		// serves every category.
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position),PorterDuff.Mode.MULTIPLY);
		
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);

		
		return convertView;
	}



	static class ViewHolder {
		TextView categoryText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView deleteButton;
	}
	
	public  void setIDArrayList(List<String>  iDArrayList) {
		IDArrayList = iDArrayList;
	}

	public   List<String>  getIDArrayList() {
		return IDArrayList;
	}
}
