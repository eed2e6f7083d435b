/*
 * Binds parallel lists of scheduled events to list rows. Each row shows time, title and content
 * text, a category-tinted icon, and either a done checkbox or a delete button. init replaces every
 * list, and getView reads them by position into a recycled row whose child views are cached in a
 * ViewHolder tag. A layout, icon and checkbox drawables with a _big suffix are chosen when
 * SystemSettings.getW() returns 1080. Taps go to the Handler given at construction: a delete sends
 * EVENT_LIST_DELETE with the position. A checkbox tap first flips that position's entry in the
 * done list and its drawable, then sends EVENT_LIST_CHECKED with the position and the new state.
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

public class EventListAdapter extends BaseAdapter {
	private boolean showButton = false;
	private List<String> IDArrayList = null;
	private List<String> dateArrayList = null;
	private List<String> timeArrayList = null;
	private List<String> titleArrayList = null;
	private List<String> contnetAarrayList = null;
	private List<Integer> doneCheckBoxArrayList = null;
	private List<Integer> CategoryColorArrayList = null;
	private List<String> showdateArrayList = null;
	private List<String> startdateArrayList = null;
	private List<String> enddateArrayList = null;
	
	private LayoutInflater mInflater;
	private Handler mHandler;

	public EventListAdapter(Context context,Handler handler) {
		mInflater = LayoutInflater.from(context);// LayoutInflater exist in all Context.
		mHandler = handler;
	}

	/**
	 * Must run before the adapter is shown, because getCount and getView dereference these lists
	 * with no null checks. The lists are parallel by index, and getCount takes its length from the
	 * ID list. Lists from a previous call are emptied in place before being dropped, so other
	 * holders of them see them empty. The done list is also written to by checkbox taps, so it
	 * must be mutable.
	 */
	public void init(List<String> _IDArrayList, List<String> _dateArrayList,
			List<String> _timeArrayList, List<String> _titleArrayList,
			List<String> _contnetAarrayList,
			List<Integer> _doneCheckBoxArrayList,
			List<Integer> _CategoryColorArrayList, 
			List<String> _showdateArrayList, List<String> _startdateArrayList, List<String> _enddateArrayList
			) {
		if (IDArrayList != null) {
			IDArrayList.clear();
			IDArrayList = null;
		}
		if (dateArrayList != null) {
			dateArrayList.clear();
			dateArrayList = null;
		}
		if (timeArrayList != null) {
			timeArrayList.clear();
			timeArrayList = null;
		}
		if (titleArrayList != null) {
			titleArrayList.clear();
			titleArrayList = null;
		}
		if (contnetAarrayList != null) {
			contnetAarrayList.clear();
			contnetAarrayList = null;
		}
		if (doneCheckBoxArrayList != null) {
			doneCheckBoxArrayList.clear();
			doneCheckBoxArrayList = null;
		}
		if (CategoryColorArrayList != null) {
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		
		if(showdateArrayList!=null){
			showdateArrayList.clear();
			showdateArrayList=null;
		}
		
		if(showdateArrayList!=null){
			showdateArrayList.clear();
			showdateArrayList=null;
		}
		
		if(startdateArrayList!=null){
			startdateArrayList.clear();
			startdateArrayList=null;
		}
		
		if(enddateArrayList!=null){
			enddateArrayList.clear();
			enddateArrayList=null;
		}

		setIDArrayList(_IDArrayList);
		dateArrayList = _dateArrayList;
		timeArrayList = _timeArrayList;
		titleArrayList = _titleArrayList;
		contnetAarrayList = _contnetAarrayList;
		doneCheckBoxArrayList = _doneCheckBoxArrayList;
		CategoryColorArrayList = _CategoryColorArrayList;
		
		showdateArrayList =_showdateArrayList;
		startdateArrayList= _startdateArrayList;
		enddateArrayList =_enddateArrayList;

	}

	
	/**
	 * Only sets a flag; rows switch between checkbox and delete button when they are next bound.
	 */
	public void showDeleteButton(boolean show){
		showButton = show;
	}
	

	@Override
	public int getCount() {
		return IDArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return IDArrayList.get(position);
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
				convertView = mInflater.inflate(R.layout.event_daylist_item_big, null );
			else
				convertView = mInflater.inflate(R.layout.event_daylist_item, null );
			
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.event_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.event_title_text);
			holder.contentText = (TextView) convertView.findViewById(R.id.event_content_text);
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.event_category_icon);
			holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.event_done_checkbox);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.event_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// GONE removes the hidden view from layout, so the checkbox and the delete button take
		// turns using the same space.
		if(showButton){
			holder.checkboxIcon.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else{
			holder.checkboxIcon.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		
		holder.timeText.setText(timeArrayList.get(position));
		holder.timeText.setTextColor(Color.BLACK);
		
		holder.titleText.setText(titleArrayList.get(position));
		holder.titleText.setTextColor(Color.rgb(232, 69, 25));
		
		holder.contentText.setText(contnetAarrayList.get(position));
		holder.contentText.setTextColor(Color.GRAY);
		
		holder.deleteButton.setClickable(true);
		// The position is rewritten on every bind so a recycled button reports the row it
		// currently shows.
		holder.deleteButton.setTag(holder.deleteButton.getId(),Integer.valueOf(position));
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						int index = (Integer)v.getTag(v.getId());
						Message m = new Message();
						m.what = DayListShowActivity.EVENT_LIST_DELETE;
						m.arg1 = index;
						mHandler.sendMessage(m);
					}
				});
		
		// The row's state is read from the CheckInfo tag that getView sets, not from the captured
		// position. That keeps a single listener correct after recycling.
		holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  
				  CheckInfo mCheckInfo = (CheckInfo)v.getTag(v.getId());
				  
				  int clickPosition = mCheckInfo.index;
				  
				  // For example, if the tag holds checked 1 for index 3, a tap sets it to 0,
				  // stores 0 at index 3 of the done list and shows the empty checkbox. The message
				  // then carries arg1 3 and arg2 0.
				  if(mCheckInfo.checked == 1){
					  mCheckInfo.checked = 0;
					  doneCheckBoxArrayList.set(clickPosition,mCheckInfo.checked);
					  v.setTag(v.getId(), mCheckInfo);
					  if(SystemSettings.getW() == 1080)
						  v.setBackgroundResource(R.drawable.daylist_checkbox_big);
					  else
						  v.setBackgroundResource(R.drawable.daylist_checkbox);
					  	
				  }else{
						 mCheckInfo.checked = 1;
						 doneCheckBoxArrayList.set(clickPosition,mCheckInfo.checked);
						 v.setTag(v.getId(), mCheckInfo);
						 if(SystemSettings.getW() == 1080)
							  v.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
						 else
							  v.setBackgroundResource(R.drawable.daylist_checkbox_2);
					  
				  }
				  
				 // Sent only after the list and the drawable are updated, so the receiver sees the
				 // new state in both arg2 and the done list.
				 Message m = new Message();
				 m.what = DayListShowActivity.EVENT_LIST_CHECKED;
				 m.arg1 = mCheckInfo.index;
				 m.arg2 = mCheckInfo.checked;
				 mHandler.sendMessage(m);
				  
			  }
		});
		
		
		if(SystemSettings.getW() == 1080)
			holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
		else
			holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
		
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position),PorterDuff.Mode.MULTIPLY);
		
		
		// The CheckInfo is rebuilt from the done list on every bind, so a recycled checkbox never
		// keeps the state of its previous row. The Integer is unboxed for the comparison, and any
		// value other than 1 counts as unchecked.
		if (doneCheckBoxArrayList.get(position) == 1) {
			CheckInfo  mCheckInfo = new CheckInfo();
			mCheckInfo.index = position;
			mCheckInfo.checked = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(),mCheckInfo);
			if(SystemSettings.getW() == 1080)
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
			else
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
		}else{
			CheckInfo  mCheckInfo = new CheckInfo();
			mCheckInfo.index = position;
			mCheckInfo.checked = 0;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(),mCheckInfo);
			if(SystemSettings.getW() == 1080)
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_big);
			else
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
		}
		
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
		
		return convertView;
		
	}
	

	public  void setIDArrayList(List<String>  iDArrayList) {
		IDArrayList = iDArrayList;
	}

	public   List<String>  getIDArrayList() {
		return IDArrayList;
	}
	
	public  void setDateArrayList(List<String>  dateArrayList) {
		this.dateArrayList = dateArrayList;
	}

	public   List<String>  getDateArrayList() {
		return dateArrayList;
	}

	/**
	 * These getters return the lists passed to init themselves, so changes made through them show
	 * in the adapter on the next bind.
	 */
	public   List<String>  getshowDateArrayList() {
		return showdateArrayList;
	}
	
	public   List<String>  getstartDateArrayList() {
		return startdateArrayList;
	}
	
	public   List<String>  getendDateArrayList() {
		return enddateArrayList;
	}
	
	/**
	 * Holds one checkbox's row index and done state (1 done, anything else not). It is stored as a
	 * view tag so the click listener can flip the state and write it back.
	 */
	class CheckInfo {
		int index;
		int checked;
	}

	static class ViewHolder {
		TextView timeText;
		TextView titleText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView checkboxIcon;
		ImageView deleteButton;
		
	}
}
