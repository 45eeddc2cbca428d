/*
 * Robolectric tests of the chat screen and the screens it opens, each run with a new ClientDriver
 * logged in as alice and a ChatPeer logged in as bob over the server's HTTP API. A test usually
 * has a peer write first, runs ConversationService.startSync so the local ChatDatabase stores the
 * chat, opens ConversationActivity with that conversation as an extra, and drives it through its
 * input stub, message rows and menus. Robolectric does not run activities that the chat starts for
 * a result, so their intents are read from the shadow activity, opened or answered by hand, and
 * their results passed back with receiveResult. Outcomes are checked on the server through peers
 * (stream bodies, receipts, members) and on screen through helpers that find message rows by their
 * item.
 */
package com.welbefen.kit.internal.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welbefen.client.ClientDriver;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.ShadowSdkSandboxActivityAuthority;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.core.service.ConversationService;
import com.welbefen.kit.internal.core.service.SeedLogin;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.util.ConversationUtils;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.MXChatActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import javax.imageio.ImageIO;

import unnamed.ChatDatabase;

/** The chat screen: history, sending, receiving and starting a new one-to-one chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ConversationActivityTest {
    /**
     * Person ids that tests compare with ChatDatabase lookups and server answers, such as the
     * member list [101,103,102]; they must agree with the ids the server gives alice, bob and
     * carol.
     */
    static final int ALICE = 101;
    static final int BOB = 102;
    static final int CAROL = 103;

    private ClientDriver d;
    /**
     * Logged in as bob before each test; other peers such as carol's are built inside the tests
     * that need them.
     */
    private ChatPeer bob;

    @Before
    public void start() throws Exception {
        d = new ClientDriver();
        SeedLogin.login(d, "alice", "Alice2024");
        // ChatPeer's constructor logs bob in over HTTP at d.server, so it can only run after the
        // driver is built and alice is logged in.
        bob = new ChatPeer(d.server, "bob", "Bob2024x");
    }

    @After
    public void stop() {
        // Runs after every test, also one that failed; savesTwoMessagesToMail stops its own mail
        // server in a finally block.
        d.stop();
    }

    /** Bob writes first; the catch-up the app runs on coming back stores the chat. */
    private Conversation chatWithBob() throws IOException {
        // Bob's first message makes the one-to-one chat on the server; alice's client knows
        // nothing of it until startSync has run.
        bob.sendTo(ALICE, "hi alice");
        new ConversationService().startSync(d.app);
        // The lookup is repeated for the return value because the lambda can only answer whether
        // the chat is there yet.
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(BOB, ALICE, null, false) != null);
        return ChatDatabase.getInstance(d.app).findConversationByInterlocutor(BOB, ALICE, null, false);
    }

    private ConversationActivity open(Conversation conversation) {
        // The screen reads the chat from the "conversation_object" extra; the conversation passed
        // here is the one the database returned.
        return d.open(ConversationActivity.class,
                new Intent(d.app, ConversationActivity.class).putExtra("conversation_object", conversation));
    }

    static List<String> shown(ConversationActivity chat) {
        List<String> texts = new ArrayList<>();
        // One entry is added per displayed message, whatever its type, so an index found in this
        // list is also a valid index into displayedMessages.
        for (ConversationMessage message : chat.displayedMessages) {
            texts.add(message.getBody_text());
        }
        return texts;
    }

    private boolean peerGot(ChatPeer peer, String text) {
        try {
            // The peer's whole stream is fetched on each call and the body must match exactly; the
            // negative form is used to see a recalled message leave bob's stream.
            return peer.received().contains(text);
        } catch (IOException e) {
            // waitFor lambdas cannot throw checked exceptions, so a failed HTTP call becomes an
            // AssertionError that ends the test.
            throw new AssertionError(e);
        }
    }

    private void type(ConversationActivity chat, String text) {
        // The send button sits in the input stub, not in the activity's own layout, so it is
        // looked up there.
        chat.inputEditText.setText(text);
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_send));
    }

    /** The chat whose last message is that text, opened from the chat tab's list. */
    private ConversationActivity fromTheChatTab(ClientTabActivity main, String lastText) {
        MXChatActivity chats = (MXChatActivity) main.getLocalActivityManager().getActivity("MXChatActivity");
        ListView list = chats.findViewById(R.id.lv_mx_tab_chat);
        ListAdapter rows = chats.getChatListAdapter();
        // A one-element array lets the lambda store the row it found.
        int[] row = {-1};
        d.waitFor(() -> {
            for (int i = 0; i < rows.getCount(); i++) {
                // Every row is checked and a later match overwrites an earlier one, so the last
                // row whose last message equals the text wins; the index stays -1 until some row
                // matches.
                row[0] = lastText.equals(((Conversation) rows.getItem(i)).getLast_msg_text()) ? i : row[0];
            }
            return row[0] >= 0;
        });
        // performItemClick's position counts header views and the adapter index does not: a match
        // at adapter row 2 under one header is clicked at position 3 with id 2.
        list.performItemClick(rows.getView(row[0], null, list), row[0] + list.getHeaderViewsCount(), row[0]);
        return d.next(ConversationActivity.class);
    }

    /** Two emoji tapped in the emoji panel go out in one message. */
    @Test
    public void sendsTwoEmojiFromThePanel() throws Exception {
        bob.sendTo(ALICE, "hi alice");
        ConversationActivity chat = fromTheChatTab(d.logIn(), "hi alice");
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_emoji_toggle));
        // The panel's first child is its pager, and the pager's first child the first grid page of
        // emoji.
        ViewPager pages = (ViewPager) ((ViewGroup) chat.inputStub.findViewById(R.id.mx_chat_emoji_panel)).getChildAt(0);
        GridView page = (GridView) pages.getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        // Adapter positions 0 and 1 of that page; the expected body is their two keys joined with
        // nothing between them.
        page.performItemClick(page.getChildAt(1), 1, 1);
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_send));
        d.waitFor(() -> peerGot(bob, "[微笑][大笑]"));
    }

    @Test
    public void showsTheHistoryAndSendsAText() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.waitFor(() -> shown(chat).contains("hi alice"));

        type(chat, "hello bob");
        d.waitFor(() -> peerGot(bob, "hello bob"));
        // The sent text must show in the chat as well as reach bob, and the input must be emptied
        // afterwards.
        d.waitFor(() -> shown(chat).contains("hello bob"));
        assertEquals("", chat.inputEditText.getText().toString());
    }

    @Test
    public void writesAMessageInTheFullEditor() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_full_edit));
        // The full editor is started for a result, so the test opens it itself with the same
        // intent.
        Intent full = shadowOf(chat).getNextStartedActivityForResult().intent;
        IMFullEditActivity editor = d.open(IMFullEditActivity.class, full);
        d.type(editor, R.id.richEditText, "minutes of today");
        d.tap(editor, R.id.btnSend);
        // Its result code and intent exist only once it has finished, so the test waits for that
        // before handing them back to the chat.
        d.waitFor(editor::isFinishing);
        shadowOf(chat).receiveResult(full, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        d.waitFor(() -> peerGot(bob, "minutes of today"));
    }

    /** Two words set in bold, the later one first, go out once, each in bold. */
    @Test
    public void sendsTwoBoldWordsFromTheFullEditor() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_full_edit));
        Intent full = shadowOf(chat).getNextStartedActivityForResult().intent;
        IMFullEditActivity editor = d.open(IMFullEditActivity.class, full);
        d.type(editor, R.id.richEditText, "one two three");
        EditText text = editor.findViewById(R.id.richEditText);
        // Offsets 8 to 13 select "three" in "one two three", and 0 to 3 select "one"; bolding the
        // later word first checks that the earlier span does not shift or double the later one.
        text.setSelection(8, 13);
        d.tap(editor.findViewById(R.id.imgBold));
        text.setSelection(0, 3);
        d.tap(editor.findViewById(R.id.imgBold));
        d.tap(editor, R.id.btnSend);
        d.waitFor(editor::isFinishing);
        shadowOf(chat).receiveResult(full, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Each word must be wrapped in exactly one bold tag and the whole text must arrive as one
        // message.
        d.waitFor(() -> peerGot(bob, "<b>one</b> two <b>three</b>"));
    }

    @Test
    public void aMessageThatArrivesWhileTheChatIsOpenShowsUp() throws Exception {
        Conversation conversation = chatWithBob();
        ConversationActivity chat = open(conversation);
        d.waitFor(() -> shown(chat).contains("hi alice"));

        // This message goes into the existing conversation by id, and the sync brings it into the
        // open chat.
        bob.send(conversation.getConversation_id(), "are you there?");
        new ConversationService().startSync(d.app);
        d.waitFor(() -> shown(chat).contains("are you there?"));
    }

    @Test
    public void startsAChatWithSomeoneNew() throws Exception {
        WBPersonExtension carol = new WBPersonExtension();
        carol.setId(CAROL);
        carol.setName("Carol Wang");
        // from the messages tab, as the "new chat" row of a contact does
        com.welbefen.kit.ui.chat.MXChatActivity messages = d.open(com.welbefen.kit.ui.chat.MXChatActivity.class);
        ConversationUtils.startConversationWithPerson(messages, ALICE, carol);
        ConversationActivity chat = d.next(ConversationActivity.class);
        // A chat started with someone new begins as a draft that the server has not yet created.
        assertTrue(chat.conversation.isDraft());

        type(chat, "hello carol");
        // Carol's peer logs in only after the send; received reads her whole stream, so the
        // message is found even though it went out before.
        ChatPeer carolPeer = new ChatPeer(d.server, "carol", "Carol2024");
        d.waitFor(() -> peerGot(carolPeer, "hello carol"));
        // Once the first message has gone out, the chat must also be stored locally under carol
        // and alice.
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(CAROL, ALICE, null, false) != null);
        assertNotNull(ChatDatabase.getInstance(d.app).findConversationByInterlocutor(CAROL, ALICE, null, false));
    }

    /** The message's text in its row, long-pressed as a user presses the bubble. */
    private static boolean longPress(View view, String text) {
        // The search is depth-first and the first TextView whose text matches exactly is used.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            // The bubble text itself may not take long clicks, so the press goes to the nearest
            // ancestor that does, as a finger on the bubble would.
            while (!view.isLongClickable()) {
                view = (View) view.getParent();
            }
            // The result of performLongClick is handed up, so the recursion stops at the first
            // match.
            return view.performLongClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (longPress(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Long-presses the shown message and picks an item of its menu. */
    private void messageMenu(ConversationActivity chat, String text, int item) {
        // The position comes from shown, which has one entry per displayed message.
        int index = shown(chat).indexOf(text);
        // getView with no view to reuse builds a new row for that position, and the long press is
        // run on that row.
        assertTrue(longPress(chat.messageAdapter.getView(index, null, chat.messageListView), text));
        // The menu is an AlertDialog; its items are matched by text, so the chosen string resource
        // must be one of the menu's labels.
        d.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(
                java.util.Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).indexOf(chat.getString(item)));
    }

    @Test
    public void recallsOwnMessageFromItsMenu() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        type(chat, "wrong chat");
        d.waitFor(() -> peerGot(bob, "wrong chat"));

        messageMenu(chat, "wrong chat", R.string.mx_ask_cancel_conversation_message);
        d.waitFor(() -> !peerGot(bob, "wrong chat"));
        d.waitFor(() -> !shown(chat).contains("wrong chat"));
        // After the recall the chat must drop the text and show this literal notice in its place.
        d.waitFor(() -> shown(chat).contains("你撤回了一条消息"));
    }

    /** A picture bob sent opens full screen from its bubble, and its save button saves it to the album. */
    @Test
    public void opensAReceivedPictureAndSavesIt() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 RGB PNG written in memory; its byte count is compared later with the saved
        // file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Conversation conversation = chatWithBob();
        // upload answers the file's id, and "image:" plus that id in the "attached" field makes
        // bob's message a picture; the answer's id identifies the row later.
        int sent = bob.sendWith(conversation.getConversation_id(), "attached", "image:" + bob.upload("lunch.png", "image/png", png.toByteArray()))
                .getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(conversation);
        // The row is found by message id, since a picture has no text to match.
        java.util.function.Predicate<Object> picture = m -> m instanceof ConversationMessage && ((ConversationMessage) m).getMessage_id() == sent;
        // The row must exist and its content view must show something, so the tap below reaches a
        // loaded bubble.
        d.waitFor(() -> rowOf(chat.messageListView, picture) != null
                && ClientDriver.showsSomething(rowOf(chat.messageListView, picture).findViewById(R.id.mx_chat_message_row_content)));
        d.tap(rowOf(chat.messageListView, picture).findViewById(R.id.mx_chat_message_row_content));
        // The viewer is opened as ConversationImageDetailActivity and held as its
        // ImageDetailsActivity type for the fields read below.
        com.welbefen.kit.internal.common.ImageDetailsActivity viewer = d.next(com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity.class);
        android.widget.ImageView shown = (android.widget.ImageView) ((ViewGroup) viewer.findViewById(0)).getChildAt(0);
        // The image counts as loaded only when the activity says so, the view has a drawable and a
        // height above zero.
        d.waitFor(() -> viewer.loadedImage && shown.getDrawable() != null && shown.getHeight() > 0);

        d.tap(viewer, R.id.save_img_iv);
        d.waitFor(() -> viewer.getString(R.string.mx_toast_pic_have_save_to_album).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        File[] album = new File(com.welbefen.kit.MXKit.getInstance().getKitConfiguration().getCameraroot()).listFiles();
        // The last entry listed in the camera root must be exactly as long as the PNG, so the
        // picture was saved without being re-encoded.
        assertEquals(png.size(), album[album.length - 1].length());
    }

    /** Bob's picture sent as the original: its save button saves it, then stays off for it. */
    @Test
    public void savesAReceivedOriginalPictureOnce() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Conversation conversation = chatWithBob();
        // "original_image:" instead of "image:" sends the same upload as an original picture.
        int sent = bob.sendWith(conversation.getConversation_id(), "attached", "original_image:" + bob.upload("lunch.png", "image/png", png.toByteArray()))
                .getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(conversation);
        java.util.function.Predicate<Object> picture = m -> m instanceof ConversationMessage && ((ConversationMessage) m).getMessage_id() == sent;
        d.waitFor(() -> rowOf(chat.messageListView, picture) != null
                && ClientDriver.showsSomething(rowOf(chat.messageListView, picture).findViewById(R.id.mx_chat_message_row_content)));
        d.tap(rowOf(chat.messageListView, picture).findViewById(R.id.mx_chat_message_row_content));
        com.welbefen.kit.internal.common.ImageDetailsActivity viewer = d.next(com.welbefen.kit.ui.widget.gallery.ConversationImageDetailActivity.class);
        android.widget.ImageView shown = (android.widget.ImageView) ((ViewGroup) viewer.findViewById(0)).getChildAt(0);
        d.waitFor(() -> viewer.loadedImage && shown.getDrawable() != null && shown.getHeight() > 0);

        d.tap(viewer, R.id.save_img_iv);
        d.waitFor(() -> viewer.getString(R.string.mx_toast_pic_have_save_to_album).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // savedList holds one entry after the single save, and the button is then expected to be
        // disabled.
        d.waitFor(() -> viewer.savedList.size() == 1);
        assertFalse(viewer.findViewById(R.id.save_img_iv).isEnabled());
    }

    /** Two pictures ticked in the gallery go out with its send button, which counts them. */
    @Test
    public void sendsTwoPicturesWithTheGallerysSendButton() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Two rows in the media store, each with the same PNG bytes and its size, so the gallery
        // lists exactly two pictures.
        for (String name : new String[]{"a.png", "b.png"}) { // the device's pictures, in its media store
            android.content.ContentValues row = new android.content.ContentValues();
            row.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
            row.put(android.provider.MediaStore.Images.Media.SIZE, png.size());
            // insert answers the new row's URI, and the bytes are written to it through the
            // content resolver.
            try (java.io.OutputStream out = d.app.getContentResolver().openOutputStream(
                    d.app.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row))) {
                png.writeTo(out);
            }
        }
        ConversationActivity chat = open(chatWithBob());
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_plus));
        GridView panel = chat.inputStub.findViewById(R.id.mx_chat_plugin_panel);
        d.tapItem(panel, 0);
        // The gallery is started for a result; the test opens it with that intent and later hands
        // its result back to the chat.
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.welbefen.kit.internal.common.GalleryActivity gallery = d.open(com.welbefen.kit.internal.common.GalleryActivity.class, started);
        GridView grid = gallery.findViewById(R.id.media_in_folder_gv);
        d.waitFor(() -> grid.getChildCount() == 2);
        d.tap(grid.getChildAt(0).findViewById(R.id.media_cbx));
        d.tap(grid.getChildAt(1).findViewById(R.id.media_cbx));
        android.widget.TextView send = gallery.findViewById(R.id.media_send);
        // The send label carries the count of ticked pictures: two ticks give the send string
        // followed by "(2)".
        assertEquals(gallery.getString(R.string.mx_send) + "(2)", send.getText().toString());
        d.tap(send);
        d.waitFor(gallery::isFinishing);
        shadowOf(chat).receiveResult(started, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());

        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                // bob's stream then holds at least three messages: his "hi alice" and the two
                // pictures, which must be the last two.
                return items.size() >= 3 && "image".equals(items.getJSONObject(items.size() - 1).getString("message_type"))
                        && "image".equals(items.getJSONObject(items.size() - 2).getString("message_type"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Carol, tapped in the list that "@" opens, shows as her mention and the list does not open again; she gets her id with the message; her answer to alice shows in alice's @ list. */
    @Test
    public void mentionsCarolAndFindsHerAnswerInTheAtList() throws Exception {
        ConversationActivity chat = startGroupChat();
        int group = chat.conversation.getConversation_id();
        // The picker for "@" lists the group's members, so the test waits until carol is in the
        // person cache before typing.
        d.waitFor(() -> unnamed.PersonCacheManager.getInstance().getPerson(d.app, CAROL) != null);
        // Appending "@" to the input is what starts the member picker for a result.
        chat.inputEditText.append("@");
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        ConversationAtPersonActivity picker = d.open(ConversationAtPersonActivity.class, started);
        ListView people = picker.findViewById(R.id.contact_list);
        java.util.function.Predicate<Object> carolRow = p -> p instanceof ContactPeople && ((ContactPeople) p).getPerson_id() == CAROL;
        d.waitFor(() -> rowOf(people, carolRow) != null);
        // The position of carol's shown row in the list, which tapItem is given.
        d.tapItem(people, people.getPositionForView(rowOf(people, carolRow)));
        shadowOf(chat).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        d.destroyFinished();
        // The mention is put in the input as her name between "@" and a trailing space.
        assertEquals("@Carol Wang ", chat.inputEditText.getText().toString());
        // Every further started-for-result intent is drained; none may be the picker again, so
        // inserting the mention text, which holds "@", must not reopen it.
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(chat).getNextStartedActivityForResult()) != null; ) {
            assertFalse(ConversationAtPersonActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
        chat.inputEditText.append("please review");
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_send));
        ChatPeer carol = new ChatPeer(d.server, "carol", "Carol2024");
        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = carol.items();
                com.alibaba.fastjson.JSONObject last = items.getJSONObject(items.size() - 1);
                // The body must read "@Carol Wang please review" and at_user_ids must hold carol's
                // id, so the mention went out as data and not only as text.
                return "@Carol Wang please review".equals(last.getString("body"))
                        && last.getJSONArray("at_user_ids") != null && last.getJSONArray("at_user_ids").contains(CAROL);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // carol answers in the same group with alice's id in at_user_ids; the sync then brings
        // that mention into alice's client.
        carol.sendWith(group, "body", "@Alice Chen done", "at_user_ids", String.valueOf(ALICE));
        new ConversationService().startSync(d.app);
        MXChatActivity messages = d.open(MXChatActivity.class);
        d.tap(messages, R.id.rv_at);
        com.welbefen.kit.ui.chat.MXChatAtActivity mentions = d.next(com.welbefen.kit.ui.chat.MXChatAtActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = mentions.findViewById(R.id.mRecyclerView);
        // The mentions screen must list exactly one row, whose last message text holds carol's
        // reply.
        d.waitFor(() -> rows.getChildCount() == 1);
        android.widget.TextView text = rows.getChildAt(0).findViewById(R.id.conversation_lastmsg);
        assertTrue(text.isShown() && text.getText().toString().contains("@Alice Chen done"));
    }

    /** Alice's message in her chat with bob reads 未读 until bob reads it, then 已读. */
    @Test
    public void showsReadOnceBobHasReadTheMessage() throws Exception {
        d.logIn();
        d.waitFor(() -> { // the push connection service, started once the first sync is done, has subscribed
            // Services the client started are run on each poll, so the push connection can come up
            // while the wait goes on.
            d.runStartedServices();
            return unnamed.MqttClientManager.getInstance().isConnected();
        });
        ConversationActivity chat = open(chatWithBob());
        type(chat, "see you at ten");
        d.waitFor(() -> peerGot(bob, "see you at ten"));
        // bob's last stream item is alice's message just sent; its id ties the row's read marker
        // to it.
        int sent = bob.items().getJSONObject(bob.items().size() - 1).getIntValue("id");
        java.util.function.Predicate<Object> mine = m -> m instanceof ConversationMessage && ((ConversationMessage) m).getMessage_id() == sent;
        // The marker must first read the unread string, so the change to read below is caused by
        // bob.
        d.waitFor(() -> rowOf(chat.messageListView, mine) != null && readMarker(chat, mine).equals(chat.getString(R.string.mx_message_unread)));

        bob.read(sent);
        d.waitFor(() -> {
            // Services are run on each poll again so the read notice from the server can reach the
            // open chat.
            d.runStartedServices();
            return readMarker(chat, mine).equals(chat.getString(R.string.mx_message_read));
        });
    }

    private static String readMarker(ConversationActivity chat, java.util.function.Predicate<Object> message) {
        android.widget.TextView marker = rowOf(chat.messageListView, message).findViewById(R.id.mx_message_read_marker);
        // A hidden marker yields an empty string, so comparisons with the read or unread text fail
        // without throwing.
        return marker.isShown() ? marker.getText().toString() : "";
    }

    @Test
    public void sendsAPictureFromThePanel() throws Exception {
        // A real PNG in the app's cache directory, whose path is handed back as if the gallery had
        // picked it.
        File picture = new File(d.app.getCacheDir(), "lunch.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        ConversationActivity chat = open(chatWithBob());

        d.tap(chat.inputStub.findViewById(R.id.mx_chat_plus));
        GridView panel = chat.inputStub.findViewById(R.id.mx_chat_plugin_panel);
        panel.performItemClick(null, 0, 0); // the gallery
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The gallery's answer is given directly: a RESULT_OK intent with the file's path in
        // "all_path".
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("all_path", new String[]{picture.getPath()}));

        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                // Only the type of bob's last item is checked, as the picture's body carries no
                // text to match.
                return "image".equals(items.getJSONObject(items.size() - 1).getString("message_type"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void sendsAFileFromThePanel() throws Exception {
        File notes = new File(d.app.getCacheDir(), "notes.txt");
        // A small text file in the cache directory, whose path, name and length go into the
        // picker's answer.
        java.nio.file.Files.write(notes.toPath(), "minutes".getBytes());
        ConversationActivity chat = open(chatWithBob());

        d.tap(chat.inputStub.findViewById(R.id.mx_chat_plus));
        GridView panel = chat.inputStub.findViewById(R.id.mx_chat_plugin_panel);
        panel.performItemClick(null, 2, 2); // files
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        List<String> paths = new ArrayList<>();
        paths.add(notes.getPath());
        List<String> names = new ArrayList<>();
        names.add("notes.txt");
        // The answer is keyed by FilePickerParcelObject's canonical class name and carries one
        // path and one name for the single file.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(FilePickerParcelObject.class.getCanonicalName(),
                new FilePickerParcelObject(paths, names, new ArrayList<>(), new ArrayList<>(), null, null, 1, null, notes.length())));

        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                com.alibaba.fastjson.JSONObject last = items.getJSONObject(items.size() - 1);
                // The last item must be a file message and carry the file's name.
                return "file".equals(last.getString("message_type")) && "notes.txt".equals(last.getString("name"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void findsAMessageByKeywordFromTheSettings() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.waitFor(() -> shown(chat).contains("hi alice"));
        type(chat, "lunch at noon");
        d.waitFor(() -> peerGot(bob, "lunch at noon"));

        // The search is reached the way a user gets there: chat settings, then the chat record
        // screen, then its search button.
        d.tap(chat.personDetailButton);
        ConversationSettingActivity settings = d.next(ConversationSettingActivity.class);
        d.tap(settings, R.id.conversation_search_chat_record_layout);
        d.tap(d.next(ConversationSearchChatRecordActivity.class), R.id.search_btn);
        ConversationChatRecordSearchActivity search = d.next(ConversationChatRecordSearchActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.search_input)).setText("lunch");
        // 600 milliseconds of main-looper time let delayed work posted by the text change run
        // before the results are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        ListView results = search.findViewById(R.id.mx_conversation_search_result_list);
        List<String> found = new ArrayList<>();
        d.waitFor(() -> {
            // The list is rebuilt on each poll and only ConversationMessage items are taken, so
            // other rows of the adapter are left out.
            found.clear();
            ListAdapter items = results.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (items.getItem(i) instanceof ConversationMessage) {
                    found.add(((ConversationMessage) items.getItem(i)).getBody_text());
                }
            }
            return !found.isEmpty();
        });
        // Exactly one hit: "hi alice" does not contain "lunch", so only alice's message may be
        // found.
        assertEquals(java.util.Collections.singletonList("lunch at noon"), found);
    }

    @Test
    public void favouritesAMessageAndFindsItInTheFavourites() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.waitFor(() -> shown(chat).contains("hi alice"));
        // The message id is read by the same index as shown, which holds one entry per displayed
        // message.
        int id = chat.displayedMessages.get(shown(chat).indexOf("hi alice")).getMessage_id();
        messageMenu(chat, "hi alice", R.string.mx_ask_collection_conversation_message);
        // The menu's action is done once the success toast is shown, after which the favourites
        // list is opened.
        d.waitFor(() -> chat.getString(R.string.mx_tip_handle_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        com.welbefen.kit.internal.common.MXCollectionActivity favourites = d.open(com.welbefen.kit.internal.common.MXCollectionActivity.class);
        ListView rows = favourites.findViewById(R.id.list);
        d.waitFor(() -> {
            ListAdapter items = rows.getAdapter();
            // The adapter may still be null while the favourites screen loads, so it is checked on
            // every poll.
            for (int i = 0; items != null && i < items.getCount(); i++) {
                if (items.getItem(i) instanceof com.welbefen.kit.internal.common.bean.CollectionObject
                        && ((com.welbefen.kit.internal.common.bean.CollectionObject) items.getItem(i)).getMessage_id() == id) {
                    return true;
                }
            }
            return false;
        });
    }

    /** A new group with bob and carol, started from the messages tab with the contact picker. */
    private ConversationActivity startGroupChat() {
        MXChatActivity messages = d.open(MXChatActivity.class);
        // startNewChat starts the contact picker for a result on the messages tab, and the test
        // answers it itself.
        MXUIEngine.getInstance().getChatManager().startNewChat(messages);
        Intent picker = shadowOf(messages).getNextStartedActivityForResult().intent;
        ContactsResult picked = new ContactsResult();
        List<WBPersonPO> people = new ArrayList<>();
        for (int id : new int[]{BOB, CAROL}) {
            WBPersonPO person = new WBPersonPO();
            person.setId(id);
            // Only the ids are set on each person; no names are given in the picker's answer.
            people.add(person);
        }
        picked.setPersonResult(people);
        // int plus string joins left to right: 102 + "," gives "102,", then + 103 gives "102,103",
        // the id list of the group.
        picked.setUseridSB(new StringBuffer(BOB + "," + CAROL));
        // An empty department list, so the group holds only the two picked people and alice.
        picked.setDeptidSB(new StringBuffer());
        shadowOf(messages).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked));

        return d.next(ConversationActivity.class);
    }

    @Test
    public void startsAGroupChatWithPeoplePickedFromTheContacts() throws Exception {
        MXChatActivity chats = (MXChatActivity) d.logIn().getLocalActivityManager().getActivity("MXChatActivity");
        d.tap(chats, R.id.client_chat_header_new);
        // The real picker is walked by name: into the company and Sales for Carol, ".." back up,
        // then Engineering and Mobile for Bob.
        d.pick(chats, "Northwind Trading", "Sales", "Carol Wang", "..", "Engineering", "Mobile", "Bob Li");
        ConversationActivity chat = d.next(ConversationActivity.class);
        assertTrue(chat.conversation.isMultiUser());
        type(chat, "hello both");
        ChatPeer carol = new ChatPeer(d.server, "carol", "Carol2024");
        // Both peers must get the message, so the group reached the server with both of them.
        d.waitFor(() -> peerGot(bob, "hello both") && peerGot(carol, "hello both"));
        assertTrue(chat.titleTextView.isShown() && chat.titleTextView.getWidth() > 0);
        // Title and count together: the names in order alice, carol, bob and the member count in
        // brackets, 3.
        assertEquals("Alice Chen、Carol Wang、Bob Li(3)", chat.titleTextView.getText() + "" + chat.conversationCount.getText());
        // The server's member list runs alice, then carol and bob in the order they were picked.
        assertEquals("[101,103,102]", carol.conversation(chat.conversation.getConversation_id()).getJSONObject("user_ids").getJSONArray("ids").toString());
    }

    @Test
    public void theShownMessagesAreMarkedReadForTheSender() throws Exception {
        Conversation conversation = chatWithBob();
        int sent = bob.send(conversation.getConversation_id(), "read me").getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(conversation);
        d.waitFor(() -> shown(chat).contains("read me"));

        d.waitFor(() -> {
            try {
                // The receipt of bob's message must list alice among its readers, so merely
                // showing the message marked it read.
                return bob.receipt(sent).getJSONArray("read").contains(ALICE);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        d.waitFor(() -> ChatDatabase.getInstance(d.app).queryMessageMarkerIds(ALICE).isEmpty()); // none left to send
    }

    /**
     * Two messages picked in a chat are saved to mail: the company's mail app, installed from the
     * app-centre tab, offers "save to mail", and the user's one mail account writes them (against
     * a mail server on 127.0.0.1).
     */
    @Test
    public void savesTwoMessagesToMail() throws Exception {
        // SMTP and IMAP run with dynamic ports, so the numbers given here are not the ports used;
        // the next lines read the real ones.
        GreenMail mailServer = new GreenMail(new ServerSetup[]{new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort()});
        mailServer.start();
        try {
            mailServer.setUser("alice@mail.test", "alice@mail.test", "Secret-42");
            // The server is told where the mail domain's IMAP and SMTP servers listen, using the
            // ports GreenMail actually took.
            d.server.setMailServer("mail.test", 1, "127.0.0.1", mailServer.getImap().getPort(), 0, "127.0.0.1", mailServer.getSmtp().getPort(), 0);
            bob.sendTo(ALICE, "hi alice");
            // Two messages from bob, so the chat's last text is "lunch at noon?" and the chat tab
            // finds it by that text.
            bob.sendTo(ALICE, "lunch at noon?");
            ClientTabActivity main = d.logIn();
            d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
            // The mail app's id shows up after the app centre tab was opened, and only then does
            // the mail setup work.
            d.waitFor(() -> !MXMail.getInstance().getMailAppID(d.app).isEmpty());
            AccountSetupBasics setup = d.open(AccountSetupBasics.class);
            d.type(setup, R.id.account_email, "alice@mail.test");
            d.type(setup, R.id.account_password, "Secret-42");
            d.tap(setup, R.id.init_btn);
            // Exactly one mail account must exist before the messages are saved to mail.
            d.waitFor(() -> AccountManager.getInstance(d.app).getAccounts().length == 1);

            ConversationActivity chat = fromTheChatTab(main, "lunch at noon?");
            d.waitFor(() -> shown(chat).contains("hi alice"));
            // The more item of the menu on "hi alice" switches the chat into multi-select; the
            // second message is then ticked by touch.
            messageMenu(chat, "hi alice", R.string.mx_ask_more_conversation_message);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the rows show their ticks
            // getChildAt takes a child index, so the message's adapter position less the first
            // visible position gives the row on screen.
            View row = chat.messageListView.getChildAt(shown(chat).indexOf("lunch at noon?") - chat.messageListView.getFirstVisiblePosition());
            View tick = row.findViewById(R.id.message_forward_selected);
            assertTrue(tick.isShown());
            int[] at = new int[2], in = new int[2];
            tick.getLocationInWindow(at);
            row.getLocationInWindow(in);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // the tap on the tick lands on the row's select overlay
                // The touch point is the tick's window position less the row's, plus one pixel: a
                // tick at (300, 500) in a row at (0, 480) is touched at (301, 21).
                row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - in[0] + 1, at[1] - in[1] + 1, 0));
            }
            d.tap(chat, R.id.mx_chat_forward_save);
            // The save dialog lists its targets by text; the row with the save-to-mail string is
            // tapped.
            d.tapRow(d.dialog().findViewById(R.id.lv_dialog_saveto), chat.getString(R.string.mx_chat_save_to_mail));

            MessageCompose compose = d.next(MessageCompose.class);
            EditText body = findHint(compose.getWindow().getDecorView(), compose.getString(R.string.mx_mail_compose_body_hint));
            // The body of the new mail must hold both picked messages, one per line, in chat
            // order.
            assertTrue(body.isShown() && body.getText().toString().contains("hi alice\nlunch at noon?"));
        } finally {
            // The mail server is stopped even when an assertion above fails, as the driver's stop
            // does not know of it.
            mailServer.stop();
        }
    }

    private static EditText findHint(View root, String hint) {
        // contentEquals compares with the hint as a CharSequence, since getHint may answer styled
        // text.
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint())) {
            return (EditText) root;
        }
        // Children are searched depth-first and the first EditText with that hint wins; null means
        // none was found.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = findHint(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void forwardsAMessageToAnotherChat() throws Exception {
        ChatPeer carol = new ChatPeer(d.server, "carol", "Carol2024");
        // carol writes first, so alice has a second chat to forward into; chatWithBob's sync
        // brings both chats in.
        carol.sendTo(ALICE, "hi from carol");
        Conversation withBob = chatWithBob();
        d.waitFor(() -> ChatDatabase.getInstance(d.app).findConversationByInterlocutor(CAROL, ALICE, null, false) != null);
        // carol's conversation id identifies her row in the selecter's list.
        int withCarol = ChatDatabase.getInstance(d.app).findConversationByInterlocutor(CAROL, ALICE, null, false).getConversation_id();
        ConversationActivity chat = open(withBob);
        d.waitFor(() -> shown(chat).contains("hi alice"));

        messageMenu(chat, "hi alice", R.string.mx_ask_forward_conversation_message);
        ConversationSelecterActivity selecter = d.next(ConversationSelecterActivity.class);
        ListView rows = selecter.findViewById(R.id.list);
        int[] row = {-1};
        d.waitFor(() -> {
            ListAdapter items = rows.getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                // Only CorporateChat rows carry a conversation; the last one with carol's id is
                // chosen.
                if (items.getItem(i) instanceof CorporateChat
                        && ((CorporateChat) items.getItem(i)).mConversation.getConversation_id() == withCarol) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        rows.performItemClick(null, row[0], row[0]);
        // Picking a chat raises the confirm dialog as a fragment tagged
        // "MessageCombineForwardDialog", whose confirm button sends the forward.
        d.waitFor(() -> selecter.getSupportFragmentManager().findFragmentByTag("MessageCombineForwardDialog") != null);
        d.tap(((androidx.fragment.app.DialogFragment) selecter.getSupportFragmentManager().findFragmentByTag("MessageCombineForwardDialog"))
                .getDialog().findViewById(R.id.tv_confirm));
        // The forwarded text must reach carol's stream with its body unchanged.
        d.waitFor(() -> peerGot(carol, "hi alice"));
    }

    /** A tap on bob's avatar beside his message opens his profile. */
    @Test
    public void bobsAvatarOpensHisProfile() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        java.util.function.Predicate<Object> his = m -> m instanceof ConversationMessage && "hi alice".equals(((ConversationMessage) m).getBody_text());
        d.waitFor(() -> rowOf(chat.messageListView, his) != null);
        d.tap(rowOf(chat.messageListView, his).findViewById(R.id.iv_avatarOrnament));
        com.welbefen.kit.internal.contact.ContactDetailActivity profile = d.next(com.welbefen.kit.internal.contact.ContactDetailActivity.class);
        // The profile must show bob's name somewhere in its window, found through the decor view.
        d.waitFor(() -> ClientDriver.showing(profile.getWindow().getDecorView(), "Bob Li") != null);
    }

    @Test
    public void mentionsAMemberPickedAfterTypingAt() throws Exception {
        ConversationActivity chat = startGroupChat();
        d.waitFor(() -> unnamed.PersonCacheManager.getInstance().getPerson(d.app, BOB) != null); // the members, fetched with the group
        chat.inputEditText.append("@");
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Typing "@" must start the member picker; its answer is given here instead of running it.
        assertEquals(ConversationAtPersonActivity.class.getName(), picker.getComponent().getClassName());
        ContactPeople bobRow = new ContactPeople();
        bobRow.setPerson_id(BOB);
        bobRow.setPerson_name("Bob Li");
        ArrayList<ContactPeople> picked = new ArrayList<>();
        picked.add(bobRow);
        // The picked member goes back as an ArrayList of ContactPeople under the picker's result
        // extra.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(ConversationAtPersonActivity.EXTRA_CONVERSATION_PEOPLE_RESULT, picked));
        chat.inputEditText.append("see this");
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_send));

        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                com.alibaba.fastjson.JSONObject last = items.getJSONObject(items.size() - 1);
                // Only the ending is checked, as the mention text comes before "see this";
                // at_user_ids must hold bob's id.
                return last.getString("body").endsWith("see this") && last.getJSONArray("at_user_ids") != null
                        && last.getJSONArray("at_user_ids").contains(BOB);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void putsAMessageAsideToDealWithLater() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.waitFor(() -> shown(chat).contains("hi alice"));
        messageMenu(chat, "hi alice", R.string.mx_ask_deal_later_conversation_message);
        d.waitFor(() -> chat.getString(R.string.mx_tip_handle_success).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // A new messages tab is opened and its later entry tapped.
        d.tap(d.open(MXChatActivity.class), R.id.rv_delay); // the messages tab's "later" entry
        com.welbefen.kit.ui.chat.MXChatDelayActivity later = d.next(com.welbefen.kit.ui.chat.MXChatDelayActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = later.findViewById(R.id.mRecyclerView);
        d.waitFor(() -> {
            // The list's data is read from the adapter rather than from the shown rows, so rows
            // not yet laid out still count.
            for (Object bean : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData()) {
                if ("hi alice".equals(((com.welbefen.kit.internal.common.bean.im.ChatDelayBean) bean).getBodyText())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void repliesQuotingAMessage() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.waitFor(() -> shown(chat).contains("hi alice"));
        messageMenu(chat, "hi alice", R.string.mx_ask_reply_conversation_message);
        type(chat, "hi bob");

        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                com.alibaba.fastjson.JSONObject last = items.getJSONObject(items.size() - 1);
                // The reply must carry reply_to_msg with the quoted message's body, "hi alice".
                return "hi bob".equals(last.getString("body")) && last.getJSONObject("reply_to_msg") != null
                        && "hi alice".equals(last.getJSONObject("reply_to_msg").getString("body"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void leavesAGroupFromItsSettings() throws Exception {
        ConversationActivity chat = startGroupChat();
        int group = chat.conversation.getConversation_id();
        d.tap(chat.multiDetailButton);
        ConversationSettingActivity settings = d.next(ConversationSettingActivity.class);
        d.tap(settings, R.id.exit_btn);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its text in the latest dialog; the first view with that text
        // is tapped.
        confirm.getWindow().getDecorView().findViewsWithText(ok, settings.getString(R.string.mx_ok), View.FIND_VIEWS_WITH_TEXT);
        d.tap(ok.get(0));

        d.waitFor(() -> {
            try {
                // The leave counts once the server's member list, as bob sees it, no longer holds
                // alice's id.
                return !bob.conversation(group).getJSONObject("user_ids").getJSONArray("ids").contains(ALICE);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** From the chat tab: holding the talk button records (the host's microphone) and sends a voice; a tap on it plays it. */
    @Test
    public void sendsAVoiceMessageAndPlaysIt() throws Exception {
        com.welbefen.client.ClientTabActivity main = d.logIn();
        int withBob = chatWithBob().getConversation_id();
        ListView rows = main.getLocalActivityManager().getActivity("MXChatActivity").findViewById(R.id.lv_mx_tab_chat);
        // The chat row is found by conversation id, since its last text could change.
        java.util.function.Predicate<Object> bobsChat = c -> c instanceof Conversation && ((Conversation) c).getConversation_id() == withBob;
        d.waitFor(() -> rowOf(rows, bobsChat) != null);
        d.tapItem(rows, rows.getPositionForView(rowOf(rows, bobsChat)));
        ConversationActivity chat = d.next(ConversationActivity.class);

        d.tap(chat.inputStub.findViewById(R.id.mx_chat_voice_toggle));
        View talk = chat.inputStub.findViewById(R.id.mx_chat_record);
        // The microphone permission is granted before the press, so recording can start on the
        // down event.
        shadowOf(d.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO); // the user allows the microphone
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A real sleep, not looper time: the recording runs in wall time and must last at least a
        // second.
        Thread.sleep(1100); // speaking for a second
        // The up event's time is 1100 milliseconds after the down's, matching the sleep.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                return "voice_file".equals(items.getJSONObject(items.size() - 1).getString("message_type"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        com.alibaba.fastjson.JSONObject served = bob.items().getJSONObject(bob.items().size() - 1);
        double seconds = served.getDoubleValue("duration"); // counted by the server from the recording
        // The server measures the voice from the recorded file, so it must be at least the time
        // held.
        assertTrue(seconds >= 1.1);
        java.util.function.Predicate<Object> voice = m -> m instanceof ConversationMessage && ((ConversationMessage) m).getMessage_id() == served.getIntValue("id");
        d.waitFor(() -> rowOf(chat.messageListView, voice) != null); // the server's copy of the message
        ViewGroup bubble = rowOf(chat.messageListView, voice).findViewById(R.id.mx_chat_message_row_content);
        // The bubble shows whole seconds rounded up and a double quote: 1.3 seconds reads 2".
        assertEquals((int) Math.ceil(seconds) + "\"", ((android.widget.TextView) ((ViewGroup) bubble.getChildAt(0)).getChildAt(0)).getText().toString());
        d.tap(bubble);
        d.waitFor(() -> AudioMediaManager.getInstance().getStatus() == AudioMediaManager.STATUS_PLAYING);
        // Two seconds of looper time let a voice of about a second play out and the player return
        // to idle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(AudioMediaManager.STATUS_IDLE, AudioMediaManager.getInstance().getStatus()); // played to its end
    }

    // ---- stickers, message cards and location

    /** The shown row of the message with that id, once the chat shows it. */
    private View messageRow(ConversationActivity chat, int messageId) {
        java.util.function.Predicate<Object> item = m -> m instanceof ConversationMessage && ((ConversationMessage) m).getMessage_id() == messageId;
        // A row shows only once the chat lists the message and it is on screen, so the wait comes
        // before the row is returned.
        d.waitFor(() -> rowOf(chat.messageListView, item) != null);
        return rowOf(chat.messageListView, item);
    }

    /** Bob's file, after his text: a tap shows its menu, whose 保存到网盘 opens the cloud disk, and its save button keeps the file there. */
    @Test
    public void savesBobsFileToTheCloudDisk() throws Exception {
        // sendTo answers the stored message, whose conversation_id is bob's chat with alice; the
        // file goes into the same chat.
        int withBob = bob.sendTo(ALICE, "the plan follows").getIntValue("conversation_id");
        int sent = bob.sendWith(withBob, "attached", "uploaded_file:" + bob.upload("plan.txt", "text/plain", "the plan".getBytes())).getIntValue("id");
        ClientTabActivity main = d.logIn();
        d.tap(main.findViewById(R.id.client_tab_bar).findViewWithTag("MXNewAppCenterActivity"));
        // The cloud drive becomes available once the app centre tab has been opened; the menu item
        // needs it.
        d.waitFor(() -> com.welbefen.kit.internal.common.util.KitCommonUtils.hasCloudDrive(d.app));
        // The file message's name is the chat's last text in the chat tab.
        ConversationActivity chat = fromTheChatTab(main, "plan.txt");
        View file = messageRow(chat, sent).findViewById(R.id.file_click_area);
        d.waitFor(() -> ClientDriver.showing(file, "plan.txt") != null);
        d.tap(file);
        d.tap(ClientDriver.showing(d.dialog().getWindow().getDecorView(), "保存到网盘"));
        com.welbefen.kit.internal.pan.activity.PanMainActivity pan = d.next(com.welbefen.kit.internal.pan.activity.PanMainActivity.class);
        d.tap(ClientDriver.showing(pan.findViewById(R.id.tv_pan_main_option_move_save), "保存到此处"));
        d.waitFor(() -> "保存成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()) && pan.isFinishing());
        // A fresh login as alice reads her cloud disk on the server; it must hold exactly
        // plan.txt.
        assertEquals(java.util.Collections.singletonList("plan.txt"), new ChatPeer(d.server, "alice", "Alice2024").cloudDisk());
    }

    /**
     * Bob's sticker, tapped in the chat, opens its page; its more button's 添加到表情 adds it to
     * alice's stickers on the server: my stickers (opened past the sticker licence) show it, and the
     * page offers it no more.
     */
    @Test
    public void addsBobsStickerToMyStickers() throws Exception {
        Conversation withBob = chatWithBob();
        com.alibaba.fastjson.JSONObject wave = bobsSticker(withBob);
        com.welbefen.kit.internal.emoji.MXEmojiDetailActivity page = addToMyStickers(open(withBob), wave.getIntValue("message"));
        d.tap(page, R.id.title_right_more);
        // After the add, the page's more menu must no longer offer adding the sticker.
        assertNull(ClientDriver.showing(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.mx_conv_ask_add_sticker)));

        com.welbefen.kit.internal.emoji.MXEmojiCustomManagerActivity mine = d.open(com.welbefen.kit.internal.emoji.MXEmojiCustomManagerActivity.class);
        d.waitFor(() -> !mine.findViewById(R.id.progress_bar).isShown()); // the server's list of alice's stickers
        // The manager's title carries the count of alice's stickers, exactly 1.
        assertEquals(mine.getString(R.string.mx_emoji_manager_title, 1), ((android.widget.TextView) mine.findViewById(R.id.title_name)).getText().toString());
        android.widget.GridView grid = mine.findViewById(R.id.media_in_folder_gv);
        // Grid position 1 must hold the sticker bob sent, matched by its uuid.
        assertEquals(wave.getString("uuid"), ((com.welbefen.kit.api.bean.Emoji) grid.getItemAtPosition(1)).getUuid());
        d.waitFor(() -> grid.getChildCount() > 1 && ClientDriver.showsSomething(grid.getChildAt(1)));
    }

    /** Bob sends alice one of his stickers and her client syncs; answers the sticker, with the message's id as "message". */
    private com.alibaba.fastjson.JSONObject bobsSticker(Conversation withBob) throws IOException {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A 64 by 64 PNG becomes one of bob's stickers; the server's answer holds its uuid.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        com.alibaba.fastjson.JSONObject wave = bob.addSticker(bob.upload("wave.png", "image/png", png.toByteArray()));
        // The sticker JSON is written out as the body before "message" is put into it, so bob's
        // message carries only the server's sticker fields; the id is added to the returned object
        // alone.
        wave.put("message", bob.sendWith(withBob.getConversation_id(), "message_type", "emoji_message", "body", wave.toJSONString()).getIntValue("id"));
        new ConversationService().startSync(d.app);
        return wave;
    }

    /** The sticker's bubble opens its page, whose more button's 添加到表情 adds it to my stickers; answers the page. */
    private com.welbefen.kit.internal.emoji.MXEmojiDetailActivity addToMyStickers(ConversationActivity chat, int sticker) {
        View bubble = messageRow(chat, sticker).findViewById(R.id.mx_chat_message_row_content);
        // The bubble shows something only once the sticker's picture has loaded, and it must do so
        // before the tap.
        d.waitFor(() -> ClientDriver.showsSomething(bubble)); // the sticker, once its picture has loaded
        d.tap(bubble);
        com.welbefen.kit.internal.emoji.MXEmojiDetailActivity page = d.next(com.welbefen.kit.internal.emoji.MXEmojiDetailActivity.class);
        // The sticker page must have laid out its image and hidden its progress bar before the
        // more button is used.
        assertTrue(page.findViewById(R.id.iv).getHeight() > 0);
        assertTrue(!page.findViewById(R.id.progressBar).isShown());
        d.tap(page, R.id.title_right_more);
        View add = ClientDriver.showing(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.mx_conv_ask_add_sticker));
        d.tap(add);
        // The add is done on the server once the added toast shows; the caller gets the page to
        // close or inspect it.
        d.waitFor(() -> page.getString(R.string.mx_emoji_added).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        return page;
    }

    /** The chat's emoji panel at its second tab, my stickers: the page it shows, once it holds that sticker. */
    private GridView myStickers(ConversationActivity chat, String uuid) {
        ViewGroup panel = chat.inputStub.findViewById(R.id.mx_chat_emoji_panel);
        // The toggle is tapped only while the panel is hidden, so a panel that is already open
        // stays as it is.
        if (!panel.isShown()) {
            d.tap(chat.inputStub.findViewById(R.id.mx_chat_emoji_toggle));
        }
        // Three levels into the panel's second child lie the tab buttons; the second tab is my
        // stickers.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) panel.getChildAt(1)).getChildAt(0)).getChildAt(0);
        d.waitFor(() -> tabs.getChildCount() == 2 && ClientDriver.showsSomething(tabs.getChildAt(1)));
        d.tap(tabs.getChildAt(1));
        ViewPager pages = (ViewPager) panel.getChildAt(0);
        GridView[] shown = new GridView[1];
        d.waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                GridView page = (GridView) pages.getChildAt(i);
                // The shown page is the child whose left edge equals the current item times the
                // pager width: item 2 of a 1080-wide pager sits at 2160.
                shown[0] = page.getLeft() == pages.getCurrentItem() * pages.getWidth() ? page : shown[0]; // where the pager scrolls to
            }
            // That page must hold exactly one sticker, drawn, with the expected uuid.
            return shown[0] != null && shown[0].getCount() == 1 && ClientDriver.showsSomething(shown[0].getChildAt(0))
                    && uuid.equals(((com.welbefen.kit.api.bean.Emoji) shown[0].getItemAtPosition(0)).getUuid());
        });
        return shown[0];
    }

    /** The emoji on the first page of the chat's emoji panel, the built-in tab's (its delete key left out). */
    private static List<String> builtInFirstPage(ConversationActivity chat) {
        ViewPager pages = (ViewPager) ((ViewGroup) chat.inputStub.findViewById(R.id.mx_chat_emoji_panel)).getChildAt(0);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView page = (GridView) pages.getChildAt(i);
            // Only the page at left 0 is read, the first page of the built-in tab; delete keys are
            // skipped.
            for (int j = 0; page.getLeft() == 0 && j < page.getCount(); j++) {
                com.welbefen.kit.api.bean.Emoji emoji = (com.welbefen.kit.api.bean.Emoji) page.getItemAtPosition(j);
                if (!emoji.isDelete()) {
                    keys.add(emoji.getKey());
                }
            }
        }
        return keys;
    }

    /**
     * Bob's sticker, added to my stickers while the chat's emoji panel is open, shows there under
     * a tab of its own, and again when the chat opens anew; a tap on it sends it to bob. The
     * built-in tab, there since the start, still shows each emoji once after the groups were built
     * again for the sticker.
     */
    @Test
    public void sendsMyStickerFromTheEmojiPanel() throws Exception {
        d.logIn(); // the start builds the emoji groups, the built-in one among them
        Conversation withBob = chatWithBob();
        com.alibaba.fastjson.JSONObject wave = bobsSticker(withBob);
        ConversationActivity chat = open(withBob);
        // The panel is opened before the sticker is added, so the new tab must appear while it is
        // open.
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_emoji_toggle));
        d.tap(addToMyStickers(chat, wave.getIntValue("message")), R.id.title_left_button);
        // Back from the sticker page, the chat is resumed so it can rebuild its emoji groups.
        d.resume(chat);
        myStickers(chat, wave.getString("uuid"));
        List<String> builtIn = java.util.Arrays.asList("[微笑]", "[大笑]", "[流泪]", "[赞]");
        // The built-in page must hold exactly these four keys, each once, after the groups were
        // built again.
        assertEquals(builtIn, builtInFirstPage(chat));
        chat.finish();
        // The first chat is finished and destroyed, so the second open builds its panel anew.
        d.destroyFinished();

        ConversationActivity again = open(withBob);
        GridView mine = myStickers(again, wave.getString("uuid"));
        assertEquals(builtIn, builtInFirstPage(again));
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        com.alibaba.fastjson.JSONObject[] got = new com.alibaba.fastjson.JSONObject[1];
        d.waitFor(() -> {
            try {
                com.alibaba.fastjson.JSONArray items = bob.items();
                got[0] = items.getJSONObject(items.size() - 1);
                // bob's own sticker message has the id kept in "message"; a newer emoji message
                // whose body holds the uuid must be alice's send.
                return got[0].getIntValue("id") != wave.getIntValue("message") // not bob's own
                        && "emoji_message".equals(got[0].getString("message_type")) && got[0].getString("body").contains(wave.getString("uuid"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // The sent sticker must also show in alice's chat, found by the id from bob's stream.
        View sent = messageRow(again, got[0].getIntValue("id")).findViewById(R.id.image_click_area);
        d.waitFor(() -> ClientDriver.showsSomething(sent));
    }

    /** Bob's sticker, added to my stickers, stands once in the chat's emoji panel after my stickers' manager was opened. */
    @Test
    public void showsMyStickerOnceAfterTheStickerManager() throws Exception {
        Conversation withBob = chatWithBob();
        com.alibaba.fastjson.JSONObject wave = bobsSticker(withBob);
        ConversationActivity chat = open(withBob);
        d.tap(addToMyStickers(chat, wave.getIntValue("message")), R.id.title_left_button);
        com.welbefen.kit.internal.emoji.MXEmojiCustomManagerActivity mine = d.open(com.welbefen.kit.internal.emoji.MXEmojiCustomManagerActivity.class,
                new Intent(d.app, com.welbefen.kit.internal.emoji.MXEmojiCustomManagerActivity.class));
        // The manager fetches alice's stickers from the server; the wait lasts until its progress
        // bar is gone.
        d.waitFor(() -> !mine.findViewById(R.id.progress_bar).isShown()); // the server's list of alice's stickers
        d.tap(mine, R.id.title_left_button);
        d.resume(chat);
        // After the manager, the panel must still hold the sticker once, not twice.
        assertEquals(1, myStickers(chat, wave.getString("uuid")).getCount());
        // The local database must also hold one custom sticker for the current account.
        assertEquals(1, ChatDatabase.getInstance(d.app).getCustomEmojis(d.app, unnamed.AccountHolder.getCurrentAccountId()).size());
    }

    /**
     * Bob's long rich message shows cut, under "查看全部", which shows it whole; a double tap on his
     * text shows it full screen, and a tap on its background closes that.
     */
    @Test
    public void expandsALongRichMessageAndShowsATextFullScreen() throws Exception {
        Conversation withBob = chatWithBob();
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            // Forty lines, each followed by two line breaks, make the body long enough to be cut.
            lines.append("line ").append(i).append("<br><br>");
        }
        // The body is JSON whose "data" is itself a JSON string holding the rich body under the
        // key rich_message.
        int rich = bob.sendWith(withBob.getConversation_id(), "message_type", "plugin_message", "body", new com.alibaba.fastjson.JSONObject().fluentPut("key", "rich_message")
                .fluentPut("data", new com.alibaba.fastjson.JSONObject().fluentPut("body", lines.toString()).toJSONString()).toJSONString()).getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(withBob);

        View more = messageRow(chat, rich).findViewById(R.id.tvMore);
        View content = messageRow(chat, rich).findViewById(R.id.tvContent);
        d.waitFor(() -> {
            // 300 milliseconds of looper time on each poll give the row time to measure itself and
            // show the more link.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // it measures itself after a moment
            return more.isShown();
        });
        int cut = content.getHeight();
        d.tap(more);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // After the tap the link must be gone and the text taller than it was when cut.
        assertTrue(!more.isShown() && content.getHeight() > cut);

        View text = rowOf(chat.messageListView, m -> m instanceof ConversationMessage
                && "hi alice".equals(((ConversationMessage) m).getBody_text())).findViewById(R.id.message_text);
        long now = android.os.SystemClock.uptimeMillis();
        // Offsets from now, in milliseconds: down and up, then a second down 160 after the first
        // and up at 200, all within the platform's double-tap timeout.
        for (int[] touch : new int[][]{{0, MotionEvent.ACTION_DOWN}, {60, MotionEvent.ACTION_UP}, {160, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}}) {
            text.dispatchTouchEvent(MotionEvent.obtain(now, now + touch[0], touch[1], 5, 5, 0));
        }
        ConversationChatDetailActivity full = d.next(ConversationChatDetailActivity.class);
        assertEquals("hi alice", ((android.widget.TextView) full.findViewById(R.id.message_text)).getText().toString());
        d.tap(full, R.id.mx_conversation_chat_detail);
        // A tap on the full-screen view's background must finish it at once.
        assertTrue(full.isFinishing());
    }

    /** Bob's card whose rich body names him inside an avatar tag shows its words in the chat. */
    @Test
    public void showsACardWithANameInItsAvatarTag() throws Exception {
        Conversation withBob = chatWithBob();
        // The card's rich body wraps bob's name in an avatar tag, and its button list is empty.
        int card = bob.sendCard(withBob.getConversation_id(), new com.alibaba.fastjson.JSONObject().fluentPut("title", "Visit")
                .fluentPut("content", new com.alibaba.fastjson.JSONObject().fluentPut("type", "rich").fluentPut("rich_body", "Host: <avatar id=\"102\">Bob</avatar> at ten"))
                .fluentPut("button", new com.alibaba.fastjson.JSONObject().fluentPut("btn_items", new com.alibaba.fastjson.JSONArray()))).getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(withBob);
        android.widget.TextView body = messageRow(chat, card).findViewById(R.id.tvCardBody);
        assertTrue(body.isShown());
        // The exact text is pinned, including the double space after "Host:", so the tag must
        // leave its words and no markup.
        assertEquals("Host:  Bob at ten", body.getText().toString());
    }

    /** Bob's card whose person picker is locked keeps him: tapping his chip's delete sends nothing. */
    @Test
    public void aLockedPersonPickerOnACardKeepsItsPeople() throws Exception {
        Conversation withBob = chatWithBob();
        // The card's contents are JSON put as a string under jsonContent; a userSelect field with
        // id "host" is disabled and holds bob's id as a string.
        String contents = new com.alibaba.fastjson.JSONObject()
                .fluentPut("header", new com.alibaba.fastjson.JSONObject().fluentPut("title", new com.alibaba.fastjson.JSONObject().fluentPut("content", "Visit")))
                .fluentPut("contents", new com.alibaba.fastjson.JSONArray().fluentAdd(new com.alibaba.fastjson.JSONObject()
                        .fluentPut("type", "userSelect").fluentPut("id", "host").fluentPut("disabled", true)
                        .fluentPut("value", new com.alibaba.fastjson.JSONObject().fluentPut("userIds", new com.alibaba.fastjson.JSONArray().fluentAdd(String.valueOf(BOB))))))
                .toJSONString();
        int card = bob.sendCard(withBob.getConversation_id(), new com.alibaba.fastjson.JSONObject().fluentPut("title", "Visit")
                .fluentPut("jsonContent", new com.alibaba.fastjson.JSONObject().fluentPut("JsonContent", contents))).getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(withBob);
        // The delete button of bob's chip is looked up on every poll until the card has drawn it.
        d.waitFor(() -> messageRow(chat, card).findViewById(R.id.mx_card_select_value_delete) != null);
        View row = messageRow(chat, card);
        d.tap(row.findViewById(R.id.mx_card_select_value_delete));
        // A loading view left GONE after the tap means the locked picker started no request.
        assertEquals(View.GONE, row.findViewById(R.id.mx_select_loading_view).getVisibility());
    }

    /**
     * 位置 from the chat's "+" panel: a place is searched and picked from the map's answers, send
     * starts sending it, and cancel leaves. The map (AMap) draws and searches through its native
     * library and online service, which this host lacks: its answers are handed on here as it hands
     * them on, and its picture of the place, which the message carries, never comes.
     */
    @Test
    public void searchesAPlaceOnTheLocationScreen() throws Exception {
        ConversationActivity chat = open(chatWithBob());
        d.tap(chat.inputStub.findViewById(R.id.mx_chat_plus));
        GridView panel = chat.inputStub.findViewById(R.id.mx_chat_plugin_panel);
        int location = 0;
        // The location item is found by its label, so its position in the panel does not matter.
        while (!chat.getString(R.string.mx_map_location).equals(panel.getItemAtPosition(location))) {
            location++;
        }
        panel.performItemClick(null, location, location);
        com.welbefen.kit.ui.chat.LocationActivity map = d.open(com.welbefen.kit.ui.chat.LocationActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent);
        com.welbefen.kit.api.bean.MXLocationData park = new com.welbefen.kit.api.bean.MXLocationData();
        park.setMXLocationName("Central Park");
        park.setMXLocationAddress("5th Ave");
        park.setMXLatitude(40.78);
        park.setMXLongitide(-73.97);
        ChatManager.OnMapAdapterRefreshListener mapAnswers = MXUIEngine.getInstance().getChatManager().getOnMapAdapterRefreshListener();
        // The map's listener is reached through the chat manager and given a one-place list of
        // nearby places, as the map would hand it on.
        mapAnswers.onAdapterRefreshed(new ArrayList<>(java.util.Collections.singletonList(park)), 1); // the places around

        d.tap(map, R.id.search_btn);
        d.type(map, R.id.search_input, "Central Park");
        // The search answers are handed on the same way; the input list then shows the park as its
        // only row.
        mapAnswers.onInputAdapterRefreshed(new ArrayList<>(java.util.Collections.singletonList(park))); // the places found
        d.tapItem(map.findViewById(R.id.input_list), 0);
        // Picking a found place closes the search: its button shows again and the input list is
        // hidden.
        assertTrue(map.findViewById(R.id.search_btn).isShown() && !map.findViewById(R.id.input_list).isShown());
        d.tap(map, R.id.send);
        // Send shows the sending bar; the picture that would finish the send never arrives, so
        // cancel is tapped next.
        assertTrue(map.findViewById(R.id.sending_bar).isShown());
        d.tap(map, R.id.cancel);
        assertTrue(map.isFinishing());
    }

    /** A message of a plugin the app adds shows the plugin's card alone, sent by bob or by alice elsewhere. */
    @Test
    public void showsTheCardOfAnAddedPluginAlone() throws Exception {
        MXUIEngine.getInstance().getChatManager().addChatPlugin(new com.welbefen.kit.ui.chat.MXChatPlugin() {
            { setKey("note_card"); }
            @Override public void createPluginMessage(android.content.Context c, com.welbefen.kit.ui.chat.MXChatPluginMessageSender s) { }
            @Override public View getPluginView(android.content.Context c, String data, int id) {
                android.widget.TextView card = new android.widget.TextView(c);
                // The card shows the message's data as its text, so the test can find "Lunch at
                // one" in the row.
                card.setText(data);
                return card;
            }
            @Override public View getPluginMessageView(android.content.Context c, String data, int id, ConversationMessage m, int p) { return null; }
        });
        Conversation withBob = chatWithBob();
        String body = new com.alibaba.fastjson.JSONObject().fluentPut("key", "note_card").fluentPut("data", "Lunch at one").toJSONString();
        int[] sent = {bob.sendWith(withBob.getConversation_id(), "message_type", "plugin_message", "body", body).getIntValue("id"),
                new ChatPeer(d.server, "alice", "Alice2024").sendWith(withBob.getConversation_id(), "message_type", "plugin_message", "body", body).getIntValue("id")};
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(withBob);
        for (int id : sent) {
            assertNotNull(ClientDriver.showing(messageRow(chat, id), "Lunch at one"));
            // Each row must show the card and must not show the unsupported-message text.
            assertNull(ClientDriver.showing(messageRow(chat, id), chat.getString(R.string.mx_message_not_support_viewing)));
        }
    }

    /** Bob's notice asking for a picture, tapped, offers the camera, which opens to write the picture into the app's file. */
    @Test
    public void aNoticeAskingForAPictureOpensTheCamera() throws Exception {
        Conversation withBob = chatWithBob();
        // A notification whose single article has a native camera URL; its title is what alice
        // taps.
        int notice = bob.sendWith(withBob.getConversation_id(), "message_type", "notification", "interact_body", "{\"article_count\":1,"
                + "\"articles\":[{\"title\":\"Photograph the receipt\",\"app_url\":\"native://chatPluginCamera\"}]}").getIntValue("id");
        new ConversationService().startSync(d.app);
        ConversationActivity chat = open(withBob);
        View title = ClientDriver.showing(messageRow(chat, notice), "Photograph the receipt");
        // The title text may not take clicks itself, so the tap goes to its nearest ancestor that
        // has a click listener.
        while (!title.hasOnClickListeners()) {
            title = (View) title.getParent();
        }
        d.tap(title);
        View choices = ClientDriver.showing(d.dialog().getWindow().getDecorView(), chat.getString(R.string.mx_dialog_option_from_camera));
        // The camera option is a row of a ListView in the dialog; climbing from its text reaches
        // that list.
        while (!(choices instanceof ListView)) {
            choices = (View) choices.getParent();
        }
        // With death on file URI exposure turned on, starting the camera with a file URI would
        // throw, so the tap checks how the picture's location is given.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure"); // as a phone does for this target SDK
        try {
            d.tapItem((ListView) choices, 0);
        } finally {
            // Turned off again in finally, so later tests run without it.
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera must be asked to write to a content URI, not a file path.
        assertEquals("content", ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    /** The shown row of a list whose item matches. */
    private static View rowOf(ListView list, java.util.function.Predicate<Object> item) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children on screen are checked; each child index plus the first visible
            // position gives the item's position.
            int position = list.getFirstVisiblePosition() + i;
            // The position is checked against the list's count before the item is read; a null
            // answer tells callers the row is not shown yet.
            if (position < list.getCount() && item.test(list.getItemAtPosition(position))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
