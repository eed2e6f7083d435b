/*
 * Binds shop items to list rows. Four lists, set through init, must be kept in step by position:
 * id, bought flag, label and coin price. getView picks normal or large drawables from the screen
 * width. It marks bought items and highlights the row at selectedIndex. A press on the buy button
 * of an item not yet bought sends that row's position to the handler given to the constructor.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.List;

public class ShoppingListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private int userMoney = 0;
	/**
	 * These four lists are parallel. Every position must exist in all of them, or getView throws
	 * IndexOutOfBoundsException.
	 */
	private List<Integer> indexArrayList = null;
	private List<Integer> isBuyArrayList = null;
	private List<String> textArrayList = null;
	private List<Integer> coinArrayList = null;
	private Handler mHandler;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedIndex is called or a buy
	 * button is pressed.
	 */
	int selectedIndex ;
	
	static class ViewHolder {
		ViewGroup rootLayout;
		TextView itemText;
		ImageButton buyIcon;
		ImageButton statusIcon;
		TextView coinText;

    }
    /**
     * Stored as a keyed tag on each buy button, so the shared click listener knows which row it
     * belongs to and whether that item is already bought.
     */
    class CheckInfo{
        int index;
        int checked;        
    }
	
	public ShoppingListAdapter(Context context, Handler h) {
		mInflater = LayoutInflater.from(context);
		mHandler = h;
	}
	public void setUserMoney(int money) {
		userMoney = money;
	}
	
	public void setSelectedIndex(int _selectedIndex){
		selectedIndex = _selectedIndex;
	}
	
	/**
	 * The lists passed on an earlier call are emptied before being replaced. A caller must pass
	 * new list objects each time, since passing the same instance again would hand over an empty
	 * list.
	 */
	public void init(List<Integer> _indexArrayList,
			 List<Integer> _isBuyArrayList,
			 List<String> _textArrayList,
			 List<Integer> _coinArrayList){
		if(indexArrayList!=null){
			indexArrayList.clear();
			indexArrayList = null;
		}
		if(isBuyArrayList!=null){
			isBuyArrayList.clear();
			isBuyArrayList = null;
		}
		if(textArrayList!=null){
			textArrayList.clear();
			textArrayList = null;
		}
		if(coinArrayList!=null){
			coinArrayList.clear();
			coinArrayList = null;
		}
		
		indexArrayList = _indexArrayList;
		isBuyArrayList = _isBuyArrayList;
		textArrayList = _textArrayList;
		coinArrayList = _coinArrayList;		
	}

	@Override
	public int getCount() {
		// init must run before the list view asks for a count, because the list is null until
		// then.
		return indexArrayList.size();		
	}

	@Override
	public Object getItem(int position) {
		return indexArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {

			// A screen width of exactly 1080 selects the large layout, and the same check picks
			// the large drawables below.
			if(SystemSettings.getW() == 1080){
				convertView = mInflater.inflate( R.layout.shopping_item_big, null );
			}else{
			convertView = mInflater.inflate( R.layout.shopping_item, null );
			}
			viewHolder = new ViewHolder();
			   viewHolder.rootLayout = (ViewGroup) convertView.findViewById(R.id.shopping_layout);
	            viewHolder.itemText = (TextView) convertView.findViewById(R.id.shopping_item_text);
	            viewHolder.coinText = (TextView) convertView.findViewById(R.id.shopping_item_coins);
	            viewHolder.statusIcon = (ImageButton) convertView.findViewById(R.id.shopping_item_status);
	            viewHolder.buyIcon = (ImageButton) convertView.findViewById(R.id.shopping_item_buy);
	            // The holder is cached on the recycled row, so lookups by id happen only when a
	            // row is first inflated.
	            convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		 viewHolder.itemText.setText(textArrayList.get(position));
		 viewHolder.itemText.setTextColor(Color.rgb(204,132,54));
		 
		 viewHolder.coinText.setText(String.valueOf(coinArrayList.get(position)));
		 viewHolder.coinText.setTextColor(Color.WHITE);
		 
			// A flag of 1 means the item is bought. Its status icon is hidden, the bought drawable
			// is used and the price is blanked. Any other value is treated as not bought.
			if(isBuyArrayList.get(position)==1){
				CheckInfo mCheckInfo = new CheckInfo();
				mCheckInfo.index = position;
				mCheckInfo.checked = 1;
				viewHolder.statusIcon.setVisibility(View.INVISIBLE);
				// The tag is keyed by the button's own id, and onClick reads it back with
				// view.getId().
				viewHolder.buyIcon.setTag(viewHolder.buyIcon.getId(), mCheckInfo);

				if(SystemSettings.getW() == 1080){
					viewHolder.buyIcon.setBackgroundResource(R.drawable.shop_buy1_big);
				}else{
					viewHolder.buyIcon.setBackgroundResource(R.drawable.shop_buy1);
				}
								
				viewHolder.coinText.setText("");
			}else{
				CheckInfo mCheckInfo = new CheckInfo();
				mCheckInfo.index = position;
				mCheckInfo.checked = 0;
				viewHolder.statusIcon.setVisibility(View.VISIBLE);
				viewHolder.buyIcon.setTag(viewHolder.buyIcon.getId(), mCheckInfo);

				if(SystemSettings.getW() == 1080){
					viewHolder.buyIcon.setBackgroundResource(R.drawable.shop_buy_big);
				}else{
					viewHolder.buyIcon.setBackgroundResource(R.drawable.shop_buy);
				}
				
			}
			
			// A new listener is attached on every bind, because recycled rows must take the
			// current position's CheckInfo.
			viewHolder.buyIcon.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick( View view ) {

						CheckInfo mCheckInfo = (CheckInfo) view.getTag(view.getId());
						int clickPosition = mCheckInfo.index;
						// selectedIndex changes immediately, but the highlight only moves when the
						// rows are drawn again.
						selectedIndex = clickPosition;
						  // Only unbought items notify the handler, with what 0 and arg1 set to
						  // the row position. Pressing a bought item only changes the selection.
						  if(mCheckInfo.checked!=1){
							  view.setTag(view.getId(), mCheckInfo);
								Message m = new Message();
								m.what = 0;
				        		m.arg1 = mCheckInfo.index;
				        		mHandler.sendMessage(m);
						  }
						}
					});
			
		    // The selected row gets the textbar_1 background, and every other row gets the plain
		    // bar. Both are set each time, so recycled rows do not keep an old highlight.
		    if(position == selectedIndex)
		    {
		    	if(SystemSettings.getW() == 1080){
		    		viewHolder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_1_big);
		       }else{
		        viewHolder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_1);
		       }
		    }else{
		    	if(SystemSettings.getW() == 1080){
		        viewHolder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_big);
		     }else{
		        viewHolder.rootLayout.setBackgroundResource(R.drawable.shop_textbar);
		     }
		    }
		
		    
		return convertView;
	}

}
