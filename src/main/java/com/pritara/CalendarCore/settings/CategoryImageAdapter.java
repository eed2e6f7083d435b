/*
 * Adapts a list of image URIs into cells, one ImageView per URI, created up front. Each getView
 * call sets the cell's background, using the selected drawable for the cell at selectedIndex and
 * the plain cube for the others, then loads the URI. When a list of colour filters is set, the
 * filter at the same position tints the image. selectedIndex starts at 0, so the first cell is
 * highlighted until setSelectedIndex is called.
 */
package com.pritara.CalendarCore.settings;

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

public class CategoryImageAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<Uri> mThumbIds;
    public ArrayList<PorterDuffColorFilter> colorFilter;
    int selectedIndex;
    private ImageView[] imageView;


    public CategoryImageAdapter(Context c, ArrayList<Uri> ThumbIds){
        context = c;
        mThumbIds=ThumbIds;
        colorFilter = null;

        // The view array is sized once here, so the positions passed in must stay below the URI
        // count at construction, even if mThumbIds grows later.
        imageView = new ImageView[ThumbIds.size()];
        for (int i=0; i< ThumbIds.size(); i++)
            imageView[i] = new ImageView(c);
    }

    public CategoryImageAdapter(Context c,ArrayList<Uri> ThumbIds,ArrayList<PorterDuffColorFilter> colorFilters){
        context = c;
        mThumbIds=ThumbIds;
        colorFilter = colorFilters;

        imageView = new ImageView[ThumbIds.size()];
        for (int i=0; i< ThumbIds.size(); i++)
            imageView[i] = new ImageView(c);
    }

    public void setSelectedIndex(int _selectedIndex){
        selectedIndex=_selectedIndex;
    }
    /**
     * This only swaps the list; cells pick up the new filters the next time getView runs for them.
     */
    public void setColorFilter(ArrayList<PorterDuffColorFilter> colorFilters){
        colorFilter =colorFilters;
    }

    public int getCount() {
        return mThumbIds.size();
    }

    /**
     * There is no item object, so this always returns null; positions serve as the ids.
     */
    public Object getItem(int position) {
        return null;
    }
    /**
     * Returns the view cached for the position, which may be a recycled view that getView stored
     * there.
     */
    public View getSelectedView(int position){
        return imageView[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {

        if(convertView==null){
            imageView[position].setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }else{
            // A recycled view replaces the cached entry at this position, so later calls and
            // getSelectedView see the view that is on screen.
            imageView[position] = (ImageView) convertView;
        }

        // select cube background
        if(position==selectedIndex){
            // Only an exact SystemSettings.getW() value of 1080 selects the big drawables.
            if (SystemSettings.getW()==1080.0F)
                imageView[position].setBackgroundResource(R.drawable.setting_chiose_big);
            else
                imageView[position].setBackgroundResource(R.drawable.setting_chiose);
        }
        else{
            if (SystemSettings.getW()==1080.0F)
                imageView[position].setBackgroundResource(R.drawable.setting_cube_big);
            else
                imageView[position].setBackgroundResource(R.drawable.setting_cube);
        }

        // show circle appearance
        imageView[position].setImageURI(mThumbIds.get(position));
        // When filters are set, the list must have an entry for every position shown, or get
        // throws.
        if (colorFilter!=null) {
            imageView[position].setColorFilter(colorFilter.get(position));
        }
        return imageView[position];


    }
}
