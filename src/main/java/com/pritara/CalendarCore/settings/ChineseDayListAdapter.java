/*
 * Shows one row per title with a delete button, taking two parallel lists through init(), which
 * must run before the list view asks for rows. A tap on delete is posted to the Handler from the
 * constructor as a Message whose arg1 is the index-list entry at that row; its what is never set,
 * so it keeps the default 0.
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

public class ChineseDayListAdapter extends BaseAdapter {
    /**
     * Source of the row count and items; it is null until init() runs.
     */
    private List<String> titleArrayList = null;
    private List<Integer> indexArrayList = null;
    private LayoutInflater mInflater;
    private Handler mHandler = null;

    static class ViewHolder {
        TextView titleText;
        ImageView deleteButton;
    }

    public ChineseDayListAdapter( Context context, Handler _mHandler) {
        this.mInflater = LayoutInflater.from(context);
        this.mHandler = _mHandler;
    }

    /**
     * The lists held before this call are emptied before being replaced, so the caller's previous
     * list objects are cleared; a list passed in again is kept. indexArrayList must be at least as
     * long as titleArrayList.
     */
    public void init(  List<String> _titleArrayList, List<Integer> _indexArrayList) {
        if (titleArrayList != null && titleArrayList != _titleArrayList) {
            titleArrayList.clear();
            titleArrayList = null;
        }
        if (indexArrayList != null && indexArrayList != _indexArrayList) {
            indexArrayList.clear();
            indexArrayList = null;
        }
        titleArrayList = _titleArrayList;
        indexArrayList = _indexArrayList;
    }

    @Override
    public int getCount() {
        return titleArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return titleArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if ( convertView == null ) {
            // Only fresh rows are inflated; recycled ones reuse the holder kept in their tag.
            convertView = mInflater.inflate(R.layout.remind_daylist_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.remind_title_text);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.remind_delete);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        holder.titleText.setText(titleArrayList.get(position));
        holder.titleText.setTextColor(Color.BLACK);

        holder.deleteButton.setClickable(true);
        // The position is stored as a keyed tag on the button, so a recycled row reports its
        // current position when tapped.
        holder.deleteButton.setTag(holder.deleteButton.getId(), position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int buttonPosition = (int) view.getTag(view.getId());

                Message m = new Message();
                // Example: a tap on row 1 with an index list of [3, 8] sends arg1 8.
                m.arg1 = indexArrayList.get(buttonPosition);
                mHandler.sendMessage(m);
            }
        });
        holder.deleteButton.setBackgroundResource(R.drawable.setting_x);

        return convertView;
    }
}
