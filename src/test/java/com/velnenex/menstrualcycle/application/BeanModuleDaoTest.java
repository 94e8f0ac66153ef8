/*
 * Writes Note beans through the BaseDAO that BeanModule provides and checks them three ways: read
 * back by the same DAO, counted straight from McContentProvider's table, and changed through a
 * SimpleDAO built with the package name. Each DAO must see the other's writes.
 */
package com.velnenex.menstrualcycle.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenex.sdk.common.database.BaseDAO;
import com.velnenex.sdk.common.database.SimpleDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The DAO of BeanModule stores beans through McContentProvider from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class BeanModuleDaoTest {

    /**
     * Plain bean whose field names serve as the column names the queries filter on, as title=?
     * shows.
     */
    public static class Note {
        String title;
        int count;
        long time;
        boolean done;

        public Note() {
        }

        Note(String title, int count, long time, boolean done) {
            this.title = title;
            this.count = count;
            this.time = time;
            this.done = done;
        }
    }

    @Test
    public void daoWritesAndReadsRowsThroughTheProvider() {
        Context context = RuntimeEnvironment.getApplication();
        BaseDAO dao = new BeanModule(context).provideBaseDAO();

        // A time outside the int range and a true boolean check that long and boolean fields come
        // back unchanged.
        long id = dao.insert(new Note("first", 3, 1234567890123L, true));
        assertTrue(id > 0);
        dao.insert(new Note("second", 5, 2L, false));

        // Only the row titled first matches, so exactly one bean comes back.
        List<Note> found = dao.query(Note.class, "title=?", new String[]{"first"}, null);
        assertEquals(1, found.size());
        Note n = found.get(0);
        assertEquals("first", n.title);
        assertEquals(3, n.count);
        assertEquals(1234567890123L, n.time);
        assertTrue(n.done);

        // the rows live in the provider's database (menstrual.db) under the class's table
        Cursor c = context.getContentResolver().query(
                Uri.parse("content://" + McContentProvider.AUTHORITY + "/Note"), null, null, null, "title");
        // Both inserted rows are present under the path named after the bean class, Note.
        assertEquals(2, c.getCount());
        c.close();

        // the package-named DAO reaches the same provider
        BaseDAO simple = new SimpleDAO(context, context.getPackageName());
        // update and delete each return the number of rows changed, 1 here. The first DAO then
        // reads the change, so both DAOs reach the same data.
        assertEquals(1, simple.update(new Note("second", 9, 2L, true), "title=?", "second"));
        assertEquals(9, dao.queryOne(Note.class, "title=?", "second").count);
        assertEquals(1, simple.delete(Note.class, "title=?", "first"));
        assertNull(dao.queryOne(Note.class, "title=?", "first"));
        assertEquals(1, dao.queryAll(Note.class).size());
    }
}
