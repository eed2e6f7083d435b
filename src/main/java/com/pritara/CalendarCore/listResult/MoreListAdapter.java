/*
 * Feeds a list view with rows for calendar events and diary entries, built from parallel lists
 * handed to init and read by row position. getView inflates one of four row layouts and caches
 * each row's child views in a ViewHolder. It then fills in the date, title, content, a
 * category-tinted icon, a done checkbox and an optional date header. Delete and checkbox clicks
 * are not handled here; they become Messages that carry the row index and go to the Handler given
 * to the constructor, using codes from MoreDaysListShowActivity. A checkbox click also updates
 * doneCheckBoxArrayList in place, so later redraws show the new state.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String selectDate = "";
    /**
     * When true, every row shows the delete button in place of the checkbox; showDeleteButton only
     * stores it, so the change appears as rows are rebound.
     */
    private boolean showButton = false;
    private Handler mHandler;
    /**
     * The lists below are parallel: entry i of each describes row i, so every list read in getView
     * needs at least as many entries as IDArrayList, whose size sets the row count.
     */
    private List<String> IDArrayList = null;
    private List<String> dateArrayList = null;
    private List<String> titleArrayList = null;
    private List<String> contnetAarrayList = null;
    /**
     * 1 marks a row done; any other value is drawn unchecked, and clicking such a row stores 1.
     */
    private List<Integer> doneCheckBoxArrayList = null;
    private List<Integer> CategoryColorArrayList = null;
    private List<String> showdateArrayList = null;
    private List<String> startdateArrayList = null;
    private List<String> enddateArrayList = null;
    /**
     * True for an event row, false for a diary row; it decides the icon, title color, delete
     * message code and whether the checkbox can show.
     */
    private List<Boolean> isEvent = null;
    /**
     * Null selects the search layouts and takes row dates from showdateArrayList; otherwise true
     * marks a row that opens a dated section header.
     */
    private List<Boolean> isHead = null;

    public MoreListAdapter(Context context, Handler handler) {
        mInflater = LayoutInflater.from(context);

        mHandler = handler;
    }

    public void setSelectDate(String _selectDate) {
        selectDate = _selectDate;
    }

    /**
     * Each list kept from an earlier call is cleared before the new ones are stored, so a caller
     * still holding a list it passed before sees it emptied, and a list passed again in the same
     * slot is emptied before being kept; the new lists are stored by reference.
     */
    public void init(List<String> _IDArrayList, List<String> _dateArrayList, List<String> _titleArrayList, List<String> _contnetAarrayList, List<Integer> _doneCheckBoxArrayList, List<Integer> _CategoryColorArrayList, List<Boolean> _isEvent, List<String> _showdateArrayList, List<String> _startdateArrayList, List<String> _enddateArrayList, List<Boolean> _isHead) {
        if (IDArrayList != null) {
            IDArrayList.clear();
            IDArrayList = null;
        }
        if (dateArrayList != null) {
            dateArrayList.clear();
            dateArrayList = null;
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
        if (isEvent != null) {
            isEvent.clear();
            isEvent = null;
        }
        if (showdateArrayList != null) {
            showdateArrayList.clear();
            showdateArrayList = null;
        }
        if (startdateArrayList != null) {
            startdateArrayList.clear();
            startdateArrayList = null;
        }
        if (enddateArrayList != null) {
            enddateArrayList.clear();
            enddateArrayList = null;
        }
        if (isHead != null) {
            isHead.clear();
            isHead = null;
        }

        IDArrayList = _IDArrayList;
        dateArrayList = _dateArrayList;
        titleArrayList = _titleArrayList;
        contnetAarrayList = _contnetAarrayList;
        doneCheckBoxArrayList = _doneCheckBoxArrayList;
        CategoryColorArrayList = _CategoryColorArrayList;
        isEvent = _isEvent;
        showdateArrayList = _showdateArrayList;
        startdateArrayList = _startdateArrayList;
        enddateArrayList = _enddateArrayList;
        isHead = _isHead;
    }

    public void showDeleteButton(boolean show) {
        showButton = show;
    }

    /**
     * Reads IDArrayList directly, so init or setIDArrayList must supply a list before the adapter
     * is attached.
     */
    public int getCount() {
        return IDArrayList.size();
    }

    public Object getItem(int position) {
        return IDArrayList.get(position);
    }

    /**
     * The row position itself serves as the id, so an id follows the position, not the item, when
     * data changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout is chosen only when a new view is inflated; a recycled view is reused as it
        // was built.
        if (convertView == null) {
            if(isHead!=null){
            	// The _big layouts are used only when SystemSettings.getW() returns exactly 1080;
            	// any other value takes the normal layout.
            	if(SystemSettings.getW() == 1080) {
            		convertView = mInflater.inflate(R.layout.more_daylist_item_big, null);
                }
            	else
                {
                    	convertView = mInflater.inflate(R.layout.more_daylist_item, null);
                }
            }else{
            	if(SystemSettings.getW() == 1080) {
            		convertView = mInflater.inflate(R.layout.search_more_daylist_item_big, null);
            	}
            	else
            	{
            		convertView = mInflater.inflate(R.layout.search_more_daylist_item, null);
            	}
            }
            // Child lookups run once per inflated view and are cached in its tag, so recycled rows
            // skip findViewById.
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.more_date_text);
            holder.titleText = (TextView) convertView.findViewById(R.id.more_title_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.more_content_text);
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.more_category_icon);
            holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.more_done_checkbox);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.more_delete);
            holder.section = (ViewGroup) convertView.findViewById(R.id.more_header);
            holder.content = (ViewGroup) convertView.findViewById(R.id.more_content);
            holder.headWeekdayText = (TextView) convertView.findViewById(R.id.more_head_text);
            holder.headDateText = (TextView) convertView.findViewById(R.id.more_head_text2);
            
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(isHead==null){
        	holder.dateText.setText(showdateArrayList.get(position));
        }
        else{
        	holder.dateText.setText(dateArrayList.get(position));
        }
        
        
        holder.dateText.setTextColor(Color.BLACK);

        holder.titleText.setText(titleArrayList.get(position));

        holder.contentText.setText(contnetAarrayList.get(position));
        holder.contentText.setTextColor(Color.GRAY);

        // The position is stored as a tag keyed by the button's own id, and the listener is
        // reattached on every bind, so a recycled button reports the position it was last bound
        // to.
        holder.deleteButton.setClickable(true);
        holder.deleteButton.setTag(holder.deleteButton.getId(), position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int index = (Integer) v.getTag(v.getId());
                Message m = new Message();
                // The handler learns the kind of row from the message code and the row from arg1,
                // e.g. a diary row at position 4 sends DIARY_LIST_DELETE with arg1 = 4.
                if (isEvent.get(index)) {
                    m.what = MoreDaysListShowActivity.EVENT_LIST_DELETE;
                } else {
                    m.what = MoreDaysListShowActivity.DIARY_LIST_DELETE;
                }
                m.arg1 = index;
                mHandler.sendMessage(m);
            }
        });

        // Toggles the state held in the CheckInfo tag set during binding below. It writes the
        // result into doneCheckBoxArrayList so a rebind draws it, swaps the drawable at once and
        // reports the change.
        holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckInfo mCheckInfo = (CheckInfo) v.getTag(v.getId());
                int clickPosition = mCheckInfo.index;
                if (mCheckInfo.checked == 1) {
                    mCheckInfo.checked = 0;
                    doneCheckBoxArrayList.set(clickPosition, mCheckInfo.checked);
                    v.setTag(v.getId(), mCheckInfo);
                    if(SystemSettings.getW() == 1080) 
                    	v.setBackgroundResource(R.drawable.daylist_checkbox_big);
                    else
                    v.setBackgroundResource(R.drawable.daylist_checkbox);
                } else {
                    mCheckInfo.checked = 1;
                    doneCheckBoxArrayList.set(clickPosition, mCheckInfo.checked);
                    v.setTag(v.getId(), mCheckInfo);
                    if(SystemSettings.getW() == 1080) 
                    	v.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
                    else
                    v.setBackgroundResource(R.drawable.daylist_checkbox_2);
                }

                // Example: a checked row at position 3 turns to 0, so MORE_LIST_CHECKED goes out
                // with arg1 = 3 and arg2 = 0.
                Message m = new Message();
                m.what = MoreDaysListShowActivity.MORE_LIST_CHECKED;
                m.arg1 = mCheckInfo.index;
                m.arg2 = mCheckInfo.checked;
                mHandler.sendMessage(m);
            }
        });

        if (isEvent.get(position)) {
        	if(SystemSettings.getW() == 1080) 
        		holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
        	else
            holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
            holder.titleText.setTextColor(Color.rgb(232, 69, 25));
        } else {
        	if(SystemSettings.getW() == 1080) 
        		holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
        	else
            holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
            holder.titleText.setTextColor(Color.rgb(70, 130, 250));
        }
        // MULTIPLY tints the icon with the row's category color, keeping the icon's darker
        // shading.
        holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);

        // A fresh CheckInfo is built on each bind, so the tag on a recycled checkbox always
        // matches the current position and its stored state.
        if (doneCheckBoxArrayList.get(position) == 1) {
            CheckInfo mCheckInfo = new CheckInfo();
            mCheckInfo.index = position;
            mCheckInfo.checked = 1;
            holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), mCheckInfo);
            if(SystemSettings.getW() == 1080) 
            	holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
            else
            holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
        } else {
            CheckInfo mCheckInfo = new CheckInfo();
            mCheckInfo.index = position;
            mCheckInfo.checked = 0;
            holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), mCheckInfo);
            if(SystemSettings.getW() == 1080) 
            	holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_big);
            else
            holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
        }

        // Diary rows leave the delete button INVISIBLE rather than GONE, so it keeps its layout
        // space though it cannot be seen.
        if (showButton) {
            holder.checkboxIcon.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            if (isEvent.get(position)) {
                holder.checkboxIcon.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.checkboxIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
        // Both branches set a color because recycled rows keep their previous background; odd rows
        // get white at alpha 80 of 255.
        if (position % 2 == 1) {
            convertView.setBackgroundColor(Color.argb(80, 255, 255, 255));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        
        // On the header path the display date must be "year-month-day" with at least three numeric
        // parts split by "-", or parsing throws.
        if(isHead != null && isHead.get(position)) {

            holder.content.setVisibility(View.VISIBLE);
            
            holder.section.setVisibility(View.VISIBLE);
        
	        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
	        String[] splitString;
	        splitString = showdateArrayList.get(position).split("-");
	        int year = Integer.valueOf(splitString[0]);
	        // Date counts months from 0, so the parsed month is reduced by one.
	        int month = Integer.valueOf(splitString[1]) -1;
	        int day = Integer.valueOf(splitString[2]) -1;
	        
	        // Date adds 1900 to the year; one day less keeps the weekday the same for current dates
	        Date date = new Date(year, month, day);
	        // "EEEE" gives the full weekday name in the default locale.
	        String dayOfTheWeek = sdf.format(date);
	        holder.headWeekdayText.setText(dayOfTheWeek);
	        holder.headDateText.setText(showdateArrayList.get(position));
	        holder.section.setBackgroundColor(Color.rgb(153, 102, 51));
	        holder.headWeekdayText.setTextColor(Color.WHITE);
	        holder.headDateText.setTextColor(Color.WHITE);
        }else {
        	// The header is hidden explicitly because a recycled view may come from a header row.
        	holder.content.setVisibility(View.VISIBLE);
            holder.section.setVisibility(View.GONE);
         }
        
        
        
                
        return convertView;
    }

    /**
     * Checkbox tag pairing the row index with its done state, 1 or 0, so the click listener needs
     * no captured position.
     */
    class CheckInfo {
        int index;
        int checked;
    }

    /**
     * Child views found once per inflated row and reused on each rebind.
     */
    static class ViewHolder {
        TextView dateText;
        TextView titleText;
        TextView contentText;
        ImageView deleteButton;
        ImageView checkboxIcon;
        ImageView categoryIcon;
        TextView headWeekdayText;
        TextView headDateText;
        ViewGroup section;
        ViewGroup content;
    }

    /**
     * Replaces only the ID list, which sets getCount, so the other lists must still cover every
     * new position.
     */
    public void setIDArrayList(List<String> iDArrayList) {
        IDArrayList = iDArrayList;
    }

    public List<String> getIDArrayList() {
        return IDArrayList;
    }

    /**
     * Replaces only the date list, which is read for row dates when isHead is non-null.
     */
    public void setDateArrayList(List<String> dateArrayList) {
        this.dateArrayList = dateArrayList;
    }

    public List<String> getDateArrayList() {
        return dateArrayList;
    }
    public List<String> getshowDateArrayList() {
        return showdateArrayList;
    }
    public List<String> getstartDateArrayList() {
        return startdateArrayList;
    }
    public List<String> getendDateArrayList() {
        return enddateArrayList;
    }

    /**
     * Replaces only the isEvent list, which getView and the delete listener read by position, so
     * it must be at least as long as the ID list.
     */
    public void setIsEvent(List<Boolean> isEvent) {
        this.isEvent = isEvent;
    }

    public List<Boolean> getIsEvent() {
        return isEvent;
    }

}
