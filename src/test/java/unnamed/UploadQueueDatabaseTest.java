/*
 * Checks UploadQueueDatabase on a new instance per test. Rows are inserted by front and back path,
 * and flags set by exact front path decide which ids come back as pending uploads or errors.
 * cancelUploadFlags then clears a row's upload and error flags but keeps its e-mail flag. Empty
 * results come back as null, not as empty arrays.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queue database's rules: which rows are pending or in error, what removing a row clears, the history. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueDatabaseTest
{
	static final String P = "/ext/camshare/HQ/2s_26-12-15_15-00-0";

	@Test
	public void pendingAndErrorIdsFollowTheFlagsAndRemovingARowClearsThem()
	{
		UploadQueueDatabase db = new UploadQueueDatabase(RuntimeEnvironment.getApplication(), "test");
		long[] ids = new long[4];
		for (int i = 0; i < 4; i++)
			ids[i] = db.insertPhoto(P + i + "_1.jpg", P + i + "_2.jpg");
		// Inserting a front path that is already queued returns -1 and adds no row, so the count
		// stays 4.
		assertEquals(-1, db.insertPhoto(P + "0_1.jpg", "again")); // a front path already queued
		assertEquals(4, db.getFileCount());
		assertNull(db.getPendingUploadIds());
		assertNull(db.getErrorIds());

		db.setStatus(P + "0_1.jpg", "upload_email", true); // e-mail alone is not an upload
		assertNull(db.getPendingUploadIds());
		db.setStatus(P + "3_1.jpg", "upload_it", true);
		db.setStatus(P + "3_1.jpg", "upload_tumblr", true);
		db.setStatus(P + "1_1.jpg", "upload_facebook", true);
		db.setStatus(P + "2_1", "upload_twitter", true); // only the exact front path names a row
		// Row 0 (e-mail only) and row 2 (path without ".jpg") are not pending; ids come back in
		// ascending order.
		assertArrayEquals(new long[] { ids[1], ids[3] }, db.getPendingUploadIds());

		db.setFlag(P + "2_1.jpg", "twittererror", true);
		db.setFlag(P + "0_1.jpg", "tumblrerror", true);
		db.setFlag(P + "0_1.jpg", "twosidezerror", true);
		// Row 0 is listed once even though two of its error flags are set.
		assertArrayEquals(new long[] { ids[0], ids[2] }, db.getErrorIds());

		db.cancelUploadFlags(ids[3]);
		db.cancelUploadFlags(ids[0]);
		assertArrayEquals(new long[] { ids[1] }, db.getPendingUploadIds());
		assertArrayEquals(new long[] { ids[2] }, db.getErrorIds());
		db.loadRowById(ids[0]);
		assertTrue(db.isUploadEmail());
		// Cancelling row 0 cleared both of its error flags but kept its e-mail flag.
		assertFalse(db.isTumblrError() || db.isTwoSidezError());
	}

	@Test
	public void historyKeepsEveryAddSortedUntilReset()
	{
		UploadQueueDatabase db = new UploadQueueDatabase(RuntimeEnvironment.getApplication(), "test");
		assertNull(db.getHistoryIds());
		db.addToHistory(7);
		db.addToHistory(3);
		db.addToHistory(7);
		// Duplicates are kept, and the ids 7, 3, 7 come back sorted as 3, 7, 7.
		assertArrayEquals(new long[] { 3, 7, 7 }, db.getHistoryIds());
		assertEquals(3, db.getHistoryCount());
		db.resetHistory();
		assertNull(db.getHistoryIds());
		assertEquals(0, db.getHistoryCount());
		db.addToHistory(5);
		assertArrayEquals(new long[] { 5 }, db.getHistoryIds());
	}
}
