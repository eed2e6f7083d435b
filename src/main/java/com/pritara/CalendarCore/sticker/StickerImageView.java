/*
 * An ImageView that paints its own stored bitmap and can add a white rectangular frame and a
 * centred line of text. It also carries a sticker's settings (source Uri, angle, zoom, text,
 * colour, size, year, id, index and flags) for other code to read back. setImageBitmap only stores
 * the bitmap here, and onDraw draws it after ImageView's own drawing. One Paint serves both the
 * text and the frame, so the colour and size setters change how text is drawn. The frame and text
 * steps read the stored bitmap's size, so a bitmap is expected before they draw.
 */
package com.pritara.CalendarCore.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("DrawAllocation")
public class StickerImageView extends ImageView {

    /**
     * Set only through setImageBitmap, and drawn at the top-left corner with mPaint in onDraw.
     */
    private Bitmap drawBitmap = null;
    private Paint mPaint;
    private String stickerIndex;
    private String selectYear;
    private Context mContext;
    private Uri imgURI;
    private float zoom;
    private float degrees;
    private int textColor;
    private int textSize;
    /**
     * Stays -1 until setID is called.
     */
    private int ID = -1;
    private String mText = "";
    private boolean isTextSticker = false;
    private boolean edit = false;
    private boolean isSelect = false;
    private boolean isRect = false;// Used for the boundary of selection
    /**
     * Filled in by getMaxLength, and zero until that runs.
     */
    int maxTextLength = 0;

    public StickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The paint starts red at size 20, but textColor and textSize stay 0 until their setters
        // run, so their getters report 0 at first.
        mPaint = new Paint();
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF,
                Typeface.NORMAL);
        mPaint.setTypeface(typeface);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(20);
    }

    public StickerImageView(Context context) {
        super(context);
        mContext = context;
        mPaint = new Paint();
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF,
                Typeface.NORMAL);
        mPaint.setTypeface(typeface);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(20);
    }

    /**
     * Integer-divides the bitmap width by the bounds width of one sample character in the current
     * paint: a 400 px bitmap with a 20 px glyph gives 20. A bitmap must be set first.
     */
    public int getMaxLength() {
        Rect tmpRect = new Rect();
        String tmpText = "熊";
        mPaint.getTextBounds(tmpText, 0, tmpText.length(), tmpRect);

        maxTextLength = drawBitmap.getWidth() / tmpRect.width();
        return maxTextLength;
    }

    @SuppressWarnings("deprecation")
    public Bitmap getOriginImageBitmap() throws FileNotFoundException,
            IOException {
        Bitmap currentBitmap;

        // Outside frame mode this decodes the full image from imgURI through the content resolver,
        // which can throw if the image cannot be opened. Frame mode returns a blank 10 by 10
        // bitmap instead.
        if (!isRect)
            currentBitmap = MediaStore.Images.Media.getBitmap(
                    mContext.getContentResolver(), imgURI);
        else
            currentBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

        return currentBitmap;
    }

    public void releaseImage() {
        // Recycles only below Jelly Bean; on newer systems nothing is released here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (null != drawBitmap) {
                drawBitmap.recycle();
                drawBitmap = null;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setImageBitmap(Bitmap bm) {
        // Before Jelly Bean the previous bitmap is recycled. The new one is stored without being
        // handed to ImageView, so it appears only through onDraw.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (drawBitmap != null) {
                drawBitmap.recycle();
                drawBitmap = null;
            }
        }
        drawBitmap = bm;
    }

    public void setEditMode(boolean isEdit) {
        this.edit = isEdit;
    }

    public boolean isEditMode() {
        return this.edit;
    }

    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (null != drawBitmap) {
            try {
                canvas.drawBitmap(drawBitmap, 0, 0, mPaint);
            } catch (Exception e) {
                Log.d("StickerImageView", "bug....");
                return;
            }

        }

        if (isRect) {
            // The frame borrows the text paint in white; the text colour is put back below.
            int color = mPaint.getColor();
            mPaint.setColor(Color.WHITE);
            // The stroke width of 5 stays on the paint afterwards. The four lines below sit 100 px
            // inside each edge, so a 400 by 300 bitmap gets a frame from (100,100) to (300,200).
            mPaint.setStrokeWidth(5);
            // Angles near a quarter turn, such as 90 or -270, get 90 more: 90 turns the frame by
            // 180, while 45 turns it by 45. Each rotation is about the bitmap's centre.
            if ((degrees > 60 && degrees < 120)
                    || (degrees < -60 && degrees > -120)
                    || (degrees > 240 && degrees < 300)
                    || (degrees < -240 && degrees > -300)) {
                canvas.rotate(degrees + 90, drawBitmap.getWidth() / 2,
                        drawBitmap.getHeight() / 2);
            } else {
                canvas.rotate(degrees, drawBitmap.getWidth() / 2,
                        drawBitmap.getHeight() / 2);
            }

            // 畫線
            // 上
            canvas.drawLine(100, 100, drawBitmap.getWidth() - 100, 100, mPaint);
            // 右
            canvas.drawLine(drawBitmap.getWidth() - 100, 100,
                    drawBitmap.getWidth() - 100, drawBitmap.getHeight() - 100,
                    mPaint);
            // 左
            canvas.drawLine(100, 100, 100, drawBitmap.getHeight() - 100, mPaint);

            // 底
            canvas.drawLine(100, drawBitmap.getHeight() - 100,
                    drawBitmap.getWidth() - 100, drawBitmap.getHeight() - 100,
                    mPaint);
            mPaint.setColor(color);
        }

        // Text is drawn only outside edit mode, centred on the bitmap. With width 400 and text 120
        // wide, x is 140; with height 300 and text 40 tall, y is 150 plus 10, so 160. The canvas
        // turns by degrees again, on top of any rotation made for the frame.
        if (!edit) {
            Rect tmpRect = new Rect();
            mPaint.getTextBounds(mText, 0, mText.length(), tmpRect);
            canvas.rotate(degrees, drawBitmap.getWidth() / 2,
                    drawBitmap.getHeight() / 2);
            canvas.drawText(mText, (drawBitmap.getWidth() - tmpRect.width()) / 2,
                    drawBitmap.getHeight() / 2 + tmpRect.height() / 4, mPaint);
        }

    }

    // ***********original image resource***********
    public void setUri(Uri uri) {
        this.imgURI = uri;
    }

    public String getUri() {
        return this.imgURI.toString();
    }

    // **********last rotation angle***********
    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    public float getDegrees() {
        return this.degrees;
    }

    // **********last zoom***********
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getZoom() {
        return this.zoom;
    }

    // **********String***********
    public void setText(String text) {
        this.mText = text;
    }

    public String getText() {
        return this.mText;
    }

    // **********Text Color***********
    public void setTextColor(int textColor) {
        // Also recolours the shared paint; the frame step borrows that paint and then restores
        // this colour.
        this.textColor = textColor;
        mPaint.setColor(textColor);
    }

    public int getTextColor() {
        return this.textColor;
    }

    // **********Text Size***********
    public void setTextSize(int textSize) {
        // Also resizes the shared paint, which changes the result of getMaxLength.
        this.textSize = textSize;
        mPaint.setTextSize(textSize);
    }

    public int getTextSize() {
        return this.textSize;
    }

    // **********Select Year***********
    public void setSelectYear(String selectYear) {
        this.selectYear = selectYear;
    }

    public String getSelectYear() {
        return selectYear;
    }

    // **********ID***********
    public void setID(int id) {
        this.ID = id;
    }

    public int getID() {
        return this.ID;
    }

    // **********isTextSticker***********
    public void setTextSticker(boolean isText) {
        this.isTextSticker = isText;
    }

    public boolean isTextSticker() {
        return isTextSticker;
    }

    // **********StickerIndex***********
    public void setStickerIndex(String stickerIndex) {
        this.stickerIndex = stickerIndex;
    }

    public String getStickerIndex() {
        return stickerIndex;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isRect() {
        return isRect;
    }

    public void setRect(boolean isRect) {
        this.isRect = isRect;
    }

}
