/*
 * Each test gets a fresh ClientDriver for its app context. The person test expects a save to merge
 * into the stored row, and the push cache test drives DatabaseHelper with raw SQL on the
 * mqtt_message_cache_list table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.internal.common.bean.MqttMessageCache;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local databases on the platform SQLite: the person cache and the push message cache. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    @Test
    public void aPartialPersonKeepsTheStoredDepartment() {
        CachePerson full = new CachePerson();
        full.setPersonID(4711);
        full.setName("Ann");
        full.setDept_id(5);
        full.setDept_name("Sales");
        CacheEngine.getInstance(d.app).savePerson(full);

        CachePerson partial = new CachePerson();
        partial.setPersonID(4711);
        partial.setName("Ann Lee");
        // The second save sets only the id and a new name. The stored row must take the name but
        // keep dept_id 5 and dept_name "Sales", so fields left unset do not overwrite stored
        // values.
        CacheEngine.getInstance(d.app).savePerson(partial);

        CachePerson stored = CacheEngine.getInstance(d.app).getPersonById(4711);
        assertEquals("Ann Lee", stored.getName());
        assertEquals(5, stored.getDept_id());
        assertEquals("Sales", stored.getDept_name());
    }

    @Test
    public void pushMessagesWaitInTheCacheUntilDeleted() {
        MqttMessageCache a = new MqttMessageCache();
        a.setMsgContent("{\"type\":\"sync\"}");
        a.setMsgCustomId("a");
        MqttMessageCache b = new MqttMessageCache();
        b.setMsgContent("{\"type\":\"push\"}");
        b.setMsgCustomId("b");
        DatabaseHelper.insertAll(d.app, "mqtt_message_cache_list", null, Arrays.asList(a, b));

        // The last row by id must be b, the second one inserted, so ids must rise in insertion
        // order; msgCustomId lands in the custom_id column.
        try (Cursor cursor = DatabaseHelper.rawQuery(d.app, "SELECT * FROM mqtt_message_cache_list ORDER BY id")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToLast();
            assertEquals("b", cursor.getString(cursor.getColumnIndex("custom_id")));
        }
        // Rows stay until this explicit delete; nothing in the test removes them when they are
        // read.
        DatabaseHelper.execSql(d.app, "DELETE FROM mqtt_message_cache_list");
        try (Cursor cursor = DatabaseHelper.rawQuery(d.app, "SELECT * FROM mqtt_message_cache_list")) {
            assertEquals(0, cursor.getCount());
        }
    }
}
