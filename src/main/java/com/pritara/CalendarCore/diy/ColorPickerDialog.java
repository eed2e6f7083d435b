package com.pritara.CalendarCore.diy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pritara.P714Calendar.R;

/**
 * Palette dialog. The caller sets the content view (color_picker or shape_picker) and then calls
 * setColorPickView, plus setGridView for the shape picker. In colour mode a pick reports
 * colorChanged and closes; in shape mode a colour pick re-tints the shapes (ShapeColorChanged) and a
 * shape pick reports ShapeChanged(shape drawable id, colour) and closes. Colour 0 means untinted.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);

		void ShapeColorChanged(int color);

		void ShapeChanged(int shape, int color);
	}

	static final int[] SHAPES = { R.drawable.diy_shape_circle, R.drawable.diy_shape_square,
			R.drawable.diy_shape_frame };

	Context mContext;
	private OnColorChangedListener mListener;
	private int mColor;
	private int[] mColors;
	private GridView shapeGrid;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mContext = context;
		mListener = listener;
		mColor = initialColor;
	}

	public void setColorPickView() {
		mColors = mContext.getResources().getIntArray(R.array.diy_colors);
		GridView colorGrid = (GridView) findViewById(R.id.color_grid);
		colorGrid.setAdapter(new CellAdapter(mColors.length, false));
		colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mColor = mColors[position];
				if (shapeGrid != null) {
					mListener.ShapeColorChanged(mColor);
					((BaseAdapter) shapeGrid.getAdapter()).notifyDataSetChanged();
				} else {
					mListener.colorChanged(mColor);
					dismiss();
				}
			}
		});
	}

	public void setGridView() {
		shapeGrid = (GridView) findViewById(R.id.shape_grid);
		shapeGrid.setAdapter(new CellAdapter(SHAPES.length, true));
		shapeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListener.ShapeChanged(SHAPES[position], mColor);
				dismiss();
			}
		});
	}

	/** Cells of the colour grid (plain swatches) or of the shape grid (tinted shapes). */
	class CellAdapter extends BaseAdapter {
		int count;
		boolean shapes;

		CellAdapter(int count, boolean shapes) {
			this.count = count;
			this.shapes = shapes;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView cell = (ImageView) convertView;
			if (cell == null) {
				cell = new ImageView(mContext);
				int size = (int) mContext.getResources().getDimension(R.dimen.diy_picker_cell);
				cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
			}
			if (shapes) {
				cell.setImageResource(SHAPES[position]);
				if (mColor != 0)
					cell.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
				else
					cell.clearColorFilter();
			} else {
				cell.setBackgroundColor(mColors[position]);
			}
			return cell;
		}
	}
}
