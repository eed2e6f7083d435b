package com.pritara.CalendarCore.sticker;

import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;

/**
 * Grid adapter that shows one ImageView per Uri in mThumbIds. getItem and getItemId both return
 * the position itself.
 */
public class ImageAdapter extends BaseAdapter {

    private Context context;
    public ArrayList<Uri> mThumbIds;
    private PorterDuffColorFilter colorFilter;

    public ImageAdapter(Context c, ArrayList<Uri> thumbIds) {
        context = c;
        mThumbIds = thumbIds;
        colorFilter = null;
    }

    public ImageAdapter(Context c, ArrayList<Uri> thumbIds,
            PorterDuffColorFilter filter) {
        context = c;
        mThumbIds = thumbIds;
        colorFilter = filter;
    }

    /**
     * The old list is emptied before the swap, so any other holder of that same list object also
     * sees it empty; the list handed in is kept whole even when it is that same list.
     */
    public void setThumbIds(ArrayList<Uri> thumbIds) {
        if (mThumbIds != null && mThumbIds != thumbIds) {
            mThumbIds.clear();
            mThumbIds = null;
        }
        mThumbIds = thumbIds;
    }

    public void setColorFilter(PorterDuffColorFilter filter) {
        colorFilter = filter;
    }

    @Override
    public int getCount() {
        // mThumbIds must not be null here.
        return mThumbIds.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // create a new ImageView for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            int w, h;
            // Only an exact width of 1080 picks the big dimensions. Each side is 70% of the
            // dimension, truncated, e.g. 101 px gives 70 px.
            if (SystemSettings.getW() == 1080.0f) {
                w =(int) (context.getResources().getDimension(R.dimen.stickerbook_item_w_big)*0.7f);
                h=(int) (context.getResources().getDimension(R.dimen.stickerbook_item_h_big)*0.7f);
            } else {
                w =(int) (context.getResources().getDimension(R.dimen.stickerbook_item_w)*0.7f);
                h=(int) (context.getResources().getDimension(R.dimen.stickerbook_item_h)*0.7f);
            }
           
            imageView.setLayoutParams(new AbsListView.LayoutParams(w, h));

        } else {
            // A recycled view keeps its earlier size; its filter is set or cleared below.
            imageView = (ImageView) convertView;
        }

        imageView.setImageURI(mThumbIds.get(position));
        if (colorFilter != null)
            imageView.setColorFilter(colorFilter);
        else
            imageView.clearColorFilter();
        return imageView;
    }

}
