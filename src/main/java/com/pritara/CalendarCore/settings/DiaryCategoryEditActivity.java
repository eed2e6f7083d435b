/*
 * Screen for adding a diary category or editing one: the caller's extras oldTitle and oldColor
 * decide the mode, and an empty title means add. A grid offers each color in CategoryColors.arrays
 * after the first entry, and the tapped cell's position becomes selectedIndex, which is saved to
 * the database as that position plus one. On confirm, the title is checked against the
 * diary_category table. Then either a new row is inserted, or the matching category rows and every
 * diary row using the old title are rewritten, and the activity finishes with RESULT_OK. The back
 * button also finishes with RESULT_OK, without saving.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.util.ArrayList;
import java.util.List;

public class DiaryCategoryEditActivity extends Activity {
    public static final String DEBUG = DiaryCategoryEditActivity.class.getName();

    ImageView backButton;
    ImageView addButton;
    ViewGroup bgView;
    ImageView gridBgView;
    EditText titleEditText;
    TextView titleView;

    private CategoryImageAdapter mImageAdapter;
    /**
     * Grid cell currently drawn as selected, kept so the next tap can restore its plain
     * background.
     */
    View tmpSelectedView = null;
    /**
     * Grid position, which is one less than the matching index in CategoryColors.arrays: cell 0
     * holds arrays[1].
     */
    int selectedIndex = 0;
    /**
     * True when an existing category is being edited, that is, when oldTitle was not empty.
     */
    boolean EditMode = false;
    String oldCategoryTitle = "";
    /**
     * Color of the edited category, matched against CategoryColors.arrays to preselect its cell;
     * Bundle.getInt gives 0 when the extra is absent.
     */
    int oldcategoryColor = 0;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (SystemSettings.getW() == 1080){
            setContentView(R.layout.event_category_edit_big);
        }
        else {
            setContentView(R.layout.event_category_edit);
        }
        mContext = this;
        titleEditText = (EditText) findViewById(R.id.button_edit_title);
        // Extras must be present and must hold oldTitle: a missing bundle throws at getString, and
        // a missing title throws at equals.
        Bundle params = getIntent().getExtras();
        oldCategoryTitle = params.getString("oldTitle");
        oldcategoryColor = params.getInt("oldColor");
        titleView = ((TextView)findViewById(R.id.setting_title));
        if ( oldCategoryTitle.equals("") == true ) {
            EditMode = false;
            titleView.setText(R.string.category_diary_add_title);
        }
        else {
            EditMode = true;
            titleEditText.setText(oldCategoryTitle);
            titleView.setText(R.string.category_diary_self_title);
        }
        backButton = (ImageView) findViewById(R.id.setting_back);
        addButton = (ImageView) findViewById(R.id.setting_set_category);
        bgView = (ViewGroup) findViewById(R.id.setting_category_bg);
        bgView.setBackgroundResource(R.drawable.setting_bg3);
        gridBgView = (ImageView) findViewById(R.id.setting_ns_bar);
        if (SystemSettings.getW() == 1080){
            gridBgView.setImageResource(R.drawable.setting_nd_bar2_big);
        }
        else {
            gridBgView.setImageResource(R.drawable.setting_nd_bar2);
        }

        backButton.setOnClickListener(mOnClickListener);
        addButton.setOnClickListener(mOnClickListener);

        ArrayList<PorterDuffColorFilter> colorFilters = new ArrayList<>();
        ArrayList<Uri> iconPaths = new ArrayList<>();
        // Stays 0, the first cell, when oldColor matches no color from arrays[1] onward.
        selectedIndex = 0;
        // Starts at 1, so arrays[0] never appears in the grid and cell i-1 shows arrays[i];
        // SRC_ATOP paints the color over the icon's opaque pixels.
        for ( int i=1; i<CategoryColors.arrays.length; i++) {
            if (SystemSettings.getW() == 1080){
                iconPaths.add(Uri.parse("android.resource://com.pritara.P714Calendar/2131165630"));
            }
            else {
                iconPaths.add(Uri.parse("android.resource://com.pritara.P714Calendar/2131165629"));
            }
            colorFilters.add(new PorterDuffColorFilter(CategoryColors.arrays[i], PorterDuff.Mode.SRC_ATOP));

            // Example: if oldColor equals arrays[3], selectedIndex becomes 2, the third cell; if
            // several entries match, the last one wins.
            if (oldcategoryColor == CategoryColors.arrays[i]) {
                selectedIndex = i - 1;
            }
        }

        mImageAdapter = new CategoryImageAdapter(mContext, iconPaths, colorFilters);

        GridView gridView = (GridView) findViewById(R.id.category_grid);
        // The adapter is told the selection before it is attached, and the view returned by
        // getSelectedView is kept as tmpSelectedView, whose background the first tap resets.
        mImageAdapter.setSelectedIndex(selectedIndex);
        gridView.setAdapter(mImageAdapter);
        tmpSelectedView = mImageAdapter.getSelectedView(selectedIndex);
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previously selected cell goes back to the plain cube background and the
                // tapped cell gets the chosen one; the new position is then stored both here and
                // in the adapter.
                if (SystemSettings.getW() == 1080){
                    tmpSelectedView.setBackgroundResource(R.drawable.setting_cube_big);
                    view.setBackgroundResource(R.drawable.setting_chiose_big);
                }
                else {
                    tmpSelectedView.setBackgroundResource(R.drawable.setting_cube);
                    view.setBackgroundResource(R.drawable.setting_chiose);
                }
                tmpSelectedView = view;
                selectedIndex = position;
                mImageAdapter.setSelectedIndex(selectedIndex);
            }
        });
    }

    /**
     * Inserts one diary_category row holding the string "null", the title, the color number and an
     * empty string, in that order; every helper in this class calls createTable() before use.
     */
    private void addNewCategory(int index, String categoryTitle) {
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);

        iGameDB.setTable("diary_category");
        iGameDB.createTable();

        List<String> insertValue = new ArrayList<>();

        // The stored color is the grid position plus one, which is the CategoryColors.arrays index
        // of that cell; for example, cell 0 stores "1".
        String ColorString = String.valueOf(index + 1);
        insertValue.add("null");
        insertValue.add(categoryTitle);
        insertValue.add(ColorString);
        insertValue.add("");

        iGameDB.insert(insertValue);
        iGameDB.close();

    }

    /**
     * Finds every diary_category row whose title equals the old title, fetching only column 0, and
     * rewrites the title and color of each row by that key.
     */
    private void updateCategory(int index, String categoryTitle, String oldCategoryTitle) {
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);

        iGameDB.setTable("diary_category");
        iGameDB.createTable();

        int[] queryShow = {0};
        String[] queryCondition = {oldCategoryTitle};
        String queryKey = "title=?";

        String ColorString = String.valueOf(index + 1);
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        for ( int i=0; i<queryResult.size(); i++ ) {
            String onResult = (String) queryResult.get(i);
            // Query rows come back as one string joined by "pritara_split". Field 0 is column 0,
            // which is the key passed to update().
            String category_id = onResult.split("pritara_split")[0];

            List<String> updateKey = new ArrayList<String>();
            List<String> updateValue = new ArrayList<String>();

            updateKey.add("title");
            updateValue.add(categoryTitle);
            updateKey.add("color");
            updateValue.add(ColorString);

            iGameDB.update(category_id, updateKey, updateValue);
        }

        iGameDB.close();
    }

    /**
     * Moves every diary row whose category equals the old title over to the new title, so entries
     * follow a renamed category.
     */
    private void changeDiaryCategory(String categoryTitle, String oldCategoryTitle ) {
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);

        iGameDB.setTable("diary");
        iGameDB.createTable();

        int[] queryShow = {0};
        String[] queryCondition = {oldCategoryTitle};
        String queryKey = "category=?";
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        for ( int i=0; i<queryResult.size(); i++ ) {
            String onResult = (String) queryResult.get(i);
            String diaryId = onResult.split("pritara_split")[0];

            List<String> updateKey = new ArrayList<String>();
            List<String> updateValue = new ArrayList<String>();

            updateKey.add("category");
            updateValue.add(categoryTitle);

            iGameDB.update(diaryId, updateKey, updateValue);
        }

        iGameDB.close();
    }

    /**
     * True when some row in dbName already has both this title and the color of grid position
     * index; only column 0 is fetched, because only the row count matters.
     */
    private boolean istheSameCategoryColor(int index, String categoryTitle, String dbName) {
        String ColorString = String.valueOf(index + 1);
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);

        iGameDB.setTable(dbName);
        iGameDB.createTable();

        int[] queryShow = {0};
        String[] queryCondition = {categoryTitle, ColorString};
        String queryKey = "title=? AND color=?";
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        iGameDB.close();

        return queryResult.size() > 0;
    }

    /**
     * Matches on title only, so neither an add nor a rename can give two categories one title,
     * whatever their colors.
     */
    private boolean isExistCategory(String categoryTitle, String dbName) {
        DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);

        iGameDB.setTable(dbName);
        iGameDB.createTable();

        int[] queryShow = {0};
        String[] queryCondition = {categoryTitle};
        String queryKey = "title=?";
        List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);
        iGameDB.close();

        return queryResult.size() > 0;
    }

    /**
     * Back and a completed save both finish with RESULT_OK, so the caller cannot tell them apart
     * by result code.
     */
    private void backToLastActivity() {
        setResult(RESULT_OK);
        finish();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.setting_back:
                    backToLastActivity();
                    break;
                case R.id.setting_set_category:
                    boolean check;

                    String newTitle = titleEditText.getText().toString();
                    // An empty title is refused with a toast, and the screen stays open.
                    if ( newTitle.compareTo("") == 0 ) {
                        Toast.makeText(mContext, R.string.category_input, Toast.LENGTH_LONG).show();
                        break;
                    }

                    if ( EditMode == true ) {
                        // In edit mode an existing title and color pair is refused, which also
                        // catches saving with nothing changed; for example, editing "Work" without
                        // changing its title or color finds its own row and shows
                        // event_category_diff.
                        check = istheSameCategoryColor(selectedIndex, newTitle, "diary_category");
                        if ( check == true ) {
                            Toast.makeText(mContext, R.string.event_category_diff, Toast.LENGTH_LONG).show();
                            break;
                        }
                        else if ( !newTitle.equals(oldCategoryTitle) && isExistCategory(newTitle, "diary_category") ) {
                            // A new title may not be one that another category already has.
                            Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
                            break;
                        }
                        else {
                            // Diary entries are moved to the new title first, and then the
                            // category row is updated; both look up rows by oldCategoryTitle.
                            changeDiaryCategory(newTitle, oldCategoryTitle);
                            updateCategory(selectedIndex, newTitle, oldCategoryTitle);
                            Toast.makeText(mContext, R.string.event_category_update, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // Add mode refuses any title already in the table, whatever color is
                        // chosen.
                        check = isExistCategory(newTitle, "diary_category");
                        if ( check == true ) {
                            Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
                            break;
                        }
                        else {
                            addNewCategory(selectedIndex, newTitle);
                            Toast.makeText(mContext, R.string.event_category_add, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reached only after a successful save; each refusal above breaks out before
                    // this, leaving the screen open.
                    backToLastActivity();
                    break;
            }
        }
    };
}
