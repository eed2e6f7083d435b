/*
 * Moves, resizes and rotates sticker image views inside an AbsoluteLayout in response to touch
 * events, keeping a companion frame view (stickerRectView) and the delete and text icons aligned
 * with the sticker. Pinch gestures are turned by the MutliTouch helper into a scale factor and an
 * angle, and each redraw starts from the sticker's original bitmap, so scaling never compounds on
 * an already resized image. A single-finger press selects a sticker and rebuilds its frame, a drag
 * moves both views by the finger's offset from the press point, and two quick presses on a text
 * sticker open the shared EditText over it. The fields keep the selected sticker, the press point
 * and the last text press time between calls, so a press must come before a drag.
 */
package com.pritara.CalendarCore.sticker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds state across touch events, so one instance is meant to serve all stickers of a layout.
 */
public class StickerTouchController {
	/**
	 * Set on each single-finger press; the drag branch reads its degrees and zoom, so a drag needs
	 * an earlier press.
	 */
	StickerImageView selectedSticker;
	/**
	 * Finger x and y, relative to the touched view, recorded on press and release and used as the
	 * drag reference point.
	 */
	int tmpX;
	int tmpY;
	/**
	 * Passed unchanged to CalendarMainActivity.setStickerFunction when the icons are placed around
	 * the frame.
	 */
	int delete_offset = 100;
	/**
	 * Time of the last single press on a text sticker; -1 means none. One field serves every
	 * sticker.
	 */
	long stickerTextTouchTime = -1L;
	MutliTouch mMutliTouch = new MutliTouch();
	/**
	 * Handles a touch on stickerImage v; returns stickerTouch unchanged, except that it becomes
	 * true when a bitmap could not be allocated.
	 */
	public boolean onTouch(View v, StickerImageView stickerRectView, MotionEvent event, int index,
			ImageView deleteImage,ImageView textImage,EditText myText,
			AbsoluteLayout mLayout,ArrayList<Long> stickerLastTime,boolean stickerTouch){
		
		 int action = event.getAction();
	        int mX = (int) event.getX();
	        int mY = (int) event.getY();
	        
	        Bitmap tmp2 = null;
	        Bitmap rectTmp = null;
	        Bitmap tmp3 = null;
	        
	        //縮放
	        if(event.getPointerCount() == 2){
	        	
	        	float[] touchInfo = mMutliTouch.onTouch(v, event);
	        	StickerImageView stickerImage = (StickerImageView)v;
	        	// The gesture factor multiplies the stored zoom, for example 1.5 × 0.9 = 1.35,
	        	// which the clamp below lowers to SCALE_ZOOM (1.1).
	        	float scale = touchInfo[0] * stickerImage.getZoom();
	        	float degrees = touchInfo[1];
	            if(scale < 0.4){
	           	 scale = 0.4f;
	            }
	            
	            if(scale > SCALE_ZOOM) {
	           	 scale = SCALE_ZOOM;
	            }
	            
	            // Center of the sticker before resizing, so it keeps this center as it grows or
	            // shrinks.
	            int i_tmpleft = (v.getLeft() + v.getWidth()/2);
	            int i_tmpTop = (v.getTop() + v.getHeight()/2);
	            
	            try {
					tmp2 = stickerImage.getOriginImageBitmap();
					rectTmp = stickerRectView.getOriginImageBitmap();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return stickerTouch;
				} catch (IOException e) {
					e.printStackTrace();
					return stickerTouch;
				}
				
	            int width =  (int) (tmp2.getWidth() *  scale);
	            int height =  (int) (tmp2.getHeight() *  scale);
	           
	            // Text stickers ignore the pinch scale and are only rotated at their original
	            // size.
	            if(stickerImage.isTextSticker()){
	            	width =tmp2.getWidth();
	            	height = tmp2.getHeight();
	            }
	            
	            if (touchInfo[0] > 0 && tmp2!=null) {
	            	
	            	if(stickerImage.isTextSticker()){
	            		// Zoom 0 is stored for text stickers; a later press resets it to 1, which
	            		// again gives the original size.
	            		scale =0;
	            	}
	 
	            	try {
		            	// Scale first, then rotate; rotation enlarges the bounding box, so later
		            	// layout uses tmp3's real size, not width and height.
		            	tmp3 = Bitmap.createScaledBitmap(tmp2, width, height, true);
		            	Matrix tmpMatrix = new Matrix();
		            	tmpMatrix.setRotate(degrees);
		            	tmp3 = Bitmap.createBitmap(tmp3, 0, 0, tmp3.getWidth(), tmp3.getHeight(), tmpMatrix, true);           	
		    			tmp2.recycle();
		    			stickerImage.setImageBitmap(tmp3);
		    			
		    			// The frame is rect_space pixels larger in each direction, for example
		    			// 220×110 becomes 420×310, and gets the same rotation.
		    			Bitmap rectTmp2 = Bitmap.createScaledBitmap(rectTmp, width+rect_space, height+rect_space, true);
		    			rectTmp.recycle();
		    			rectTmp = Bitmap.createBitmap(rectTmp2, 0, 0, rectTmp2.getWidth(), rectTmp2.getHeight(), tmpMatrix, true);           	
		    			
	            	} catch (OutOfMemoryError e) {
	            		Log.d("StickerTouchController", "out of memory");
	        			System.gc();
	        			stickerTouch = true;
	            		return stickerTouch;
					}
	            	 
	    			stickerRectView.setImageBitmap(rectTmp);
	    			
	    			// Top-left is center minus half the new size: center (300, 400) with a 220×110
	    			// bitmap gives (190, 345).
	    			i_tmpleft = i_tmpleft - tmp3.getWidth()/2;
	    		    i_tmpTop = i_tmpTop - tmp3.getHeight()/2;
	    		    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(tmp3.getWidth(), tmp3.getHeight(), i_tmpleft, i_tmpTop);
	    		    stickerImage.setLayoutParams(params); 
	    		    stickerImage.setDegrees(degrees);
	    		    stickerImage.setZoom(scale);
	    			
	    			// The frame is centered again from v's bounds, using its own larger size.
	    			i_tmpleft = (v.getLeft() + v.getWidth()/2);
		            i_tmpTop = (v.getTop() + v.getHeight()/2);
	    			
	    			i_tmpleft = i_tmpleft - rectTmp.getWidth()/2;
	    		    i_tmpTop = i_tmpTop - rectTmp.getHeight()/2;
	    		    AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(rectTmp.getWidth(), rectTmp.getHeight(), i_tmpleft, i_tmpTop);
	    		    stickerRectView.setLayoutParams(params2);
	    		    
	    		    // Places the delete and text icons from the frame's position and size.
	    		    CalendarMainActivity.setStickerFunction(params2.x,params2.y,rectTmp.getWidth(),
					rectTmp.getHeight(),
					deleteImage,textImage,delete_offset);
	    			stickerRectView.setDegrees(degrees);
               	 stickerRectView.setZoom(scale);
	    		    
	            }
	        } else {
	        	AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
				switch (action) {
				 	case MotionEvent.ACTION_DOWN: {
				 		
				 		 long thisTime = System.currentTimeMillis();
				 		// Presses are ignored unless the caller passes stickerTouch as true.
				 		if(stickerTouch == true){
			            	// The icons are removed here and added again below, so they are never
			            	// added to the layout twice.
			            	mLayout.removeView(deleteImage);
			            	mLayout.removeView(textImage);
			            	
			            	// Touching another sticker while the editor is open ends editing on
			            	// the previous one.
			            	if(myText.isShown() && selectedSticker!=v){
			    				selectedSticker.setEditMode(false);
			    				mLayout.removeView(myText);
			    				myText.setVisibility(View.GONE);
			    			}
			           	    
			            	 selectedSticker = (StickerImageView)v;
			            	 int i_tmpleft = (v.getLeft() + v.getWidth()/2);
				             int i_tmpTop = (v.getTop() + v.getHeight()/2);
				             
				            
				             try {
									tmp2 = selectedSticker.getOriginImageBitmap();								
									rectTmp = stickerRectView.getOriginImageBitmap();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								// This break leaves the whole switch, so the press does nothing if
								// a bitmap cannot be read.
								break;
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
				             
				             // Restores the zoom of 0 stored for text stickers after a pinch, so
				             // the size below is the original.
				             if(selectedSticker.getZoom() == 0)selectedSticker.setZoom(1);
				             
				             int width =  (int) (tmp2.getWidth() *  selectedSticker.getZoom());
				             int height =  (int) (tmp2.getHeight() *  selectedSticker.getZoom());			            
				            
							 try {						
								 	tmp3 = Bitmap.createScaledBitmap(tmp2, width, height, true);
								
								 	Matrix tmpMatrix = new Matrix();
								 
									tmpMatrix.setRotate(selectedSticker.getDegrees());
									
									tmp3 = Bitmap.createBitmap(tmp3, 0, 0, tmp3.getWidth(), tmp3.getHeight(), tmpMatrix, true);				
					    			tmp2.recycle();
					    			
									//we will creating a rect bitmap that is 200 pixel bigger;	
					    			Bitmap rectTmp2 = Bitmap.createScaledBitmap(rectTmp, width+rect_space, height+rect_space, true);
					    			rectTmp.recycle();
					    			rectTmp = Bitmap.createBitmap(rectTmp2, 0, 0, rectTmp2.getWidth(), rectTmp2.getHeight(), tmpMatrix, true);    			
					    			
							} catch (OutOfMemoryError e) {
								Log.d("StickerTouchController", "out of memory");
			        			System.gc();
			        			stickerTouch = true;
			            		break;
							}
							
							
				            stickerRectView.setImageBitmap(rectTmp);
				            
				            i_tmpleft = i_tmpleft - rectTmp.getWidth()/2;
				    		i_tmpTop = i_tmpTop - rectTmp.getHeight()/2;
					        AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(rectTmp.getWidth(), rectTmp.getHeight(), i_tmpleft, i_tmpTop);
					        stickerRectView.setLayoutParams(params2);
					        
					       // The frame copies the sticker's angle and zoom so a later pinch or
					       // drag starts from the same values.
					       stickerRectView.setDegrees(selectedSticker.getDegrees());
					       stickerRectView.setZoom(selectedSticker.getZoom());       
					       stickerRectView.setVisibility(View.VISIBLE);
					       
					      
				    		deleteImage.setVisibility(View.VISIBLE);
				    		textImage.setVisibility(View.VISIBLE);
				    		
				    		// The text icon is shown only for text stickers.
				    		if(!selectedSticker.isTextSticker()){
				    			textImage.setVisibility(View.GONE);
				    		}
				    		
				    		mLayout.addView(deleteImage);
				    		mLayout.addView(textImage);
				    		
				    		CalendarMainActivity.setStickerFunction(params2.x,params2.y,rectTmp.getWidth(),
									rectTmp.getHeight(),
									deleteImage,textImage,delete_offset);

				    		
				    		tmpX = mX;
				    		tmpY = mY;

				    		// Clears this sticker's entry in the caller's list of last touch
				    		// times.
				    		stickerLastTime.set(index, -1L);
				    		
				    		// A second press within 250 ms of the previous one counts as a double
				    		// tap and opens the editor; otherwise this press's time is stored and
				    		// waits for the next.
				    		if(selectedSticker.isTextSticker() &&   (thisTime - this.stickerTextTouchTime) <250){
					    		// Resetting the time means a third quick press starts a new double
					    		// tap.
					    		stickerTextTouchTime = -1;
					    		
					    		selectedSticker.setEditMode(true);
					    		
								myText.setText(selectedSticker.getText());
								myText.setTextColor(selectedSticker.getTextColor());
								myText.setBackgroundColor(Color.TRANSPARENT);
								myText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
								myText.setTextSize(13);
								
								// The EditText takes the sticker's own layout params, so it covers
								// the sticker exactly.
								AbsoluteLayout.LayoutParams textParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
								myText.setLayoutParams(textParams);
								myText.setVisibility(View.VISIBLE);
								mLayout.addView(myText);
								myText.postInvalidate();
								selectedSticker.setEditMode(true);
							}else{
								stickerTextTouchTime = thisTime;
							}
			           }
					break;
				}

				case MotionEvent.ACTION_MOVE: {		      	                	

						if(stickerTouch) {
							 boolean stopx = false;
				             boolean stopy = false;
				             // getX and getY are relative to v, which moves with the finger, so mX
				             // - tmpX is the movement since the last event and tmpX need not
				             // change during a drag.
				             params.x = params.x+mX - tmpX;
				             params.y = params.y+ mY -tmpY;
				             
				             int icon_x =  params.x;
				             int icon_y =  params.y;
				             
				             if(icon_x != params.x) stopx = true;
				             if(icon_y != params.y) stopy = true;
				             
				             params.x = icon_x;
				             params.y = icon_y;
		
				             v.setLayoutParams(params);
				             v.postInvalidate();
				             
				             // The frame moves by the same step as the sticker, so both stay
				             // centered on each other.
				             AbsoluteLayout.LayoutParams params2 = (AbsoluteLayout.LayoutParams) stickerRectView.getLayoutParams();
				             
				             if(!stopx)
				             params2.x = params2.x+mX - tmpX;
				             
				             if(!stopy)
				             params2.y = params2.y+ mY -tmpY;
				             
				             stickerRectView.setLayoutParams(params2);
				             
				             // Uses the frame's current width and height because no new bitmap is
				             // made while dragging.
				             CalendarMainActivity.setStickerFunction(params2.x,params2.y,
				     				stickerRectView.getWidth(),
				     				stickerRectView.getHeight(),
				     				deleteImage,textImage,delete_offset);
				             stickerRectView.setDegrees(selectedSticker.getDegrees());
				             stickerRectView.setZoom(selectedSticker.getZoom());										                   
						}
						break;
					}
					
					 case MotionEvent.ACTION_UP:
						 	// The release point becomes the reference for the next drag.
						 	tmpX = mX;
				    		tmpY = mY;
							break;
					}
	        	}
		return stickerTouch;		
	}


	/**
	 * Extra pixels added to each side length of the frame bitmap.
	 */
	int rect_space = 200;
	/**
	 * Upper bound for the stored zoom; the lower bound 0.4 is written inline.
	 */
	final float SCALE_ZOOM = 1.1f;
	/**
	 * Pinch-only form: the gesture is measured on mainView while v is resized; single-finger
	 * events change nothing and only return stickerTouch.
	 */
	public boolean onTouch(View mainView, View v, StickerImageView stickerRectView, MotionEvent event, int index,
			ImageView deleteImage,ImageView textImage,EditText myText,
			AbsoluteLayout mLayout,ArrayList<Long> stickerLastTime,boolean stickerTouch){
		
		 int action = event.getAction();
	        int mX = (int) event.getX();
	        int mY = (int) event.getY();
	        
	        Bitmap tmp2 = null;
	        Bitmap rectTmp = null;
	        Bitmap tmp3 = null;
	        
	        //縮放
	        if(event.getPointerCount() == 2){
	        	
	        	float[] touchInfo = mMutliTouch.onTouch(mainView, event);
	        	StickerImageView stickerImage = (StickerImageView)v;
	        	float scale = touchInfo[0] * stickerImage.getZoom();
	        	float degrees = touchInfo[1];
	        	Log.d("StickerTouchController", "touchInfo[0]="+touchInfo[0]);
	            if(scale < 0.4){
	           	 scale = 0.4f;
	            }
	            
	            if(scale > SCALE_ZOOM) {
	           	 scale = SCALE_ZOOM;
	            }
	            
	            int i_tmpleft = (v.getLeft() + v.getWidth()/2);
	            int i_tmpTop = (v.getTop() + v.getHeight()/2);
	            
	            try {
					tmp2 = stickerImage.getOriginImageBitmap();
					rectTmp = stickerRectView.getOriginImageBitmap();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return stickerTouch;
				} catch (IOException e) {
					e.printStackTrace();
					return stickerTouch;
				}
				
	            int width =  (int) (tmp2.getWidth() *  scale);
	            int height =  (int) (tmp2.getHeight() *  scale);
	           
	            if(stickerImage.isTextSticker()){
	            	width =tmp2.getWidth();
	            	height = tmp2.getHeight();
	            }
	            
	            if (touchInfo[0] > 0 && tmp2!=null) {
	            	
	            	if(stickerImage.isTextSticker()){
	            		scale =0;
	            	}
	 
	            	try {
		            	tmp3 = Bitmap.createScaledBitmap(tmp2, width, height, true);
		            	Matrix tmpMatrix = new Matrix();
		            	tmpMatrix.setRotate(degrees);
		            	tmp3 = Bitmap.createBitmap(tmp3, 0, 0, tmp3.getWidth(), tmp3.getHeight(), tmpMatrix, true);           	
		    			tmp2.recycle();
		    			stickerImage.setImageBitmap(tmp3);
		    			
		    			Bitmap rectTmp2 = Bitmap.createScaledBitmap(rectTmp, width+rect_space, height+rect_space, true);
		    			rectTmp.recycle();
		    			rectTmp = Bitmap.createBitmap(rectTmp2, 0, 0, rectTmp2.getWidth(), rectTmp2.getHeight(), tmpMatrix, true);           	
		    			
	            	} catch (OutOfMemoryError e) {
	            		Log.d("StickerTouchController", "out of memory");
	        			System.gc();
	        			stickerTouch = true;
	            		return stickerTouch;
					}
	            	 
	    			stickerRectView.setImageBitmap(rectTmp);
	    			
	    			// Same recentering as the other pinch path: the center stays and the top-left
	    			// moves by half the new size.
	    			i_tmpleft = i_tmpleft - tmp3.getWidth()/2;
	    		    i_tmpTop = i_tmpTop - tmp3.getHeight()/2;
	    		    AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(tmp3.getWidth(), tmp3.getHeight(), i_tmpleft, i_tmpTop);
	    		    stickerImage.setLayoutParams(params); 
	    		    stickerImage.setDegrees(degrees);
	    		    stickerImage.setZoom(scale);
	    			
	    			i_tmpleft = (v.getLeft() + v.getWidth()/2);
		            i_tmpTop = (v.getTop() + v.getHeight()/2);
	    			
	    			i_tmpleft = i_tmpleft - rectTmp.getWidth()/2;
	    		    i_tmpTop = i_tmpTop - rectTmp.getHeight()/2;
	    		    AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(rectTmp.getWidth(), rectTmp.getHeight(), i_tmpleft, i_tmpTop);
	    		    stickerRectView.setLayoutParams(params2);
	    		    
	    		    CalendarMainActivity.setStickerFunction(params2.x,params2.y,rectTmp.getWidth(),
					rectTmp.getHeight(),
					deleteImage,textImage,delete_offset);
	    		    
	    			stickerRectView.setDegrees(degrees);
              stickerRectView.setZoom(scale);
	    		    
	            }
	        }
	        
	        return stickerTouch;
	        
		}
	

	 /**
	  * Clamps x so at most a third of width lies left of 0, and it may not go past getW() minus a
	  * third of width; with getW() of 1080 and width 300, x stays in -100 to 980.
	  */
	 public int checkLeft (int x, int width) {
	     if (x > SystemSettings.getW() - width/3) {
	         x = (int) (SystemSettings.getW() - width/3); // RIGHT
	     }else if (x < 0 - width/3) { 
	         x = 0 - width/3; // LEFT
	     }
	     return x;
	 }
	 
	 /**
	  * Same rule as checkLeft for y, against SystemSettings.getH().
	  */
	 public int checkTop (int y, int height) {
	     if (y > SystemSettings.getH() - height/3) { // BOTTOM
	         y = (int) (SystemSettings.getH() - height/3);
	     }else if (y < 0 - height/3)  { // TOP
	         y = 0 - height/3;
	     }
	     return y;
	 }
	
}
