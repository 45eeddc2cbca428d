/*
 * Builds a Robolectric test session around one StandInServer. The constructor resets the app's
 * static stores, starts the server, points the app at it, and fakes a foreground task, mounted
 * storage and media playback. stop later destroys every screen and service opened, stops the
 * server, and waits for the app's pipe and timer threads. Between the two, tests drive screens
 * through open, next and the tap methods, each of which idles the main looper so posted work runs.
 * waitFor polls that looper while the app's network threads answer. Opened screens and services
 * are kept in lists for teardown.
 */
package com.welbefen.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welbefen.client.activity.SystemNewsActivity;
import com.welbefen.client.login.EmployeeNumberActivity;
import com.welbefen.client.login.PasswordAuthActivity;
import com.welbefen.client.login.VerificationCodeActivity;
import com.welbefen.kit.api.bean.MXHardCodePipeEvent;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.contact.ContactDetailActivity;
import com.welbefen.kit.internal.core.MXNetPipeWork;
import com.welbefen.kit.ui.appcenter.AppCenterCategoryActivity;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.AppPointer;
import server.StandInServer;

/**
 * Test host for the client's screens: starts the stand-in server and points the app at it, opens
 * the screens the program starts (Robolectric records a start instead of running it), types and
 * taps as a user does, waits for the app's network answers, and saves pictures of screens.
 */
public class ClientDriver {

    /**
     * Public so tests can read what the server saw, such as lastCode.
     */
    public final StandInServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen opened through open, in the order opened; stop and destroyFinished walk this
     * list.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * The threads alive when this driver was built, taken by the field initialiser before the
     * server starts; endTimers waits only on timer threads that are not in this set.
     */
    private final Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();

    public ClientDriver() throws Exception {
        this(StandInServer.DEFAULT_SEED);
    }

    public ClientDriver(String seedFile) throws Exception {
        // Must run before the server starts and the app is pointed at it, so no store from the
        // earlier test is still open when the app reopens its stores.
        forgetOpenStores();
        server = StandInServer.start(0, 0, seedFile);
        AppPointer.pointAppAt(app, server);
        inTheForeground();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's shared storage
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // its speaker: a second of any sound
    }

    /**
     * The user is looking at the app: its task is on top and its process in the foreground (the
     * app shows its toasts only then).
     */
    private void inTheForeground() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, LoadingActivity.class);
        task.baseActivity = task.topActivity;
        shadowOf(manager).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        // IMPORTANCE_FOREGROUND, with this process's pid and the package name, makes a foreground
        // check by package or by pid succeed.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    /**
     * The app keeps its databases and cached account in static fields; a test before this one (in
     * the same JVM) left them open on its own files. They are closed through their own close
     * methods (which also keeps their finalizers from closing the next test's databases later),
     * dropped handles are finalized now, and then the fields are cleared.
     */
    private static void forgetOpenStores() throws Exception {
        String[] names = {"com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine",
                "com.welbefen.kit.internal.common.preference.cipher.PreferenceDbAccess", "unnamed.ConversationDbAccess",
                "unnamed.ChatDatabase", "unnamed.CacheEngine", "unnamed.MqttMessageDbAccess", "unnamed.CacheManager",
                "com.welbefen.kit.internal.pan.db.PanStoreDatabase", "com.welbefen.kit.internal.pan.db.PanStoreDao",
                // chat: the last synced message seq and the sync's pending state live in memory
                "unnamed.MessageCache", "unnamed.ConversationSynchronizer",
                "com.welbefen.kit.ui.chat.internal.MessageReadMarker", // the receipts it still has to send
                "com.welbefen.kit.internal.core.FeatureChecker", "com.welbefen.kit.internal.core.AppSessionState",
                "com.welbefen.kit.internal.im.util.RecentMessageCache", // pushed ids, which the next stand-in numbers alike
                "com.welbefen.kit.internal.core.MqttPushStarter", // a push task the last test left counted as running
                "com.welbefen.kit.mail.k9.AccountManager"}; // the mail accounts it read
        List<Field> fields = new ArrayList<>();
        // A name that isn't on the class path is skipped, so listing a store costs nothing in a
        // build without it.
        for (String name : names) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                // Only static non-final fields are gathered, because final ones can't be cleared;
                // the same list serves both the closing and the clearing passes.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        // All three method names are tried on every non-null object field; an object with none of
        // them is passed over.
        for (Field field : fields) {
            Object value = field.get(null);
            if (value != null && !field.getType().isPrimitive()) {
                closeQuietly(value, "closeDatabase");
                closeQuietly(value, "close");
                closeQuietly(value, "release"); // the cloud disk's store
            }
        }
        for (int i = 0; i < 3; i++) {
            System.gc();
            System.runFinalization();
        }
        for (Field field : fields) {
            // Example: an int field whose name ends in Count is set to 0; other primitives, such
            // as booleans, keep their values.
            if (field.getType() == int.class && field.getName().endsWith("Count")) { // open counts
                field.setInt(null, 0);
            } else if (!field.getType().isPrimitive() && !field.getType().isArray() // arrays are tables
                    && field.getType() != Object.class) { // Object fields are locks
                field.set(null, null);
            }
        }
    }

    /**
     * Calls a public no-argument method of that name; getMethod finds only public methods,
     * inherited ones included, so a non-public close is never called.
     */
    private static void closeQuietly(Object value, String methodName) {
        try {
            Method close = value.getClass().getMethod(methodName);
            close.invoke(value);
        } catch (NoSuchMethodException | IllegalAccessException ignored) {
            // not a store
        } catch (java.lang.reflect.InvocationTargetException ignored) {
            // already closed
        }
    }

    public void stop() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Each screen goes through pause, stop and destroy in that order, as the system
                // would take it down.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the program
            }
        }
        for (ServiceController<? extends Service> service : services) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // already stopped itself
            }
        }
        // The server is stopped before endPipeWork, which relies on the server being gone so the
        // waiting push connection is lost.
        server.stop();
        endPipeWork();
        endTimers();
    }

    /**
     * The app's timers outlive the test too: 3 s after a chat opens from the chat tab, the tab
     * reads that chat's last message, which reopens the chat store on this test's files if it
     * runs after the next test's setup reset the stores. The timers this test started are let
     * run out (a timer with nothing left to run waits).
     */
    private void endTimers() {
        // A single 4-second budget is shared by all timers, one second past the 3 s delay of the
        // chat tab.
        long end = System.currentTimeMillis() + 4000;
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            // A timer counts as done once it waits with nothing left to run, or once it has ended;
            // non-timer threads, and timers already alive at construction, pass at once.
            while (timer.getName().startsWith("Timer-") && !earlierThreads.contains(timer) && timer.isAlive()
                    && timer.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * The kit's one pipe thread outlives the test: a push start still waits there up to a minute,
     * reopening the preference store each poll, for the push connection (a service that no test
     * runs) to end. The server is gone, so that connection is lost; the pipe is then drained, so
     * that it reopens no store under the next test while that test's setup resets them.
     */
    private void endPipeWork() {
        // Recording the connection as LOST first lets the push wait on the pipe end instead of
        // polling for up to a minute.
        MXPreferenceEngine.getInstance(app).saveMqttConnectStatus(Constant.MenuIds.LOST);
        CountDownLatch drained = new CountDownLatch(1);
        // The latch opens when the pipe reaches this event; if 20 s pass first, await returns and
        // the driver moves on without failing.
        MXNetPipeWork.getInstance().addEvent(new MXHardCodePipeEvent(drained::countDown));
        try {
            drained.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The system destroys the screens that finished. */
    public void destroyFinished() {
        for (Iterator<ActivityController<?>> it = controllers.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            // Only screens that called finish are taken down, and they leave the list, so stop
            // doesn't destroy them a second time.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    public <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is laid
        // out and showing.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    public <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /**
     * Runs the main thread's queue until the condition holds (the app's requests run on their
     * own threads and answer through it).
     */
    public void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall time, not looper time; each round idles the main looper, then
        // sleeps 20 ms so the app's own threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the app posted along with the answer that made the condition
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next screen the program started, opened; waits for it.
     */
    public Activity next() {
        Intent[] started = new Intent[1];
        // The array lets the lambda hand back the intent it took; getNextStartedActivity removes
        // that intent, so each started screen is opened only once.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return openStarted(started[0]);
    }

    /**
     * Opens the next started screen of the given kind, skipping others started on the way.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> screen) {
        // Every skipped screen is still opened and stays in the list; if no screen of that kind is
        // ever started, waitFor fails after 20 s.
        while (true) {
            Activity activity = next();
            if (screen.isInstance(activity)) {
                return (T) activity;
            }
        }
    }

    /** Opens the screen an intent names (e.g. the one a tapped notification carries). */
    public Activity openIntent(Intent intent) {
        return openStarted(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity openStarted(Intent intent) {
        try {
            // Only explicit intents work here: an intent without a component fails with a
            // NullPointerException.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return open(screen, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A first start: the privacy terms accepted on the launcher.
     */
    public LoadingActivity firstStart() {
        return firstStart(open(LoadingActivity.class));
    }

    public LoadingActivity firstStart(Activity loading) {
        // Takes the latest dialog, which must be the privacy dialog the launcher showed at create;
        // the box is ticked before OK is tapped.
        Dialog privacy = dialog();
        tap(privacy.findViewById(R.id.cb_private));
        tap(privacy.findViewById(R.id.tv_dialog_ok));
        return (LoadingActivity) loading;
    }

    /**
     * What a new user does on a start or login screen to log in as alice: on to login from the
     * welcome pages, the account, the password, the SMS code the server sent.
     */
    public void actAsAlice(Activity screen) {
        // Each screen gets the one step it asks for, and any other screen passes untouched, so
        // logIn can hand it whatever screen came next.
        if (screen instanceof SystemNewsActivity) {
            ((ViewPager) screen.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(3);
            // The pager is set to page index 3 first, because tap fails unless start_btn shows on
            // the current page.
            tap(screen, R.id.start_btn);
        } else if (screen instanceof EmployeeNumberActivity) {
            type(screen, R.id.et_employee_number_input, "alice");
            tap(screen, R.id.btn_employee_number_next);
        } else if (screen instanceof PasswordAuthActivity) {
            type(screen, R.id.et_password_auth_login_input, "Alice2024");
            tap(screen, R.id.btn_password_auth_login);
        } else if (screen instanceof VerificationCodeActivity) {
            // The code from before the send is kept, so the wait is for a new code; a code left
            // from an earlier login would otherwise pass at once.
            String before = server.lastCode("alice");
            tap(screen, R.id.btn_verification_sms_code_send);
            waitFor(() -> server.lastCode("alice") != null && !server.lastCode("alice").equals(before));
            type(screen, R.id.et_verification_sms_code_input, server.lastCode("alice"));
            tap(screen, R.id.btn_verification_code_next);
        }
    }

    /**
     * From a first start to the main screen, logged in as alice.
     */
    public ClientTabActivity logIn() {
        Activity screen = firstStart();
        // Loops until the main screen opens; a login that never reaches it fails in next's 20 s
        // wait.
        while (!(screen instanceof ClientTabActivity)) {
            screen = next();
            actAsAlice(screen);
        }
        // the main screen's attendance check-in asks for the location: a system prompt the user leaves unanswered
        Intent prompt = shadowOf(app).peekNextStartedActivity();
        // Only an implicit intent (one with no component) is dropped, so a real screen started at
        // that point stays queued for next.
        if (prompt != null && prompt.getComponent() == null) {
            shadowOf(app).getNextStartedActivity();
        }
        return (ClientTabActivity) screen;
    }

    /**
     * The share screen's request for the Android/data folder: the user goes on to the system's
     * folder picker and picks that folder there.
     */
    public void grantDataFolder(Activity share) {
        AlertDialog ask = (AlertDialog) dialog();
        tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent picker = shadowOf(app).getNextStartedActivity();
        if (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.getAction())) {
            throw new AssertionError("expected the folder picker, got " + picker);
        }
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        // The picked folder comes back as the result of that same picker intent, with RESULT_OK
        // and the tree URI as its data.
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the services the program started (as the system would): each is created and given
     * its start command.
     */
    @SuppressWarnings("unchecked")
    public void runStartedServices() {
        Intent started;
        // getNextStartedService removes each intent as it is taken, and services started during
        // another service's start join this loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                // create runs onCreate; startCommand then gets startId 1 for the first service, 2
                // for the second, and so on, as the list grows.
                ServiceController<? extends Service> controller = Robolectric.buildService(type, started).create();
                services.add(controller);
                controller.startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * In the contact picker that the caller started: opens each named department in turn and ticks
     * each named person ("..": back a level), confirms, and hands what was picked to the caller.
     */
    public void pick(Activity caller, String... names) {
        MXContactsActivity picker = next(MXContactsActivity.class);
        ListView list = picker.findViewById(R.id.mx_contact_list);
        for (String name : names) {
            if ("..".equals(name)) {
                tap(picker, R.id.title_left_button);
                continue;
            }
            int[] row = {-1};
            // Polls until the list shows the name; the row index is kept in the array for the
            // click below.
            waitFor(() -> (row[0] = row(list, name)) >= 0);
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The row index belongs to the wrapped adapter, so the header count is added to get
            // the ListView position.
            list.performItemClick(rows.getView(row[0], null, list), row[0] + list.getHeaderViewsCount(), row[0]);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!picker.isFinishing()) { // a single pick returns at once
            tap(picker, R.id.select_finish_btn);
        }
        // The result is handed over by hand: the picker's result code and intent are delivered to
        // the caller against the intent that started the picker.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int row(ListView list, String name) {
        // Rows are searched in the adapter behind the headers; people match by person name,
        // departments by short name, and the first match wins.
        ListAdapter rows = list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            Object c = rows.getItem(i);
            if (c instanceof ContactPeople && name.equals(((ContactPeople) c).getPerson_name())
                    || c instanceof ContactDepartment && name.equals(((ContactDepartment) c).getShort_name())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the text directly, with no key events, so only text watchers see the change.
     */
    public void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps a view as a user does: a moment after the last tap (the app drops a second tap or a
     * second start of a screen within a second), and only an enabled view that shows on the screen,
     * with a size and a word or an image in it.
     */
    public void tap(View view) {
        // 1100 ms of looper time is just over that one-second window, so taps in a row are never
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(view, view::performClick);
    }

    /** Taps a row or tile of a list or grid (as the list shows it after the moment), as tap does a view. */
    public void tapItem(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Children are numbered from the first visible row, so a position scrolled out of view has
        // no child and fails.
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        if (item == null) {
            throw new AssertionError("a user can't see item " + position + " of " + describe(list));
        }
        tap(item, () -> list.performItemClick(item, position, list.getItemIdAtPosition(position)));
    }

    /** Taps the row of a list or grid that shows these words, once it shows them (as tapItem does). */
    public void tapRow(AdapterView<?> list, String words) {
        int[] row = {-1};
        waitFor(() -> {
            // Scans the visible children from the last one up; the loop body is empty, and the
            // loop header moves row[0] until it finds a match or reaches -1.
            for (row[0] = list.getChildCount() - 1; row[0] >= 0 && showing(list.getChildAt(row[0]), words) == null; row[0]--) {
            }
            return row[0] >= 0;
        });
        // row[0] is a child index, so the first visible position is added to turn it back into an
        // adapter position.
        tapItem(list, list.getFirstVisiblePosition() + row[0]);
    }

    /** The text view within a view that shows exactly these words, or null. */
    public static View showing(View view, String words) {
        // contentEquals compares characters, so styled text matches plain words too; hidden views
        // never match.
        if (view.isShown() && view instanceof TextView && words.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = showing(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen shows again once the one above it closed (the host resumes none by itself). */
    public void resume(Activity screen) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == screen) {
                // Going through pause makes the screen run both its onPause and its onResume, as
                // it does when a screen above it closes.
                controller.pause().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an app from the app-centre tab of the main screen: its group's tile, then its own. */
    public void openApp(ClientTabActivity main, String group, String name) {
        // A tab is found by a tag equal to its activity name, and the tab's content comes from the
        // local activity manager under that same name.
        tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
        Activity bench = main.getLocalActivityManager().getActivity("MXNewAppCenterActivity");
        tapRow(bench.findViewById(R.id.app_center_view).findViewById(R.id.mx_gridview), group);
        AdapterView<?> apps = next(AppCenterCategoryActivity.class).findViewById(R.id.mx_gridview);
        // a plugin app is tapped once the download that the tab started for it is installed
        waitFor(() -> {
            for (int i = 0; i < apps.getCount(); i++) {
                Object tile = apps.getItemAtPosition(i);
                if (tile instanceof AppInfo && name.equals(((AppInfo) tile).getName())) {
                    // A tile of type 3 is waited on until its installed version reaches the tile's
                    // version_code; a tile of any other type is ready at once.
                    return ((AppInfo) tile).getType() != 3
                            || AppcenterUtils.getAPPVsrsionCode(app, ((AppInfo) tile).getApp_id()) >= ((AppInfo) tile).getVersion_code();
                }
            }
            return false;
        });
        tapRow(apps, name);
    }

    /** A person's profile, from the contacts tab of the main screen: all contacts, each named department, the person. */
    public ContactDetailActivity openContact(ClientTabActivity main, String... rows) {
        tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXContactsActivity"));
        AdapterView<?> list = main.getLocalActivityManager().getActivity("MXContactsActivity").findViewById(R.id.mx_contact_list);
        tapRow(list, main.getString(R.string.mx_all_person_contact));
        for (String row : rows) {
            tapRow(list, row);
        }
        // Each name is a row tapped in turn, and the last tap must start the profile screen.
        return next(ContactDetailActivity.class);
    }

    private void tap(View view, Runnable click) {
        // Checks in the order a user would notice: shown, sized, showing content, then enabled,
        // each failing with its own message.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !showsSomething(view)) {
            throw new AssertionError("a user can't see " + describe(view) + " (" + view.getWidth() + "x" + view.getHeight() + ")");
        }
        if (!view.isEnabled()) {
            throw new AssertionError("a user can't tap " + describe(view) + ": it is disabled");
        }
        // The click runs only after every check has passed; the looper is then idled so the app's
        // response is posted and run.
        click.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean showsSomething(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A TextView counts if it has text or any hint, an ImageView if it has a drawable, a
        // CompoundButton if it has a button drawable; a group counts if any visible child does.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null)
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsSomething(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String describe(View view) {
        try {
            // A view with no id, or with an id not found in the resources, makes
            // getResourceEntryName throw, so toString is used instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return view.toString();
        }
    }

    public void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    public Dialog dialog() {
        // The most recently shown dialog in this test, which may already have been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The screen as a PNG under target/screens.
     */
    public void picture(Activity screen, String name) throws Exception {
        picture(screen.getWindow().getDecorView(), name);
    }

    public void picture(Dialog dialog, String name) throws Exception {
        picture(dialog.getWindow().getDecorView(), name);
    }

    private void picture(View view, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A view that isn't laid out yet is not saved and no error is raised, since a zero-size
        // bitmap can't be created.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // exists, and a picture with the same name is overwritten.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
