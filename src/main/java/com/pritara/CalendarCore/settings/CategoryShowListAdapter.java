/*
 * Fills each row of a category list with a tinted icon, a title and edit and delete buttons,
 * reading parallel lists supplied through init(), which must run before the list view asks for
 * counts or rows. The row count and items come from the ID list, while titles, colors and the
 * values sent on taps come from the other lists at the same position. Taps are not handled here
 * but posted to the Handler given at construction, as a Message whose what is 0 for edit and 1 for
 * delete and whose arg1 is the row's entry from the index list.
 */
package com.pritara.CalendarCore.settings;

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

public class CategoryShowListAdapter extends BaseAdapter {
    /**
     * Source of the row count and of getItem(); it is null until init() runs, so getCount() would
     * throw a NullPointerException before then.
     */
    private List<Integer> IDArrayList = null;
    private List<String> titleArrayList = null;
    private List<Integer> CategoryColorArrayList = null;
    /**
     * Holds the values sent to the Handler in arg1 when a row's button is tapped, so the receiver
     * gets these values and not the row position.
     */
    private List<Integer> indexArrayList = null;
    private LayoutInflater mInflater;
    private Handler mHandler = null;

    /**
     * Selects the schedule icon when true and the diary icon when false.
     */
    private boolean isEvent = false;

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder
    {
         ImageView categoryIcon;
         ImageView editButton;
         ImageView deleteButton;
         TextView titleText;
    }

    public CategoryShowListAdapter( Context context, Handler _mHandler) {
        this.mInflater = LayoutInflater.from(context);
        this.mHandler = _mHandler;
    }

    /**
     * All four lists are indexed by the same row position, so each must be at least as long as
     * _IDArrayList. The lists held before this call are emptied here, which means the caller's
     * earlier list objects end up cleared too; a list passed in again is kept as it is.
     */
    public void init( List<Integer> _IDArrayList, List<String> _titleArrayList, List<Integer> _CategoryColorArrayList, List<Integer> _indexArrayList, boolean _isEvent) {
        if ( IDArrayList != null && IDArrayList != _IDArrayList ) {
            IDArrayList.clear();
            IDArrayList = null;
        }

        if ( titleArrayList != null && titleArrayList != _titleArrayList ) {
            titleArrayList.clear();
            titleArrayList = null;
        }

        if ( CategoryColorArrayList != null && CategoryColorArrayList != _CategoryColorArrayList ) {
            CategoryColorArrayList.clear();
            CategoryColorArrayList = null;
        }

        if ( indexArrayList != null && indexArrayList != _indexArrayList ) {
            indexArrayList.clear();
            indexArrayList = null;
        }

        IDArrayList = _IDArrayList;
        titleArrayList = _titleArrayList;
        CategoryColorArrayList = _CategoryColorArrayList;
        indexArrayList = _indexArrayList;

        isEvent = _isEvent;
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
        // Ids are the plain row position, not the stored ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only new rows are inflated; a recycled convertView already carries its holder as its
        // tag.
        if ( convertView == null ) {
            // When SystemSettings.getW() returns 1080, the _big layouts and drawables are used,
            // here and in the checks below.
            if (SystemSettings.getW() == 1080) {
                convertView = mInflater.inflate(R.layout.event_category_list_item_big, null);
            }
            else {
                convertView = mInflater.inflate(R.layout.event_category_list_item, null);
            }
            holder = new ViewHolder();
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.category_title_text);
            holder.editButton = (ImageView) convertView.findViewById(R.id.category_edit);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.category_delete);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        if ( isEvent == true ) {
            if (SystemSettings.getW() == 1080) {
                holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
            }
            else {
                holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
            }
        }
        else {
            if (SystemSettings.getW() == 1080) {
                holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
            }
            else {
                holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
            }
        }

        // MULTIPLY tints the icon with the row's color, so white parts of the drawable take on the
        // full color.
        holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);
        holder.titleText.setText(titleArrayList.get(position));
        holder.titleText.setTextColor(Color.BLACK);

        holder.editButton.setClickable(true);
        // The position is kept as a keyed tag on the button because a recycled row is given a new
        // position each time; the click reads it back at tap time instead of capturing it. Keying
        // by the button's own id leaves the row's holder tag untouched.
        holder.editButton.setTag(holder.editButton.getId(), position);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int buttonPosition = (int) view.getTag(view.getId());

                Message m = new Message();
                m.what = 0;
                // Example: a tap on edit in row 2 with an index list of [5, 7, 9] sends what 0 and
                // arg1 9.
                m.arg1 = indexArrayList.get(buttonPosition);
                mHandler.sendMessage(m);
            }
        });
        if (SystemSettings.getW() == 1080) {
            holder.editButton.setBackgroundResource(R.drawable.setting_edit_big);
        }
        else {
            holder.editButton.setBackgroundResource(R.drawable.setting_edit);
        }

        holder.deleteButton.setClickable(true);
        holder.deleteButton.setTag(holder.deleteButton.getId(), position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int buttonPosition = (int) view.getTag(view.getId());

                Message m = new Message();
                m.what = 1;
                // Same as edit, but with what set to 1.
                m.arg1 = indexArrayList.get(buttonPosition);
                mHandler.sendMessage(m);
            }
        });
        holder.deleteButton.setBackgroundResource(R.drawable.setting_x);

        return convertView;
    }
}
