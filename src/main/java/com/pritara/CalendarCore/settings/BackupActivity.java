/*
 * Backs up the app's database to a Dropbox folder and restores it from there, showing a login
 * panel or a backup/restore panel depending on whether a token is held. loadData creates the
 * Dropbox client and sets up the list once, then lists the remote folder into files, and the
 * selectable titles are rebuilt from that listing. A backup copies the live database to external
 * storage, uploads the copy and lists the folder again. A restore downloads the chosen entry, and
 * the download callback copies the file from external storage over the live database. The OK
 * button handler reads the mode flag, the selected row and the listing.
 */
package com.pritara.CalendarCore.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diary.DiaryEditActivity;
import com.pritara.CalendarCore.settings.DropBoxApi.DownloadFileTask;
import com.pritara.CalendarCore.settings.DropBoxApi.DropboxActivity;
import com.pritara.CalendarCore.settings.DropBoxApi.DropboxClientFactory;
import com.pritara.CalendarCore.settings.DropBoxApi.GetCurrentAccountTask;
import com.pritara.CalendarCore.settings.DropBoxApi.ListFolderTask;
import com.pritara.CalendarCore.settings.DropBoxApi.UploadFileTask;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714Calendar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupActivity extends DropboxActivity{
	public static final String DEBUG="com.pritara.CalendarCore.settings.BackupActivity";
	Context mContext;
	RadioGroup backup_restoreGroup;
	ListView restoreListView;
	/**
	 * Parallel lists rebuilt together by loadBackupDBs_ToList: a backup title, its check state (1
	 * for the selected row, 0 otherwise) and its row position share one index.
	 */
	List<String> _titleArrayList;
	List<Integer> _checkBoxArrayList;
	List<Integer> _indexArrayList;
	RestoreDataListAdapter mRestoreDataListAdapter;
	ImageView okButton,backButton;
	/**
	 * Row whose delete was requested; it stays -1 until a LIST_DELETE message arrives, and
	 * deleteRestoreDBs reads it only after that.
	 */
	int selectDeleteIndex=-1;
	/**
	 * Mirrors the radio group and decides whether the OK button runs backupAction or
	 * restoreAction; it starts in backup mode.
	 */
	boolean isBackupMode=true;
	ViewGroup backUpLayout,restoreLayout,dropboxLayout,backupMainLayout;
    private Button mSubmit,mLogOut;
	InputMethodManager imm;
	EditText backupNameEdit;
	/**
	 * Set by clickCheckBox to the title and position of the selected row; restoreAction and the
	 * download callback read them.
	 */
	String restoreFileName="";
	int restoreFileIndex=0;
	private final boolean useDropbox=true;
	/**
	 * Remote folder listing. It stays null until the first listing succeeds, and while it is null
	 * the list is not bound and restoreAction does nothing.
	 */
	List<Metadata> files=null;
	DbxClientV2 client=null;
	/**
	 * Stays null until loadData first fetches the account, so the client is built and init runs
	 * only once.
	 */
	FullAccount account=null;
	public final static int UPLOAD_FINISH=6;
	public final static int DOWNLOAD_FINISH=3;

	public final static int LOGIN_OK=4;
	public final static int LOGIN_FAILED=5;
	public final static int LIST_CHECKED=1,LIST_DELETE=2;
	/**
	 * Relative to Environment.getDataDirectory(), so the full path becomes
	 * "/data/data/com.pritara.P714Calendar/databases/iGameCalendar.db".
	 */
	public final static String currentDBPath = "/data/com.pritara.P714Calendar/databases/iGameCalendar.db";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// On API levels above 10 this lifts the StrictMode thread checks, so blocking network
		// calls made on the UI thread, such as deleteV2 from a dialog click, are not rejected.
		if(Build.VERSION.SDK_INT > 10){
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}

        // Only an exact SystemSettings.getW() value of 1080 selects the big layout; any other
        // value, larger ones included, gets the normal layout.
        if (SystemSettings.getW() == 1080.0F)
        	setContentView(R.layout.backup_restore_big);
        else
        	setContentView(R.layout.backup_restore);
        mContext=this;
        restoreListView=(ListView)findViewById(R.id.restore_list_view);
        restoreListView.setCacheColorHint(Color.TRANSPARENT);
        backUpLayout=(ViewGroup)findViewById(R.id.backup_layout);
        restoreLayout=(ViewGroup)findViewById(R.id.restore_layout);
        dropboxLayout=(ViewGroup)findViewById(R.id.dropbx_login_layout);
        backupMainLayout=(ViewGroup)findViewById(R.id.backup_main_layout);
        okButton=(ImageView)findViewById(R.id.backup_restore_ok);
        backButton=(ImageView)findViewById(R.id.backup_back);
        backupNameEdit=(EditText)findViewById(R.id.backup_name_edit);
        okButton.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        // Both panels start hidden; updateUI at the end of onCreate reveals the right one.
        dropboxLayout.setVisibility(View.GONE);
        backupMainLayout.setVisibility(View.GONE);

		backUpLayout.setVisibility(View.VISIBLE);
		backup_restoreGroup =(RadioGroup)findViewById(R.id.data_backup_restore_radioGroup);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        mSubmit = (Button) findViewById(R.id.auth_button);
        mLogOut = (Button) findViewById(R.id.logout_dropbox);

        // Button press event listener
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Log in to Dropbox
                if (hasToken()) {
                    updateUI();
                } else {
                    // Start the remote authentication
					Auth.startOAuth2Authentication(mContext, "YOUR_DROPBOX_APP_KEY");
                }
            }
        });

        mLogOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// logOut runs first so that updateUI sees no token and shows the login panel
            	// again.
            	logOut();
            	updateUI();
            }
        });

        updateUI();
    }

	/**
	 * Creates the list adapter with a handler, so rows can post LIST_CHECKED and LIST_DELETE
	 * messages back, and wires the mode switch. It must run before any listing is loaded, because
	 * loadBackupDBs_ToList uses the adapter once files is set.
	 */
	void init(){
		MyHandler myHandler=new MyHandler();
		mRestoreDataListAdapter=new RestoreDataListAdapter(this,myHandler);
		backup_restoreGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.data_backup)
				{
					isBackupMode=true;
					backUpLayout.setVisibility(View.VISIBLE);
					restoreLayout.setVisibility(View.GONE);
					// The list is rebuilt on every mode change so that the adapter's isBackup flag
					// matches the new mode.
					loadBackupDBs_ToList();
				}
				else
				{
					// The keyboard is hidden because the name field disappears with the backup
					// panel.
					imm.hideSoftInputFromWindow(backupNameEdit.getWindowToken(), 0);
					isBackupMode=false;
					backUpLayout.setVisibility(View.GONE);
					restoreLayout.setVisibility(View.VISIBLE);
					loadBackupDBs_ToList();
				}
			}			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();

	}

	/**
	 * Lists "/Catlendar/" behind a spinner the user cannot cancel. Whatever the outcome, the
	 * titles and panels are rebuilt afterwards.
	 */
	private void downloadDBFromDropbox() {
		// Create a progress dialog
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Loading");
		dialog.show();

		// Get files and folder metadata from the Dropbox backup folder
		new ListFolderTask(DropboxClientFactory.getClient(), new ListFolderTask.Callback() {
			@Override
			public void onDataLoaded(ListFolderResult result) {
				// Dismiss the progress dialog
				dialog.dismiss();

				// Display the files and folders list
				files = Collections.unmodifiableList(new ArrayList<Metadata>(result.getEntries()));
				loadBackupDBs_ToList();
				updateUI();
			}

			@Override
			public void onError(Exception e) {
				// catch error
				dialog.dismiss();
				// On error files keeps its previous value, so the list shows the last successful
				// listing, or stays unbound if there was none.
				loadBackupDBs_ToList();
				updateUI();
				Log.e("xxxxx", "Failed to list folder.", e);
				Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
			}
		}).execute("/Catlendar/");
	}

	/**
	 * The token alone decides the layout: with a token the backup/restore panel, the log-out
	 * button and the mode switch show; without one only the login panel does.
	 */
	private void updateUI() {
		if (hasToken()) {
			dropboxLayout.setVisibility(View.GONE);
			backupMainLayout.setVisibility(View.VISIBLE);
			mLogOut.setVisibility(View.VISIBLE);
			backup_restoreGroup.setVisibility(View.VISIBLE);
		}else{
			dropboxLayout.setVisibility(View.VISIBLE);
			backupMainLayout.setVisibility(View.GONE);
			mLogOut.setVisibility(View.GONE);
			backup_restoreGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds three parallel lists of equal length: titles, check states (0 means unchecked) and
	 * row indexes. The adapter is only bound once a listing exists, because init may not have
	 * created it yet.
	 */
	private void loadBackupDBs_ToList()
	{
		_checkBoxArrayList=new ArrayList<Integer>();
		_indexArrayList=new ArrayList<Integer>();
		_titleArrayList=getbackupDBs();

		for(int i=0;i<_titleArrayList.size();i++)
		{
			_checkBoxArrayList.add(0);
			_indexArrayList.add(i);
		}
		
		if(files!=null){
			// The mode is set before init, so the adapter draws the rows for the current mode.
			mRestoreDataListAdapter.isBackup=isBackupMode;
			mRestoreDataListAdapter.init(_checkBoxArrayList, _titleArrayList, _indexArrayList);
			// The list is sized to hold every row. For example, 3 backups with a 60 px item
			// dimension give a height of 180 px; getDimension returns a float, which the cast
			// truncates.
			int list_item_h = (int) getResources().getDimension(R.dimen.listview_item_h);
			android.view.ViewGroup.LayoutParams tmp = restoreListView.getLayoutParams();
			tmp.height = _titleArrayList.size()*list_item_h;
			restoreListView.setLayoutParams(tmp);
			restoreListView.setAdapter(mRestoreDataListAdapter);
			restoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
					clickCheckBox(position);
				}	
			});		
		}	
	}

	/**
	 * Copies the live database to external storage, e.g. "<sd>/pritara/trip-iGameCalendar.db".
	 * Nothing is copied if storage is not writable or the database is missing. Returns whether the
	 * copy was made; an exception ends it and closes what it opened.
	 */
	private boolean backupToSD(String currentDBPath,String backupDBPath)
	{
		FileChannel src = null, dst = null;
		try {

			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// When external storage cannot be written, the method falls through and returns false.
			if (sd.canWrite()) {

				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if(currentDB.exists()) {
					src = new FileInputStream(currentDB).getChannel();
					// Opening the output stream truncates an existing file of the same name before
					// the copy.
					dst = new FileOutputStream(backupDB).getChannel();
					// Copies src.size() bytes into the destination, starting at position 0.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
					return true;
				}
			}
		} catch (Exception e) {
			try {
				if (src != null) src.close();
				if (dst != null) dst.close();
			} catch (Exception e2) {
			}
		}
		return false;
	}
	
	/**
	 * Overwrites the live database with the file at restoreDBPath under external storage. It only
	 * does so when the live database already exists. Returns whether it did; an exception ends it
	 * and closes what it opened.
	 */
	private boolean restoreFromSD(String restoreDBPath,String currentDBPath)
	{
		FileChannel src = null, dst = null;
		try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            
            if (sd.canWrite()) {
				
				File currentDB = new File(data, currentDBPath);
	            File restoreDB = new File(sd, restoreDBPath);
	            // Only the live file's existence is checked. A missing restore file makes
	            // FileInputStream throw, which ends in the catch block and returns false.
	            if(currentDB.exists()) {
	                src = new FileInputStream(restoreDB).getChannel();
	                // The live database is truncated as soon as this stream opens, before any
	                // bytes are copied.
	                dst = new FileOutputStream(currentDB).getChannel();
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	                return true;
				} 
            }
        } catch (Exception e) {
			try {
				if (src != null) src.close();
				if (dst != null) dst.close();
			} catch (Exception e2) {
			}
		}
		return false;
	}

	/**
	 * Returns the titles of the listed entries whose names contain "iGameCalendar.db"; the result
	 * is empty when nothing has been listed. For example, "trip-iGameCalendar.db" becomes "trip".
	 */
	public ArrayList<String> getbackupDBs()
	{
		String fileTitle;
		ArrayList<String> backupPath=new ArrayList<String>();
		if (files == null) return backupPath;
		for (Metadata f : files) {
			Log.d("xxxxx","getbackupDBs - file : "+f.getPathDisplay());
			if (f.getName().contains("iGameCalendar.db")) {   // name: <title>-iGameCalendar.db
				// A name without the dash, such as "iGameCalendar.db" alone, passes the check
				// above but keeps its whole name as its title.
				fileTitle = f.getName().replace("-iGameCalendar.db", "");
				backupPath.add(fileTitle);
			}
		}
		return backupPath;
	}

	/**
	 * The file is deleted only through the positive button; the negative button just closes the
	 * dialog.
	 */
	public void showDeleteAlertDialog(){
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);
		deleteAlertDialog.setTitle(R.string.restore_delete);
		deleteAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteRestoreDBs();
			}
		});
		deleteAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}

	/**
	 * Rebuilds the remote path from the title, e.g. "trip" gives
	 * "/Catlendar/trip-iGameCalendar.db", and deletes it with a blocking call. On success loadData
	 * lists the folder again; on failure a toast shows the error and the list is left as it was.
	 */
	private void deleteRestoreDBs(){
		String fileName = _titleArrayList.get(selectDeleteIndex)+ "-iGameCalendar.db";
		String path = "/Catlendar/" + fileName;
	    Log.d("xxxxx",  "delete file path = "+ path);
		try {
			client.files().deleteV2(path);
			loadData ();
		} catch (DbxException e) {
			Toast.makeText(mContext, "刪除失敗 , error = "+e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a single selection: only index gets state 1, and the selected title and position are
	 * recorded. An index outside the list leaves every row unchecked and keeps the previous
	 * selection.
	 */
	private void clickCheckBox(int index){
		_checkBoxArrayList.clear();
		for(int i=0;i<_titleArrayList.size();i++)
		{
			if(index==i){
				_checkBoxArrayList.add(1);
				restoreFileName=_titleArrayList.get(i);
				restoreFileIndex=i;
			}
			else
				_checkBoxArrayList.add(0);
		}
		// Setting the adapter again makes the list rebuild its rows from the current check states.
		restoreListView.setAdapter(mRestoreDataListAdapter);
	}

	/**
	 * msg.what picks the action and msg.arg1 carries the row position it applies to.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int index=msg.arg1;
			if(msg.what==LIST_CHECKED){
				clickCheckBox(index);
			}
			else if(msg.what==LIST_DELETE){
				selectDeleteIndex=index;
				showDeleteAlertDialog();
			}

			super.handleMessage(msg);
		}
	}
	
	/**
	 * Checks run in this order: a token is held, the name is not empty, it contains no forbidden
	 * character, and it does not match a listed title. Only then is the database copied to
	 * external storage and uploaded.
	 */
	private void backupAction(){
        if (!hasToken()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.dropbox_disconnect), Toast.LENGTH_LONG).show();
            return;
        }
		String backupName=backupNameEdit.getText().toString();
		if(backupName.equals("")){
			Toast.makeText(mContext, R.string.backup_input, Toast.LENGTH_LONG).show();
		}
		else{
			// The forbidden set includes the space, the dot and the dash, so the
			// "-iGameCalendar.db" suffix is the only dash in a backup name and getbackupDBs can
			// strip it to get the title back.
			if(backupName.contains("\\")||backupName.contains("?")||backupName.contains("/")||backupName.contains(".")||
					backupName.contains(",")||backupName.contains(">")||backupName.contains("<")||backupName.contains(";")||
					backupName.contains(":")||backupName.contains("+")||backupName.contains("-")||backupName.contains(")")||
					backupName.contains("(")||backupName.contains("*")||backupName.contains("&")||backupName.contains("^")||
					backupName.contains("%")||backupName.contains("$")||backupName.contains("#")||backupName.contains("!")||
					backupName.contains("|")||backupName.contains("~")||backupName.contains(" ")){
				Toast.makeText(mContext, R.string.backup_input_noword, Toast.LENGTH_LONG).show();
			}
			else{
				boolean theSameName=false;
				// Duplicates are checked against the titles from the last listing only.
				for(int i=0;i<_titleArrayList.size();i++){
					if(backupName.equals(_titleArrayList.get(i))){
						theSameName=true;
						break;
					}
				}
				if(theSameName)
					Toast.makeText(mContext, R.string.backup_input_exist, Toast.LENGTH_LONG).show();
				else{
					// A name such as "trip" gives "/pritara/trip-iGameCalendar.db", relative to
					// external storage.
					String backDBPath = "/pritara/"+ backupName + "-iGameCalendar.db";
					if (backupToSD(currentDBPath, backDBPath))
						uploadFile(backDBPath);
					else
						Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
				}
			}			
		}
	}
	
	/**
	 * Only starts the download. The live database is overwritten in the download callback. With no
	 * listing yet, or no backup at the row's position, nothing starts.
	 */
	private void restoreAction(){
		if (files == null || restoreFileIndex >= files.size()) return;
        // The entry is cast to FileMetadata, so the position must point at a file entry.
        FileMetadata metaFile = (FileMetadata)files.get(restoreFileIndex);
        downloadFile(metaFile);

	}

	
	
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The same OK button runs backup or restore depending on the selected mode.
                case R.id.backup_restore_ok:
                	if(isBackupMode)
                		backupAction();
                	else
                		restoreAction();
                	
                    break;
                case R.id.backup_back:
                	backToLastActivity();

                    break;
                default:
                    break;
            }
        }
    };
	
	public void backToLastActivity() {
		// The caller always receives RESULT_OK, whether or not anything was backed up or restored.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("xxxxxxxxxxxxxxx", "onActivityResult requestCode = "+requestCode+"resultCode="+resultCode);
	}

	/**
	 * Called for each refresh: after a backup, a delete or a restore, and by the Dropbox base
	 * activity.
	 */
	@Override
	protected void loadData() {
		new GetCurrentAccountTask(DropboxClientFactory.getClient(), new GetCurrentAccountTask.Callback() {
			@Override
			public void onComplete(FullAccount result) {
				try {

					// The first call builds a client from the token stored under "access-token",
					// fetches the account with a blocking call and then runs init; later calls
					// skip all of this.
					if (account == null) {
						SharedPreferences prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
						String accessToken = prefs.getString("access-token", null);

						//Create Dropbox client
						DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial", "en_US");
						client = new DbxClientV2(config, accessToken);

						account = client.users().getCurrentAccount();
						System.out.println(account.getName().getDisplayName());
						init(); // set up the list adapter and listeners once the client exists
					}
					// The folder is listed again on every call, so each refresh picks up uploads
					// and deletes.
					downloadDBFromDropbox();
				} catch (DbxException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(getClass().getName(), "Failed to get account details.", e);
				Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}

	/**
	 * Download a file
	 * Requires DownloadFileTask
	 */
	private void downloadFile(FileMetadata file) {
		// Create a progress dialog
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Downloading");
		dialog.show();

		// Start AsyncTask to download file
		new DownloadFileTask(mContext, DropboxClientFactory.getClient(), new DownloadFileTask.Callback() {
            @Override
            public void onDownloadComplete(File result) {
                // Dismiss the dialog
                dialog.dismiss();

                // A null result dismisses the dialog without restoring or showing a message. A
                // failed copy shows an error. On success the diary and sticker helpers are called
                // against the restored database, then the list is reloaded.
                if (result != null) {
                	// The local path comes from the title of the last selected row, in the same
                	// form that backupAction uses.
                	String restoreDBPath = "/pritara/"+ restoreFileName + "-iGameCalendar.db";
    				if (!restoreFromSD(restoreDBPath, currentDBPath)) {
    					Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
    					return;
    				}
                	  
                	Toast.makeText(mContext, R.string.restore_done, Toast.LENGTH_LONG).show();
                	DiaryEditActivity.deleteTrashFile(mContext);
                	StickerBookActivity.getDBSticker(mContext);
                	// account is already set at this point, so loadData only lists the folder
                	// again.
                	loadData();
                }
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();

                Log.e("xxxxx", "Failed to download file.", e);
                Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
            }
        }).execute(file);
	}

	/**
	 * fileUri is the backup's path under external storage, and the copy goes into "/Catlendar/".
	 * On success the folder is listed again, so the new title shows up and cannot be reused as a
	 * backup name.
	 */
	private void uploadFile(String fileUri) {
		Log.d("xxxxx", "uploadfile = "+ fileUri);
		// Create a progress dialog
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Uploading");
		dialog.show();

		// Start AsyncTask to upload file
		new UploadFileTask(this, DropboxClientFactory.getClient(), new UploadFileTask.Callback() {
			@Override
			public void onUploadComplete(FileMetadata result) {
				// Dismiss the dialog
				dialog.dismiss();

				// Show a success message
				String message = result.getName() + " size " + result.getSize() + " modified " +
						DateFormat.getDateTimeInstance().format(result.getClientModified());
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

				// force to refresh the previous layout
				loadData ();
			}

			@Override
			public void onError(Exception e) {
				dialog.dismiss();
				// The null check guards only this first log call; the log call below passes e on
				// as it is.
				if (e!=null)
					Log.d("xxx", ""+e.toString());
				Log.e("xxxxx", "Failed to upload file.", e);
				Toast.makeText(mContext, "An error has occurred", Toast.LENGTH_SHORT).show();
			}
		}).execute(fileUri, "/Catlendar/");
	}
}
