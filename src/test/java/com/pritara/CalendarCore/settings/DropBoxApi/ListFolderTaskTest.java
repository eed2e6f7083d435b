/*
 * Checks ListFolderTask against a LocalDropboxServer that serves a temporary folder. Listing
 * /Catlendar/ before the folder exists gives an empty result rather than an error. Afterwards only
 * files whose names end in -iGameCalendar.db come back, while a directory with that ending and a
 * text file are left out.
 */
package com.pritara.CalendarCore.settings.DropBoxApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropboxapi.LocalDropboxServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListFolderTaskTest {
	private File folder;
	private LocalDropboxServer server;

	@Before
	public void dropbox() throws Exception {
		folder = Files.createTempDirectory("dropbox").toFile();
		server = LocalDropboxServer.start(folder);
		// The factory keeps the client statically, and list() takes it back through getClient.
		DropboxClientFactory.init("token-1");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * The callbacks record the entry names and mark completion in done. The loop waits up to 200
	 * passes of 20 ms, idling the main looper so callbacks delivered there run. The class check
	 * then fails on onError, and done.get(0) fails if nothing arrived.
	 */
	private List<String> list() throws Exception {
		final List<String> names = new ArrayList<>();
		final List<Object> done = new ArrayList<>();
		new ListFolderTask(DropboxClientFactory.getClient(), new ListFolderTask.Callback() {
			@Override
			public void onDataLoaded(ListFolderResult result) {
				for (Metadata m : result.getEntries()) names.add(m.getName());
				done.add(result);
			}

			@Override
			public void onError(Exception e) {
				done.add(e);
			}
		}).execute("/Catlendar/");
		for (int i = 0; i < 200 && done.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ListFolderResult.class, done.get(0).getClass());
		return names;
	}

	@Test
	public void aMissingFolderListsEmptyAndOnlyBackupFilesAreListedAcrossPages() throws Exception {
		assertEquals(new ArrayList<String>(), list());

		File dir = new File(folder, "Catlendar");
		// mkdirs makes a directory with a backup-like name, which must still be left out.
		new File(dir, "old-iGameCalendar.db").mkdirs();
		for (String name : new String[] { "a-iGameCalendar.db", "b-iGameCalendar.db", "notes.txt", "c-iGameCalendar.db" }) {
			Files.write(new File(dir, name).toPath(), name.getBytes());
		}
		assertEquals(List.of("a-iGameCalendar.db", "b-iGameCalendar.db", "c-iGameCalendar.db"), list());
	}
}
