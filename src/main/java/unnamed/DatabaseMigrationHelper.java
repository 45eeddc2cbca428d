/*
 * Extends SQLCipher's open helper with no schema work of its own, since onCreate and onUpgrade are
 * empty. Subclasses can call showDBmigrateDialog from any thread to show a blocking progress
 * message while a migration runs.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.welbefen.kit.R;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseMigrationHelper extends SQLiteOpenHelper {
    protected Context context;
    protected ProgressDialog mProgressDialog;

    public DatabaseMigrationHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                   int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    protected void showDBmigrateDialog(final String message) {
        // Posting to the main looper lets this be called from a worker thread, because the dialog
        // has to be created on the UI thread.
        Handler mHandler = new Handler(context.getApplicationContext().getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(context, context.getString(R.string.mx_warning_dialog_title), message);
                // Non-cancelable, so back cannot dismiss the dialog.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }
}
