package com.welbefen.kit.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.client.ClientDriver;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.CircleAtPersonActivity;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.circle.MessageReplyActivity;
import com.welbefen.kit.internal.circle.MessageTopicChangeActivity;
import com.welbefen.kit.internal.circle.NewMessageActionActivity;
import com.welbefen.kit.internal.circle.NewMessageActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskActivity;
import com.welbefen.kit.internal.circle.NewMessageTaskItemActivity;
import com.welbefen.kit.internal.circle.NewMessageTextActivity;
import com.welbefen.kit.internal.circle.UpdateMessageActionActivity;
import com.welbefen.kit.internal.circle.plugin.WebPlugin;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.bean.circle.WebAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.GroupSelectActivity;
import com.welbefen.kit.internal.contact.WorkCircleMyFileActivity;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.core.service.VoteService;
import com.welbefen.kit.internal.im.ChatPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** The work circle: posts (pictures, topics, tasks) reach the feeds, and likes, comments and circle news reach their people. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class MXCircleActivityTest {
    private ClientDriver d;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void stop() {
        d.stop();
    }

    static boolean feedShows(ListView feed, String text) {
        ListAdapter adapter = feed.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MessagePO && text.equals(((MessagePO) item).getMessageItemPO().getBody().getPlain())) {
                return true;
            }
        }
        return false;
    }

    /** The text composer, opened from the circle tab's header: the new-post button, then the text post. */
    private NewMessageTextActivity compose(MXCircleActivity circle) {
        return compose(circle, R.string.client_circle_new_text, NewMessageTextActivity.class);
    }

    /** The composer that this item of the header's "+" menu opens. */
    private <T extends NewMessageActivity> T compose(MXCircleActivity circle, int item, Class<T> composer) {
        d.waitFor(() -> circle.findViewById(R.id.title_right_new_function).isShown());
        d.tap(circle, R.id.title_right_new_function);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(circle.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ViewGroup menu = (ViewGroup) find(windows.get(windows.size() - 1), v -> v instanceof LinearLayout);
        assertEquals(4, menu.getChildCount()); // the post, the poll, the task and the event
        d.tap(withText(menu, circle.getString(item)));
        return d.next(composer);
    }

    /** Sends the post in the composer (confirming the first post to the company group) and hands it back to the feed. */
    private void send(MXCircleActivity circle, NewMessageActivity composer) {
        d.tap(composer, R.id.title_right_button);
        if (d.dialog() instanceof AlertDialog && d.dialog().isShowing()) {
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        d.waitFor(composer::isFinishing);
        shadowOf(circle).receiveResult(composer.getIntent(), shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
    }

    /** Alice writes a text post from the circle tab's header (the new-post button, then the text post); bob sees it. */
    @Test
    public void aPostByOneUserShowsInAnothersFeed() {
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        NewMessageTextActivity composer = compose(circle);
        d.type(composer, R.id.text, "Quarterly numbers are in");
        send(circle, composer);

        SeedLogin.login(d, "bob", "Bob2024x");
        MXCircleActivity feed = d.open(MXCircleActivity.class);
        ListView list = (ListView) feed.findViewById(R.id.swipe_target);
        d.waitFor(() -> feedShows(list, "Quarterly numbers are in"));
        assertTrue(feedShows(list, "Quarterly numbers are in"));
    }

    /** The first view, depth first, that is wanted, or null. */
    static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view whose text holds this text, or null. */
    static View withText(View view, String text) {
        return find(view, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text));
    }

    /** The first shown view of this id (a screen may hold hidden copies), or null. */
    static View shown(View view, int id) {
        return find(view, v -> v.getId() == id && v.isShown());
    }

    /** The feed's row of the post with this text, as the list shows it. */
    static View row(ListView feed, String text) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (withText(feed.getChildAt(i), text) != null) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Alice reads her name whole on her cover, posts two pictures from the album, sees them in her
     * feed under her name, and finds both among her files ("Me", 我的文件).
     */
    @Test
    public void aPostWithTwoPicturesShowsThemUnderItsSenderAndInMyFiles() throws Exception {
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> withText(list, "Alice Chen") != null);
        View name = withText(list, "Alice Chen"); // on the cover, above the white below it
        View cover = ((ViewGroup) name.getParent()).getChildAt(0);
        assertTrue(name.getTop() >= 0 && name.getBottom() <= cover.getBottom());

        NewMessageTextActivity composer = compose(circle);
        d.type(composer, R.id.text, "Offsite photos");
        shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
        d.tap(composer.getWindow().getDecorView().findViewWithTag("add_icon"));
        d.tap(withText(d.dialog().getWindow().getDecorView(), composer.getString(R.string.mx_app_panel_item_picture)));
        String[] picked = new String[2];
        for (int i = 0; i < 2; i++) {
            File picture = new File(d.app.getCacheDir(), "offsite" + i + ".png");
            ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
            picked[i] = picture.getPath();
        }
        Intent gallery = shadowOf(composer).getNextStartedActivityForResult().intent; // the user picks both
        shadowOf(composer).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("all_path", picked));
        send(circle, composer);

        d.waitFor(() -> row(list, "Offsite photos") != null);
        View post = row(list, "Offsite photos");
        assertTrue(withText(post, "Alice Chen").getWidth() > 0);
        GridView pictures = post.findViewById(R.id.attachement_file);
        assertTrue(pictures.isShown() && pictures.getHeight() > 0);
        int shown = 0;
        for (int i = 0; i < pictures.getAdapter().getCount(); i++) {
            shown += ((WBNormalMessageAttachmentPO) pictures.getAdapter().getItem(i)).getFileType() == FileType.IMAGE ? 1 : 0;
        }
        assertEquals(2, shown);

        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MineActivity"));
        Activity mine = main.getLocalActivityManager().getActivity("MineActivity");
        d.tap(mine, R.id.mine_upload_file);
        WorkCircleMyFileActivity files = d.next(WorkCircleMyFileActivity.class);
        ListView rows = (ListView) files.findViewById(R.id.xlist);
        d.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        ArrayList<View> shownFiles = new ArrayList<>();
        rows.findViewsWithText(shownFiles, "Northwind Trading", View.FIND_VIEWS_WITH_TEXT); // "上传到工作圈 Northwind Trading"
        assertEquals(2, shownFiles.size());
    }

    /** Alice's session has run out when she sends a post with a picture: the refused upload ends in a message, and the post stays with her. */
    @Test
    public void aPictureRefusedForAnExpiredSessionEndsInAMessage() throws Exception {
        MXCircleActivity circle = openCircle(d.logIn());
        NewMessageTextActivity composer = compose(circle);
        d.type(composer, R.id.text, "Offsite photos");
        shadowOf(d.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.tap(composer.getWindow().getDecorView().findViewWithTag("add_icon"));
        d.tap(withText(d.dialog().getWindow().getDecorView(), composer.getString(R.string.mx_app_panel_item_picture)));
        File picture = new File(d.app.getCacheDir(), "offsite.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        Intent gallery = shadowOf(composer).getNextStartedActivityForResult().intent;
        shadowOf(composer).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{picture.getPath()}));
        d.server.expireAccessTokens();

        d.tap(composer, R.id.title_right_button);
        if (d.dialog() instanceof AlertDialog && d.dialog().isShowing()) {
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        d.waitFor(() -> composer.getString(R.string.mx_error_connect_fail_pls_try_later).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.dialog().isShowing()); // the upload's progress is gone
        assertFalse(composer.isFinishing());
        assertEquals("Offsite photos", ((TextView) composer.findViewById(R.id.text)).getText().toString());
        assertFalse(new ChatPeer(d.server, "bob", "Bob2024x").circle("GET", "?type=all").toString().contains("Offsite photos"));
    }

    /** Alice picks a picture from the album for her cover and backs out of its square crop: the album opens again, and her cover stays. */
    @Test
    public void aCancelledCoverCropReopensTheAlbumAndKeepsTheCover() throws Exception {
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> withText(list, "Alice Chen") != null);
        View name = withText(list, "Alice Chen"); // a finger on her name, which lets the touch through to the cover
        float x = name.getLeft() + name.getWidth() / 2f, y = name.getTop() + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) name.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) name.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        d.tapRow((ListView) find(d.dialog().getWindow().getDecorView(), v -> v instanceof ListView), circle.getString(R.string.mx_chat_health_my_home_page_select_from_phone_album));
        File picture = new File(d.app.getCacheDir(), "cover.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(circle).receiveResult(shadowOf(d.app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("single_path", picture.getPath()));
        shadowOf(circle).receiveResult(shadowOf(d.app).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // the crop
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GalleryActivity.class.getName(), shadowOf(d.app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(d.dialog() instanceof ProgressDialog && d.dialog().isShowing());
        JSONArray identities = new ChatPeer(d.server, "alice", "Alice2024").me().getJSONArray("users");
        assertEquals(null, identities.getJSONObject(identities.size() - 1).getString("workcircle_background_url"));
    }

    /** Alice mentions Bob in a post to Bob's group "Design", then picks everyone: each member is picked once, one chip each. */
    @Test
    public void everyoneAfterBobPicksEachMemberOnce() throws Exception {
        new ChatPeer(d.server, "bob", "Bob2024x").group("Design", "101,103");
        ClientTabActivity main = d.logIn();
        NewMessageTextActivity composer = compose(openCircle(main));
        d.tap(composer, R.id.send_contact);
        GroupSelectActivity groups = d.next(GroupSelectActivity.class);
        d.tapRow((ListView) groups.findViewById(R.id.list), "Design");
        shadowOf(composer).receiveResult(groups.getIntent(), shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        d.resume(composer);
        d.tap(shown(composer.getWindow().getDecorView(), R.id.add_at));
        CircleAtPersonActivity at = d.next(CircleAtPersonActivity.class);
        ListView people = at.findViewById(R.id.contact_list);
        d.tapRow(people, "Bob Li");
        d.tap(at, R.id.select_all_btn);

        LinearLayout picked = at.findViewById(R.id.address_selectd_avatar);
        assertEquals(3, picked.getChildCount());
        assertEquals(at.getString(R.string.mx_common_ok_number, 3), ((TextView) at.findViewById(R.id.address_select_finish_btn)).getText().toString());
    }

    /** Taps an item of the menu that the row's comment button opens. */
    private void commentMenu(MXCircleActivity circle, View post, int item) {
        d.tap(post.findViewById(R.id.comment_btn));
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(circle.getSystemService(Context.WINDOW_SERVICE))).getViews();
        d.tap((View) withText(windows.get(windows.size() - 1), circle.getString(item)).getParent()); // the item around its word
    }

    /** A finger's tap on these words of a shown text (the text reads taps itself, links apart). */
    private static void touch(TextView text, String words) {
        assertTrue(text.isShown() && text.getWidth() > 0);
        int at = text.getText().toString().indexOf(words) + 1;
        int line = text.getLayout().getLineForOffset(at);
        float x = text.getTotalPaddingLeft() + text.getLayout().getPrimaryHorizontal(at);
        float y = text.getTotalPaddingTop() + (text.getLayout().getLineTop(line) + text.getLayout().getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Writes a reply in the reply screen that the feed opened and hands it back to the feed. */
    private void reply(MXCircleActivity circle, String text) {
        MessageReplyActivity reply = d.next(MessageReplyActivity.class);
        d.type(reply, R.id.text, text);
        d.tap(reply, R.id.title_right_button);
        d.waitFor(reply::isFinishing);
        shadowOf(circle).receiveResult(reply.getIntent(), shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
    }

    /**
     * Bob posts and comments on his post; alice sees his comment under it, likes the post, comments
     * on it, replies to his comment, and opens his page from his avatar in the row.
     */
    @Test
    public void aliceLikesAndCommentsBobsPostAndRepliesToHisComment() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        int post = bob.circle("POST", "", "body", "Team lunch on Friday").getJSONArray("items").getJSONObject(0).getIntValue("id");
        int comment = bob.circle("POST", "/" + post + "/replies", "body", "Who is in?").getIntValue("id");
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> row(list, "Team lunch on Friday") != null);

        assertTrue(withText(row(list, "Team lunch on Friday"), "Bob Li：Who is in?") != null);

        commentMenu(circle, row(list, "Team lunch on Friday"), R.string.mx_circle_like);
        d.waitFor(() -> withText(row(list, "Team lunch on Friday"), "Alice Chen") != null); // who likes it, under the post
        commentMenu(circle, row(list, "Team lunch on Friday"), R.string.mx_circle_reply);
        reply(circle, "Count me in");
        d.waitFor(() -> withText(row(list, "Team lunch on Friday"), "Alice Chen：Count me in") != null);
        touch((TextView) withText(row(list, "Team lunch on Friday"), "Bob Li：Who is in?"), "Who is in?"); // his comment, past his name
        reply(circle, "Me too");

        JSONObject thread = bob.circle("GET", "/" + post).getJSONArray("items").getJSONObject(0);
        assertTrue(thread.getJSONObject("liked_by").getJSONArray("ids").contains(101));
        JSONArray replies = thread.getJSONArray("replies");
        assertEquals("Count me in", replies.getJSONObject(1).getJSONObject("body").getString("plain"));
        assertEquals(post, replies.getJSONObject(1).getIntValue("replied_to_id"));
        assertEquals("Me too", replies.getJSONObject(2).getJSONObject("body").getString("plain"));
        assertEquals(comment, replies.getJSONObject(2).getIntValue("replied_to_id"));

        d.tap(row(list, "Team lunch on Friday").findViewById(R.id.iv_avatarOrnament));
        Activity page = d.next();
        d.waitFor(() -> withText(page.getWindow().getDecorView(), "Bob Li") != null);
    }

    /**
     * Alice picks an existing topic in the composer's topic picker, looks it up by a word and clears
     * the search (both reload the topics); her post carries the topic once.
     */
    @Test
    public void aTopicPickedOnceIsAttachedOnce() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        bob.circle("POST", "", "body", "Q3 plan", "topics[]", "Budget", "topics[]", "Hiring"); // the topics exist
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        NewMessageTextActivity composer = compose(circle);
        d.type(composer, R.id.text, "Numbers for Q3");
        d.tap(shown(composer.getWindow().getDecorView(), R.id.add_topic)); // in the bar above the keyboard
        MessageTopicChangeActivity picker = d.next(MessageTopicChangeActivity.class);
        ListView topics = (ListView) picker.findViewById(R.id.list);
        d.waitFor(() -> withText(topics, "#Budget#") != null);
        d.tap(withText(topics, "#Budget#"));
        d.type(picker, R.id.searchName, "Bud");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the search waits for more typing
        d.waitFor(() -> withText(topics, "#Hiring#") == null);
        d.tap(picker, R.id.remove_icon);
        d.waitFor(() -> withText(topics, "#Hiring#") != null);
        d.tap(picker, R.id.title_right_button);
        shadowOf(composer).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(withText(composer.findViewById(R.id.topic_container), "Budget") != null);
        send(circle, composer);

        d.waitFor(() -> row((ListView) circle.findViewById(R.id.swipe_target), "Numbers for Q3") != null);
        JSONArray posts = bob.circle("GET", "?type=all").getJSONArray("items");
        assertEquals("Numbers for Q3", posts.getJSONObject(0).getJSONObject("body").getString("plain"));
        assertEquals(1, posts.getJSONObject(0).getJSONArray("topics").size());
    }

    /**
     * Alice posts a task; bob replies to it and likes it. The circle's header shows the two news in
     * its latest-message bar, which opens them; a news opens the task post. "Me" keeps the row of
     * circle messages, though the circle has a tab of its own.
     */
    @Test
    public void newsOfBobsReplyAndLikeOpenMyTaskPost() throws Exception {
        ClientTabActivity main = d.logIn();
        int post = postTask().get(0).getMessageItemPO().getId();
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        bob.circle("POST", "/" + post + "/replies", "body", "I can help");
        bob.circle("POST", "/" + post + "/like");

        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> row(list, "Offsite prep") != null);
        View bar = ((ViewGroup) list.getChildAt(0)).getChildAt(1); // the header's latest-message bar, under the cover
        d.waitFor(bar::isShown);
        assertTrue(withText(bar, "2") != null);
        d.tap(bar);
        PersonalDynamicUI news = d.next(PersonalDynamicUI.class);
        RecyclerView rows = (RecyclerView) news.findViewById(R.id.recyclerView);
        d.waitFor(() -> withText(rows, "I can help") != null && withText(rows, news.getString(R.string.mx_circle_mine_msg_earlier)) != null);
        View reply = withText(rows, "I can help");
        while (reply.getParent() != rows) {
            reply = (View) reply.getParent();
        }
        d.tap(reply);
        MessageDetailActivity detail = d.next(MessageDetailActivity.class);
        d.waitFor(() -> withText(detail.findViewById(R.id.detail_layout), "Book the room") != null);
        assertTrue(withText(detail.findViewById(R.id.detail_layout), "Bob Li：I can help") != null);
        assertTrue(withText(detail.findViewById(R.id.detail_layout), detail.getString(R.string.mx_modify)).getWidth() > 0);
    }

    /** Alice ticks the open item of her task, then cancels the question; the item shows open again, and stays open on the server. */
    @Test
    public void aTaskItemLeftOpenInTheQuestionShowsOpen() throws Exception {
        ClientTabActivity main = d.logIn();
        postTask();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> row(list, "Book the room") != null);
        CheckBox box = (CheckBox) find(row(list, "Book the room"), v -> v instanceof CheckBox && v.isShown());
        d.tap(box);
        d.tap(withText(d.dialog().getWindow().getDecorView(), circle.getString(R.string.mx_cancel)));
        assertFalse(box.isChecked());
        JSONObject item = new ChatPeer(d.server, "bob", "Bob2024x").circle("GET", "?type=all").getJSONArray("items").getJSONObject(0)
                .getJSONObject("task").getJSONArray("check_items").getJSONObject(0);
        assertEquals("Book the room", item.getString("content"));
        assertFalse(item.getBooleanValue("checked"));
    }

    /** Alice writes a task and an event from the circle header's "+" menu; both show in her feed and reach the server. */
    @Test
    public void aTaskAndAnEventFromThePlusMenuShowInTheFeed() throws Exception {
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        NewMessageTaskActivity task = compose(circle, R.string.client_circle_new_task, NewMessageTaskActivity.class);
        d.type(task, R.id.task_theme, "Ship the release");
        d.tap(task, R.id.click_add);
        NewMessageTaskItemActivity item = d.next(NewMessageTaskItemActivity.class);
        d.type(item, R.id.single_task_content, "Write the notes");
        d.tap(item, R.id.title_right_button);
        shadowOf(task).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        d.resume(task);
        send(circle, task);
        d.waitFor(() -> row(list, "Ship the release") != null);

        writeEvent(circle, "Team dinner", Calendar.getInstance().get(Calendar.YEAR) + 1);
        d.waitFor(() -> row(list, "Team dinner") != null);
        assertTrue(row(list, "Team dinner").isShown() && feedShows(list, "Ship the release")); // the task below it

        JSONArray posts = new ChatPeer(d.server, "bob", "Bob2024x").circle("GET", "?type=all").getJSONArray("items");
        assertEquals("Team dinner", posts.getJSONObject(0).getJSONObject("activity").getString("title"));
        assertEquals("Write the notes", posts.getJSONObject(1).getJSONObject("task").getJSONArray("check_items").getJSONObject(0).getString("content"));
    }

    /** Alice writes an event for 20 December next year from 09:00 to 17:30, leaving 报名截止时间 empty; it reads as open, not over. */
    @Test
    public void anEventWithoutADeadlineDoesNotReadAsOver() throws Exception {
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        writeEvent(circle, "Winter fair", year);
        d.waitFor(() -> row(list, "#Winter fair#") != null);
        TextView answer = row(list, "#Winter fair#").findViewById(R.id.answer_button);
        assertTrue(answer.isShown() && answer.getWidth() > 0);
        assertEquals("立即确认", answer.getText().toString()); // not 活动已结束

        JSONObject posted = new ChatPeer(d.server, "bob", "Bob2024x").circle("GET", "?type=all").getJSONArray("items").getJSONObject(0);
        assertEquals(year + "-12-20T17:30:00", posted.getJSONObject("activity").getString("confirm_end_time"));
    }

    /** Alice's event "Winter fair" for 20 December 2030, 09:00 to 17:30, as the event composer sends it. */
    private MessagePO postEvent() {
        final Object[] posted = {null};
        new VoteService().sendActivity(SeedLogin.companyGroup(), "Winter fair", "Hall", "Stalls", "2030-12-20T09:00:00", "2030-12-20T17:30:00",
                "2030-12-20T17:30:00", new ArrayList<String>(), new ArrayList<TopicAttachmentPO>(), true, new ServiceCallback(d.app) {
                    @Override
                    public void success(Object result) {
                        posted[0] = result;
                    }
                });
        d.waitFor(() -> posted[0] != null);
        return (MessagePO) ((List<?>) posted[0]).get(0);
    }

    private UpdateMessageActionActivity editEvent(MessagePO event) {
        return d.open(UpdateMessageActionActivity.class, new Intent(d.app, UpdateMessageActionActivity.class).putExtra("message", event));
    }

    /** Alice's event opens for a change with its times shown without the year. */
    @Test
    public void anEventOpensForAChangeWithItsTimes() {
        d.logIn();
        UpdateMessageActionActivity edit = editEvent(postEvent());
        assertTrue(withText(edit.getWindow().getDecorView(), "12-20 09:00") != null);
    }

    /** A change to an event that her other phone deleted meanwhile is refused, and not reported as saved. */
    @Test
    public void aRefusedChangeToAnEventIsNotReportedAsSaved() throws Exception {
        d.logIn();
        MessagePO event = postEvent();
        new ChatPeer(d.server, "alice", "Alice2024").circle("DELETE", "/" + event.getMessageItemPO().getId());
        UpdateMessageActionActivity edit = editEvent(event);
        ShadowToast.reset();
        d.tap(edit, R.id.title_right_button);
        d.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(ShadowToast.getTextOfLatestToast(), edit.getString(R.string.mx_toast_change_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }

    /** Alice's task "Offsite prep" with the open item "Book the room", as the task composer sends it. */
    private List<MessagePO> postTask() {
        WBNewTaskItemPO room = new WBNewTaskItemPO();
        room.setTaskItemContent("Book the room");
        final Object[] posted = {null};
        new VoteService().sendTaskMessage(SeedLogin.companyGroup(), "Offsite prep", new ArrayList<>(List.of(room)), new ArrayList<String>(),
                new ArrayList<TopicAttachmentPO>(), true, new ServiceCallback(d.app) {
                    @Override
                    public void success(Object result) {
                        posted[0] = result;
                    }
                }); // as the task composer sends it
        d.waitFor(() -> posted[0] != null);
        return (List<MessagePO>) posted[0];
    }

    /** Taps the circle tab of the main screen and gives its page. */
    private MXCircleActivity openCircle(ClientTabActivity main) {
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXCircleActivity"));
        return (MXCircleActivity) main.getLocalActivityManager().getActivity("MXCircleActivity");
    }

    /** Alice writes an event from the "+" menu for 20 December of the year, 09:00 to 17:30, leaving 报名截止时间 empty, and sends it. */
    private void writeEvent(MXCircleActivity circle, String title, int year) {
        NewMessageActionActivity event = compose(circle, R.string.client_circle_new_event, NewMessageActionActivity.class);
        View form = event.getWindow().getDecorView();
        ((EditText) find(form, v -> v instanceof EditText && event.getString(R.string.mx_circle_event_title_hint).equals(String.valueOf(((EditText) v).getHint())))).setText(title);
        for (int[] when : new int[][]{{R.string.mx_circle_event_start, 9, 0}, {R.string.mx_circle_event_end, 17, 30}}) {
            d.tap(find(form, v -> v instanceof TextView && event.getString(when[0]).equals(String.valueOf(((TextView) v).getHint()))));
            ((DatePickerDialog) d.dialog()).getDatePicker().updateDate(year, Calendar.DECEMBER, 20);
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            ((TimePickerDialog) d.dialog()).updateTime(when[1], when[2]);
            d.tap(((AlertDialog) d.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        }
        send(circle, event);
    }

    /** The user pulls the feed down from its top and lets go. */
    private void pull(MXCircleActivity circle) {
        View layout = circle.findViewById(R.id.swipeLayout);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 200; y <= 600; y += 200) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** Alice comments on bob's older post; bob answers her comment; alice pulls her feed and reads his answer under the post. */
    @Test
    public void bobsReplyToAlicesCommentOnHisOlderPostShowsAfterAPull() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        int post = bob.circle("POST", "", "body", "Team lunch on Friday").getJSONArray("items").getJSONObject(0).getIntValue("id");
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> row(list, "Team lunch on Friday") != null);
        commentMenu(circle, row(list, "Team lunch on Friday"), R.string.mx_circle_reply);
        reply(circle, "Count me in");
        d.waitFor(() -> withText(row(list, "Team lunch on Friday"), "Alice Chen：Count me in") != null);

        int comment = bob.circle("GET", "/" + post).getJSONArray("items").getJSONObject(0).getJSONArray("replies").getJSONObject(0).getIntValue("id");
        bob.circle("POST", "/" + comment + "/replies", "body", "Table for six then", "reply_to_user_id", "101");
        pull(circle);
        d.waitFor(() -> withText(row(list, "Team lunch on Friday"), "Table for six then") != null);
        assertEquals(2, bob.circle("GET", "/" + post).getJSONArray("items").getJSONObject(0).getJSONArray("replies").size());
    }

    /** Bob's post has his comment and like; alice's new post above it, drawn in a reused row, shows neither. */
    @Test
    public void aNewPostShowsNoneOfAnotherPostsCommentsOrLikes() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        int post = bob.circle("POST", "", "body", "Team lunch on Friday").getJSONArray("items").getJSONObject(0).getIntValue("id");
        bob.circle("POST", "/" + post + "/replies", "body", "Who is in?");
        bob.circle("POST", "/" + post + "/like");
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> row(list, "Team lunch on Friday") != null && withText(row(list, "Team lunch on Friday"), "Bob Li：Who is in?") != null);
        NewMessageTextActivity composer = compose(circle);
        d.type(composer, R.id.text, "Quarterly numbers are in");
        send(circle, composer);

        d.waitFor(() -> row(list, "Quarterly numbers are in") != null);
        View fresh = row(list, "Quarterly numbers are in");
        assertTrue(withText(fresh, "Alice Chen").getWidth() > 0);
        assertTrue(withText(fresh, "Who is in?") == null && withText(fresh, "Bob Li") == null);
        JSONObject mine = bob.circle("GET", "?type=all").getJSONArray("items").getJSONObject(0);
        assertEquals(0, mine.getJSONObject("liked_by").getIntValue("count") + mine.getJSONArray("replies").size());
    }

    /**
     * Bob's posts span four weeks; he posts while alice reads her feed; alice pulls, and his new
     * post stands first, above his older ones, newest to oldest.
     */
    @Test
    public void bobsNewPostStandsFirstAfterAPull() throws Exception {
        ChatPeer bob = new ChatPeer(d.server, "bob", "Bob2024x");
        String[] order = {"Brand new from Bob", "This morning", "Yesterday", "Two weeks ago", "Four weeks ago"};
        int[] hoursAgo = {0, 2, 24, 14 * 24, 28 * 24};
        for (int i = order.length - 1; i > 0; i--) { // oldest first
            int post = bob.circle("POST", "", "body", order[i]).getJSONArray("items").getJSONObject(0).getIntValue("id");
            d.server.backdateCirclePost(post, Duration.ofHours(hoursAgo[i]));
        }
        ClientTabActivity main = d.logIn();
        MXCircleActivity circle = openCircle(main);
        ListView list = (ListView) circle.findViewById(R.id.swipe_target);
        d.waitFor(() -> feedShows(list, "This morning"));
        bob.circle("POST", "", "body", "Brand new from Bob");
        pull(circle);
        d.waitFor(() -> feedShows(list, "Brand new from Bob"));

        for (int i = 0; i < order.length; i++) { // the rows under the cover, top down
            View shown = row(list, order[i]);
            assertTrue(shown != null && shown.isShown() && shown.getHeight() > 0 && withText(shown, "Bob Li") != null);
            assertEquals(list.getHeaderViewsCount() + i, list.getPositionForView(shown));
            list.scrollListBy(shown.getBottom()); // the user scrolls the next row up to the top
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        JSONArray posts = bob.circle("GET", "?type=all").getJSONArray("items");
        assertEquals(5, posts.size());
        assertEquals("Brand new from Bob", posts.getJSONObject(0).getJSONObject("body").getString("plain"));
    }

    /** A post made through a web form opens its page with alice's session on the kit's server, and without it elsewhere. */
    @Test
    public void aWebFormPostSendsTheSessionOnlyToTheServer() {
        ClientTabActivity main = d.logIn();
        WebPlugin plugin = new WebPlugin(main, null);
        plugin.createView(null, new RelativeLayout(main));
        WebView page = plugin.rootView.findViewById(R.id.mx_webview);
        for (String url : new String[]{d.server.getHttpUrl() + "/forms/1", "https://elsewhere.example/forms/1"}) {
            WebAttachmentPO form = new WebAttachmentPO();
            form.setM_url(url);
            MessageItemPO item = new MessageItemPO();
            item.setWebVO(form);
            item.setBody(new WBTextBodyPO());
            MessagePO post = new MessagePO();
            post.setMessageItemPO(item);
            plugin.bindMessage(post, true);
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(url));
            assertEquals(url, url.startsWith(d.server.getHttpUrl()), shadowOf(page).getLastAdditionalHttpHeaders().containsKey("Authorization"));
        }
    }
}
