/*
 * Turns work circle actions into form requests and the server's JSON replies into circle beans.
 * Each public call builds its pairs with params, addAll and addTopics, then calls execute. execute
 * stores the people listed in the reply's references in the person cache, then runs the reply
 * through a ResultParser before the caller's callback receives it. parseMessage wraps parseItem
 * and adds the thread, group, replies and shared post; parseItem fills in polls, tasks and events
 * through parseVote, parseTask and parseActivity. The running FileUploader is kept in a field so
 * that cancelUpload can stop it.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.circle.MessageQueryType;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.AttachmentVersionPo;
import com.welbefen.kit.internal.common.bean.circle.ErrorReasonPO;
import com.welbefen.kit.internal.common.bean.circle.GraphAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBNewTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskItemPO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadPO;
import com.welbefen.kit.internal.common.bean.circle.WBThreadStatusPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.bean.circle.WebAttachmentPO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;

import unnamed.AttachmentItem;
import unnamed.CacheEngine;
import unnamed.FileUploader;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * The work circle service: the feed, posting (text, shares, polls, tasks), replies, likes,
 * polls, tasks and events, topics, reports and attachment uploads. Posts reach the callbacks as
 * ArrayList&lt;MessagePO&gt; (one MessagePO for a post's detail); a post is a thread whose first
 * item is the post and the others its replies.
 */
public class VoteService {

    /**
     * Holds only the most recent uploader; a new uploadFiles replaces it, after which cancelUpload
     * reaches only the newer upload.
     */
    private FileUploader uploader;

    /** Turns a reply into what the caller's callback receives. */
    private interface ResultParser {
        Object parse(Object response);
    }

    /**
     * Shared parser for every call whose reply is a list of posts; it keeps no state, so one
     * instance serves them all.
     */
    private static final ResultParser MESSAGES = new ResultParser() {
        @Override
        public Object parse(Object response) {
            return parseMessages(response);
        }
    };

    /**
     * Reads the arguments as name, value pairs and skips any pair whose value is null, so optional
     * fields can simply be passed as null. Names and values go through String.valueOf. For
     * example, params("limit", 20, "q", null) gives only limit=20. A trailing name without a value
     * is ignored by the i + 1 bound.
     */
    private static List<NameValuePair> params(Object... pairs) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                list.add(new BasicNameValuePair(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1])));
            }
        }
        return list;
    }

    /**
     * Repeats the same name once per value, which is how a form sends an array such as attached[];
     * a null list adds nothing.
     */
    private static void addAll(List<NameValuePair> params, String name, List<String> values) {
        if (values != null) {
            for (String value : values) {
                params.add(new BasicNameValuePair(name, value));
            }
        }
    }

    /**
     * Topics go out by name, not by id, as one topics[] pair each.
     */
    private static void addTopics(List<NameValuePair> params, List<TopicAttachmentPO> topics) {
        if (topics != null) {
            for (TopicAttachmentPO topic : topics) {
                params.add(new BasicNameValuePair("topics[]", topic.getName()));
            }
        }
    }

    /**
     * Unlike RequestService.send, success first caches the people the reply refers to and only
     * then parses. A null parser passes the raw reply on; failures skip both steps.
     */
    private void execute(MXMethod method, String path, List<NameValuePair> params, ServiceCallback callback, final ResultParser parser) {
        RequestConfig config = new RequestConfig();
        config.setMethod(method);
        config.setFormatFace(path);
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object object) {
                // Runs before parsing, so the cache already names the senders by the time the
                // callback builds its rows from the parsed posts.
                savePeople(mContext, object);
                Object result = parser == null ? object : parser.parse(object);
                if (mCallBack != null) {
                    mCallBack.success(result);
                }
            }

            @Override
            public void failure(MXError error) {
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }
        };
        responseCallback.setViewCallBack(callback);
        new RequestExecutor(responseCallback).execute(config);
    }

    /** The people a reply refers to (the senders of its posts and replies) go to the person cache, which rows name them from. */
    private static void savePeople(Context context, Object response) {
        // Only a JSONObject reply can carry references; array or null replies store nothing.
        JSONArray references = response instanceof JSONObject ? ((JSONObject) response).getJSONArray("references") : null;
        // The loop condition also ends the loop at once when context is null, since the cache
        // needs a context.
        for (int i = 0; context != null && references != null && i < references.size(); i++) {
            // Only references of type user are cached; entries of any other type are skipped.
            if ("user".equals(references.getJSONObject(i).getString("type"))) {
                CacheEngine.getInstance(context).savePerson(new CachePerson().parseJson(references.getJSONObject(i)));
            }
        }
    }

    /**
     * Maps the query type to the feed's type parameter; null and unlisted values fall back to
     * "following".
     */
    private static String queryType(MessageQueryType type) {
        if (type == null) {
            return "following";
        }
        switch (type) {
            case MESSAGE_QUERY_TYPE_ALL:
                return "all";
            case MESSAGE_QUERY_TYPE_MYSELF:
                return "mine";
            case MESSAGE_QUERY_TYPE_MY_STORE:
                return "bookmarked";
            case MESSAGE_QUERY_TYPE_GROUP_MESSAGE_LIST:
                return "group";
            case MESSAGE_QUERY_TYPE_USER_MESSAGE_LIST:
                return "user";
            case MESSAGE_QUERY_TYPE_ABOUT_TOPIC:
                return "topic";
            default:
                return "following";
        }
    }

    /**
     * One page of the feed, newest threads first. targetId is the person of a person's posts, the
     * topic of a topic's posts, else unused; older than / newer than are thread ids (-1 for none),
     * updatedAt and dropIds ask for the threads changed since a time, leaving out the given ones.
     * In topics mode groupId is the conversation whose topics are listed.
     */
    public void queryMessages(boolean isTopics, MessageQueryType type, int groupId, int targetId, int unused, int olderThan, int newerThan,
                              String updatedAt, String dropIds, int limit, boolean disableAllReply, ServiceCallback callback) {
        // Topics mode always uses the "conversation" type, whatever type was passed.
        String queryType = isTopics ? "conversation" : queryType(type);
        // updatedAt and dropIds drop out when null, through params; show_all_reply is the opposite
        // of disableAllReply.
        List<NameValuePair> params = params("type", queryType, "limit", limit, "show_all_reply", String.valueOf(!disableAllReply),
                "updated_at", updatedAt, "drop_ids", dropIds);
        // Topics mode always sends conversation_id, even when it is 0; otherwise group_id is sent
        // only for a positive id.
        if (isTopics) {
            params.add(new BasicNameValuePair("conversation_id", String.valueOf(groupId)));
        } else if (groupId > 0) {
            params.add(new BasicNameValuePair("group_id", String.valueOf(groupId)));
        }
        // targetId goes out as user_id for the person, own and bookmarked lists and as topic_id
        // for a topic; the other types send neither.
        if ("user".equals(queryType) || "mine".equals(queryType) || "bookmarked".equals(queryType)) {
            params.add(new BasicNameValuePair("user_id", String.valueOf(targetId)));
        } else if ("topic".equals(queryType)) {
            params.add(new BasicNameValuePair("topic_id", String.valueOf(targetId)));
        }
        // Only positive cursors are sent, so -1 or 0 means no bound; olderThan 120 asks for
        // threads older than thread 120.
        if (olderThan > 0) {
            params.add(new BasicNameValuePair("older_than", String.valueOf(olderThan)));
        }
        if (newerThan > 0) {
            params.add(new BasicNameValuePair("newer_than", String.valueOf(newerThan)));
        }
        execute(MXMethod.GET, MXInterface.CIRCLE_FEEDS.getFormatFace(), params, callback, MESSAGES);
    }

    /** The posts of the circle whose text holds the keyword, newest first. */
    public void searchMessages(String keyword, ServiceCallback callback) {
        // Always searches the "all" feed and returns at most 50 posts; a null keyword drops q.
        execute(MXMethod.GET, MXInterface.CIRCLE_FEEDS.getFormatFace(), params("type", "all", "q", keyword, "limit", 50), callback, MESSAGES);
    }

    /**
     * Posts to a group: text, rich/JSON text (a web form post), a link card, uploaded attachments
     * and topics; action tells the server where the post came from.
     */
    public void sendMessage(int groupId, String jsonText, ShareLink shareLink, String content, ArrayList<String> uploadedIds,
                            List<TopicAttachmentPO> topics, boolean allowShare, String action, ServiceCallback callback) {
        // body, rich_body and action drop out when null; group_id and forwardable are always sent.
        List<NameValuePair> params = params("group_id", groupId, "body", content, "rich_body", jsonText,
                "forwardable", String.valueOf(allowShare), "action", action);
        if (shareLink != null) {
            // The link card goes out as a single field holding one JSON string, not as separate
            // fields.
            params.add(new BasicNameValuePair("share_link", shareLinkJson(shareLink)));
        }
        addAll(params, "attached[]", uploadedIds);
        addTopics(params, topics);
        execute(MXMethod.POST, MXInterface.CIRCLE_FEEDS.getFormatFace(), params, callback, MESSAGES);
    }

    public void sendMessage(int groupId, String jsonText, ShareLink shareLink, String content, ArrayList<String> uploadedIds,
                            List<TopicAttachmentPO> topics, ServiceCallback callback) {
        // Plain posts are sent with action "publish" and are always forwardable.
        sendMessage(groupId, jsonText, shareLink, content, uploadedIds, topics, true, "publish", callback);
    }

    /** A post through a third-party web form: its text and the form's JSON. */
    public void sendMessage(int groupId, String text, String jsonText, ArrayList<String> uploadedIds, List<TopicAttachmentPO> topics,
                            ServiceCallback callback) {
        // Web form posts are sent with action "web". The argument order differs from the full
        // overload: text becomes body and jsonText becomes rich_body.
        sendMessage(groupId, jsonText, null, text, uploadedIds, topics, true, "web", callback);
    }

    /** Shares a post (by its item id) or a link card to a group, with a comment. */
    public void sendShareMessage(int groupId, String sharedItemId, ShareLink shareLink, String content, ArrayList<String> uploadedIds,
                                 List<TopicAttachmentPO> topics, String action, ServiceCallback callback) {
        // sharedItemId drops out when null, leaving only the link card or the comment. No
        // forwardable field is sent for a share.
        List<NameValuePair> params = params("group_id", groupId, "body", content, "shared_message_id", sharedItemId, "action", action);
        if (shareLink != null) {
            params.add(new BasicNameValuePair("share_link", shareLinkJson(shareLink)));
        }
        addAll(params, "attached[]", uploadedIds);
        addTopics(params, topics);
        execute(MXMethod.POST, MXInterface.CIRCLE_FEEDS.getFormatFace(), params, callback, MESSAGES);
    }

    /**
     * The link card's fields are built into one JSON object. Keys whose getter returns null are
     * left out, since fastjson's toJSONString skips null values by default.
     */
    private static String shareLinkJson(ShareLink shareLink) {
        JSONObject json = new JSONObject();
        json.put("url", shareLink.getUrl());
        json.put("title", shareLink.getTitle());
        json.put("image_url", shareLink.getThumbnail());
        json.put("description", shareLink.getDesc());
        json.put("app_url", shareLink.getAppUrl());
        json.put("source_id", shareLink.getSource_id());
        json.put("source_type", shareLink.getSource_type());
        return json.toJSONString();
    }

    /**
     * Posts a poll: its subject, options, how many options may be chosen at most and at least (0
     * for no limit), whether votes may be changed and results seen, and its period.
     */
    public void createPoll(Context context, int groupId, String userName, String subject, ArrayList<String> options, String most,
                           String least, boolean allowChange, boolean showResult, String startTime, String endTime,
                           ArrayList<String> uploadedIds, List<TopicAttachmentPO> topics, boolean allowShare, ServiceCallback callback) {
        // body and vote_title both carry the subject. most, least, startTime and endTime drop out
        // when null; the two flags and forwardable are always sent as "true" or "false".
        List<NameValuePair> params = params("group_id", groupId, "body", subject, "vote_title", subject,
                "vote_max_option_quantity", most, "vote_min_option_quantity", least, "vote_can_modify", String.valueOf(allowChange),
                "vote_see_result", String.valueOf(showResult), "vote_start_date", startTime, "vote_end_date", endTime,
                "forwardable", String.valueOf(allowShare));
        // Options go out as repeated vote_options[] pairs, in list order.
        addAll(params, "vote_options[]", options);
        addAll(params, "attached[]", uploadedIds);
        addTopics(params, topics);
        execute(MXMethod.POST, MXInterface.CIRCLE_FEEDS.getFormatFace(), params, callback, MESSAGES);
    }

    /** Posts a task: its subject and items, each with its doer and due date. */
    public void sendTaskMessage(int groupId, String subject, ArrayList<WBNewTaskItemPO> items, ArrayList<String> uploadedIds,
                                List<TopicAttachmentPO> topics, boolean allowShare, ServiceCallback callback) {
        List<NameValuePair> params = params("group_id", groupId, "body", subject, "task_title", subject,
                "forwardable", String.valueOf(allowShare));
        if (items != null) {
            for (WBNewTaskItemPO item : items) {
                // Each item always adds the same three pairs in the same order, so the repeated
                // task_items[][...] fields can be grouped by position. A missing doer or due date
                // is sent as an empty string rather than left out, which keeps the groups aligned.
                params.add(new BasicNameValuePair("task_items[][content]", item.getTaskItemContent()));
                params.add(new BasicNameValuePair("task_items[][assignee_id]", item.getPerson() == null ? "" : String.valueOf(item.getPerson().getId())));
                params.add(new BasicNameValuePair("task_items[][due_date]", item.getCompleteDate() == null ? "" : item.getCompleteDate()));
            }
        }
        addAll(params, "attached[]", uploadedIds);
        addTopics(params, topics);
        execute(MXMethod.POST, MXInterface.CIRCLE_FEEDS.getFormatFace(), params, callback, MESSAGES);
    }

    /**
     * Changes a task's subject and items; the callback receives a list whose first element is the
     * changed task.
     */
    public void updateTask(int taskId, ArrayList<WBNewTaskItemPO> items, String subject, ServiceCallback callback) {
        // Only the title drops out when null; each item sends its id first, making four pairs per
        // item.
        List<NameValuePair> params = params("title", subject);
        if (items != null) {
            for (WBNewTaskItemPO item : items) {
                params.add(new BasicNameValuePair("task_items[][id]", String.valueOf(item.getID())));
                params.add(new BasicNameValuePair("task_items[][content]", item.getTaskItemContent()));
                params.add(new BasicNameValuePair("task_items[][assignee_id]", item.getPerson() == null ? "" : String.valueOf(item.getPerson().getId())));
                params.add(new BasicNameValuePair("task_items[][due_date]", item.getCompleteDate() == null ? "" : item.getCompleteDate()));
            }
        }
        execute(MXMethod.PUT, MXInterface.CIRCLE_TASK.insertParam(taskId).getFormatFace(), params, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                // The cast assumes an object reply. The reply may hold an items array of tasks, a
                // task object, or be the task itself; all three cases produce a list.
                JSONObject json = (JSONObject) response;
                JSONArray items = json.getJSONArray("items");
                ArrayList<WBTaskAttachmentPO> tasks = new ArrayList<WBTaskAttachmentPO>();
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        tasks.add(parseTask(items.getJSONObject(i)));
                    }
                } else {
                    // Without items, a task key is used when present; otherwise the whole reply is
                    // read as the task, so the list always has at least one entry.
                    tasks.add(parseTask(json.containsKey("task") ? json.getJSONObject("task") : json));
                }
                return tasks;
            }
        });
    }

    /**
     * Posts an event: its title, place, description, period and the time until which people may
     * answer.
     */
    public void sendActivity(int groupId, String title, String location, String description, String start, String end,
                             String confirmEnd, ArrayList<String> uploadedIds, List<TopicAttachmentPO> topics, boolean allowShare,
                             ServiceCallback callback) {
        List<NameValuePair> params = params("group_id", groupId, "body", title, "event_title", title, "event_location", location,
                "event_description", description, "event_start", start, "event_end", end, "event_confirm_end_time", confirmEnd,
                "forwardable", String.valueOf(allowShare));
        addAll(params, "attached[]", uploadedIds);
        addTopics(params, topics);
        execute(MXMethod.POST, MXInterface.CIRCLE_FEEDS.getFormatFace(), params, callback, MESSAGES);
    }

    /** Changes an event through its api_url; the callback receives the changed event. */
    public void updateActivity(String apiUrl, String title, String location, String description, String start, String end,
                               String confirmEnd, ServiceCallback callback) {
        // apiUrl, the event's own address from the server, is used as the request path as given;
        // fields that are null are not sent.
        execute(MXMethod.PUT, apiUrl, params("title", title, "location", location, "description", description, "start", start,
                "end", end, "confirm_end_time", confirmEnd), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                return parseActivity(activityOf(response));
            }
        });
    }

    /** Answers an event ("yes", "no" or "maybe"); the callback receives the changed event. */
    public void answerActivity(String apiUrl, String answer, ServiceCallback callback) {
        execute(MXMethod.POST, apiUrl, params("answer", answer), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                return parseActivity(activityOf(response));
            }
        });
    }

    /**
     * Uses the activity object when the reply has that key, and otherwise reads the reply itself
     * as the event. The cast assumes an object reply.
     */
    private static JSONObject activityOf(Object response) {
        JSONObject json = (JSONObject) response;
        return json.containsKey("activity") ? json.getJSONObject("activity") : json;
    }

    /**
     * Replies to a post or a reply (repliedToId), optionally about a task item or to a person; the
     * callback receives the reply as a one-element ArrayList&lt;MessagePO&gt;.
     */
    public void replyMessage(String content, ArrayList<String> uploadedIds, String repliedToId, String taskItemId, String replyToUserId,
                             ServiceCallback callback) {
        // Empty task item and reply-to ids are turned into null, so params leaves them out.
        List<NameValuePair> params = params("body", content, "task_item_id", TextUtils.isEmpty(taskItemId) ? null : taskItemId,
                "reply_to_user_id", TextUtils.isEmpty(replyToUserId) ? null : replyToUserId);
        addAll(params, "attached[]", uploadedIds);
        // repliedToId must be a decimal integer string: "88" builds the replies path for item 88,
        // and anything else makes Integer.parseInt throw NumberFormatException before any request
        // is sent.
        execute(MXMethod.POST, MXInterface.CIRCLE_FEED_REPLIES.insertParam(Integer.parseInt(repliedToId)).getFormatFace(), params, callback,
                new ResultParser() {
                    @Override
                    public Object parse(Object response) {
                        ArrayList<MessagePO> replies = new ArrayList<MessagePO>();
                        // The reply is a single post object; it is wrapped in a list so callers
                        // get the same type as from the feed.
                        replies.add(parseMessage((JSONObject) response));
                        return replies;
                    }
                });
    }

    /** A thread with its replies, as one MessagePO. */
    public void loadMessageDetail(int threadId, boolean fromNotification, boolean disableAllReply, ServiceCallback callback) {
        // Parses the reply with the list parser and keeps only the first post; an empty result
        // hands null to the callback.
        execute(MXMethod.GET, MXInterface.CIRCLE_FEED.insertParam(threadId).getFormatFace(), params("show_all_reply",
                String.valueOf(!disableAllReply)), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                ArrayList<MessagePO> messages = parseMessages(response);
                return messages.isEmpty() ? null : messages.get(0);
            }
        });
    }

    /** The replies of a thread older than the given reply (-1 for the newest). */
    public void loadMoreReplies(int threadId, int olderThan, boolean disableAllReply, ServiceCallback callback) {
        // A non-positive olderThan becomes null, so no cursor is sent and the newest replies come
        // back.
        execute(MXMethod.GET, MXInterface.CIRCLE_FEED_REPLIES.insertParam(threadId).getFormatFace(), params("older_than",
                olderThan > 0 ? olderThan : null), callback, MESSAGES);
    }

    /** Deletes a post (with its replies) or a reply. */
    public void deleteMessage(int itemId, ServiceCallback callback) {
        // No parser is given, so the raw reply reaches the callback.
        execute(MXMethod.DELETE, MXInterface.CIRCLE_FEED.insertParam(itemId).getFormatFace(), null, callback, null);
    }

    /** Likes an item, or takes the like back. */
    public void likeMessage(int itemId, boolean like, ServiceCallback callback) {
        // Both directions use the same mark path: POST sets the like and DELETE removes it. For
        // example, like false on item 5 sends DELETE to item 5's "like" mark.
        execute(like ? MXMethod.POST : MXMethod.DELETE, MXInterface.CIRCLE_FEED_MARK.insertParam(itemId, "like").getFormatFace(), null,
                callback, null);
    }

    /** Dislikes an item, or takes the dislike back. */
    public void dislikeMessage(int itemId, boolean dislike, ServiceCallback callback) {
        execute(dislike ? MXMethod.POST : MXMethod.DELETE, MXInterface.CIRCLE_FEED_MARK.insertParam(itemId, "dislike").getFormatFace(),
                null, callback, null);
    }

    /**
     * Votes (or changes the vote) in a poll through its api_url; options are the chosen indexes
     * joined by commas. The callback receives the changed poll.
     */
    public void vote(String apiUrl, String options, boolean hasVoted, ServiceCallback callback) {
        // PUT changes an existing vote and POST casts the first one. The reply's vote object, or
        // the whole reply when it has none, becomes the poll.
        execute(hasVoted ? MXMethod.PUT : MXMethod.POST, apiUrl, params("options", options), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                JSONObject json = (JSONObject) response;
                return parseVote(json.containsKey("vote") ? json.getJSONObject("vote") : json);
            }
        });
    }

    /** Ticks a task item off, or back on, through the task's api_url. */
    public void updateTaskItem(String taskUrl, int itemId, boolean checked, ServiceCallback callback) {
        // Sent to the task's own api_url rather than to a path built here; the raw reply is passed
        // on.
        execute(MXMethod.PUT, taskUrl, params("check_item_id", itemId, "checked", String.valueOf(checked)), callback, null);
    }

    /** The reasons a post may be reported for. */
    public void getErrorReasons(ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CIRCLE_ERROR_REASONS.getFormatFace(), null, callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                List<ErrorReasonPO> reasons = new ArrayList<ErrorReasonPO>();
                // A reply that is not an array gives an empty list; a reason without a type reads
                // as 0 through getIntValue.
                JSONArray array = response instanceof JSONArray ? (JSONArray) response : new JSONArray();
                for (int i = 0; i < array.size(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    ErrorReasonPO reason = new ErrorReasonPO();
                    reason.setType(json.getIntValue("type"));
                    reason.setContent(json.getString("content"));
                    reasons.add(reason);
                }
                return reasons;
            }
        });
    }

    /** Reports an item for one of the reasons. */
    public void reportMessage(int itemId, int reasonType, ServiceCallback callback) {
        // reasonType is the type of one of the ErrorReasonPO values that getErrorReasons returns.
        execute(MXMethod.POST, MXInterface.CIRCLE_FEED_REPORT.insertParam(itemId).getFormatFace(), params("reason", reasonType), callback, null);
    }

    /** The topics whose name holds the keyword (all of them for none). */
    public void searchTopics(String keyword, ServiceCallback callback) {
        execute(MXMethod.GET, MXInterface.CIRCLE_TOPICS.getFormatFace(), params("q", keyword), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                return parseTopics(response);
            }
        });
    }

    /** One page of the topics after the given one (-1 for the first page). */
    public void getTopics(int lastId, ServiceCallback callback) {
        // Pages hold 20 topics. lastId is the last topic already shown; a non-positive value drops
        // after_id and starts from the first page.
        execute(MXMethod.GET, MXInterface.CIRCLE_TOPICS.getFormatFace(), params("after_id", lastId > 0 ? lastId : null, "limit", 20),
                callback, new ResultParser() {
                    @Override
                    public Object parse(Object response) {
                        return parseTopics(response);
                    }
                });
    }

    /** Creates a topic (or finds the one of that name); the callback receives it. */
    public void createTopic(String name, ServiceCallback callback) {
        execute(MXMethod.POST, MXInterface.CIRCLE_TOPICS.getFormatFace(), params("name", name), callback, new ResultParser() {
            @Override
            public Object parse(Object response) {
                // The reply is read as one topic object; the cast assumes an object reply.
                return parseTopic((JSONObject) response);
            }
        });
    }

    /** Sets a thread's topics (ids joined by commas); the callback receives its topics. */
    public void updateThreadTopics(int threadId, String topicIds, ServiceCallback callback) {
        execute(MXMethod.PUT, MXInterface.CIRCLE_FEED_TOPICS.insertParam(threadId).getFormatFace(), params("topic_ids", topicIds),
                callback, new ResultParser() {
                    @Override
                    public Object parse(Object response) {
                        JSONObject json = (JSONObject) response;
                        // Uses the topics array when present; otherwise parseTopics looks for
                        // items in the reply.
                        return parseTopics(json.containsKey("topics") ? json.getJSONArray("topics") : json);
                    }
                });
    }

    /**
     * Uploads attachments one by one; when all are done the listener receives their ids as
     * "uploaded_file:&lt;id&gt;", in the order of the items.
     */
    public void uploadFiles(Context context, final List<AttachmentItem> items, final FileUploader.BatchUploadListener listener) {
        // By default files are sent in chunks (chunkDisabled false) and the upload is not
        // resumable.
        uploadFiles(context, items, listener, false, false);
    }

    /** As uploadFiles, sending each file whole (chunkDisabled) or in resumable chunks. */
    public void uploadFiles(Context context, List<AttachmentItem> items, FileUploader.BatchUploadListener listener, boolean chunkDisabled) {
        uploadFiles(context, items, listener, chunkDisabled, false);
    }

    public void uploadFiles(Context context, final List<AttachmentItem> items, final FileUploader.BatchUploadListener listener,
                            boolean chunkDisabled, boolean resumable) {
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.UPLOAD_FILE);
        // Filled as each file finishes. Because files go one by one, finish order is item order.
        final ArrayList<String> ids = new ArrayList<String>();
        // Stored in the field before the upload starts, so cancelUpload can reach it and
        // onProgress can read its totals.
        uploader = new FileUploader();
        uploader.setChunkDisabled(chunkDisabled);
        uploader.setResumable(resumable);
        uploader.upload(context, items, config, new FileUploader.UploadListener() {
            @Override
            public void onComplete(AttachmentItem item) {
                // Hands over the whole id list, which holds the ids of every file whose
                // onSingleComplete has already run.
                listener.onComplete(ids, items);
            }

            @Override
            public void onFail(AttachmentItem item, MXError error) {
                listener.onFail(item, error);
            }

            @Override
            public void onProgress(AttachmentItem item) {
                // Progress figures come from the uploader as a whole, not from the single item.
                listener.onProgress(item, uploader.getProgress(), uploader.getProgressText());
            }

            @Override
            public void onReupload(AttachmentItem item) {
            }

            @Override
            public void onSingleComplete(AttachmentItem item, String response) {
                // Each file's reply is reduced to its id and prefixed; a reply of {"id":"31"} adds
                // uploaded_file:31.
                ids.add("uploaded_file:" + uploadedId(response));
            }
        });
    }

    /** Stops the running upload. */
    public void cancelUpload() {
        // Does nothing before the first upload.
        if (uploader != null) {
            uploader.stop();
        }
    }

    /**
     * Accepts an object, an array whose first element is the object, or plain text. JSON gives its
     * id field, so a JSON reply without an id gives null; any other text comes back trimmed. For
     * example, [{"id":"9"}] gives 9, " 9 " gives 9, and a null reply gives an empty string.
     */
    private static String uploadedId(String response) {
        if (response == null) {
            return "";
        }
        String text = response.trim();
        if (text.startsWith("[") || text.startsWith("{")) {
            Object json = JSON.parse(text);
            if (json instanceof JSONArray && !((JSONArray) json).isEmpty()) {
                json = ((JSONArray) json).get(0);
            }
            if (json instanceof JSONObject) {
                return ((JSONObject) json).getString("id");
            }
        }
        return text;
    }

    // ---- parsing of the server's posts ----

    static ArrayList<MessagePO> parseMessages(Object response) {
        // An array reply is the post list itself, and an object reply keeps its posts under items.
        // An object without items but with an id is read as a single post. An object with neither
        // gives an empty list.
        ArrayList<MessagePO> messages = new ArrayList<MessagePO>();
        JSONArray items = response instanceof JSONArray ? (JSONArray) response
                : ((JSONObject) response).getJSONArray("items");
        if (items == null) {
            if (response instanceof JSONObject && ((JSONObject) response).containsKey("id")) {
                messages.add(parseMessage((JSONObject) response));
            }
            return messages;
        }
        for (int i = 0; i < items.size(); i++) {
            messages.add(parseMessage(items.getJSONObject(i)));
        }
        return messages;
    }

    /** A post or a reply with its group and thread. */
    static MessagePO parseMessage(JSONObject json) {
        MessagePO message = new MessagePO();
        // The item is parsed first because the thread takes its id from it.
        MessageItemPO item = parseItem(json);
        message.setMessageItemPO(item);
        message.setType(KitCommonUtils.parseMessageType(json.getString("type")));
        message.setCreated_at(json.getString("created_at"));
        // A post counts as deleted when it has either a deleted flag or the state "deleted";
        // parseItem skips its integer state in the second case.
        message.setDeleted(json.getBooleanValue("deleted") || "deleted".equals(json.getString("state")));
        if (json.getJSONObject("group") != null) {
            message.setGroupPO(parseGroup(json.getJSONObject("group")));
        }
        WBThreadPO thread = new WBThreadPO();
        JSONObject threadJson = json.getJSONObject("thread");
        thread.setId(item.getThread_id());
        WBThreadStatusPO stats = new WBThreadStatusPO();
        if (threadJson != null) {
            stats.setShares(threadJson.getIntValue("shares"));
            stats.setUpdates(threadJson.getIntValue("updates"));
        }
        thread.setStats(stats);
        // The thread's own updated_at takes precedence over the post's. last_modified_at holds the
        // same time in epoch milliseconds, or 0 when it is missing or cannot be parsed.
        thread.setUpdated_at(threadJson != null && threadJson.containsKey("updated_at") ? threadJson.getString("updated_at")
                : json.getString("updated_at"));
        thread.setLast_modified_at(millis(thread.getUpdated_at()));
        thread.setTopics(parseTopics(json.getJSONArray("topics")));
        message.setThreadVO(thread);
        // Replies are parsed by this same method, recursively. They then share the parent's thread
        // object and take the parent's group when they have none of their own.
        JSONArray replies = json.getJSONArray("replies");
        if (replies != null) {
            ArrayList<MessagePO> replyList = new ArrayList<MessagePO>();
            for (int i = 0; i < replies.size(); i++) {
                MessagePO reply = parseMessage(replies.getJSONObject(i));
                reply.setThreadVO(thread);
                if (reply.getGroupPO() == null) {
                    reply.setGroupPO(message.getGroupPO());
                }
                replyList.add(reply);
            }
            message.setReplyList(replyList);
        }
        if (json.getJSONObject("shared_message") != null) {
            // A shared post is read only as an item, without its thread, group or replies.
            message.setSharedMessagePO(parseItem(json.getJSONObject("shared_message")));
        }
        return message;
    }

    /**
     * Parses the time as ISO 8601 through Joda's DateTime; "1970-01-01T00:00:01Z" gives 1000. An
     * empty or unparseable time gives 0.
     */
    private static long millis(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return new DateTime(time).getMillis();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    static MessageItemPO parseItem(JSONObject json) {
        MessageItemPO item = new MessageItemPO();
        item.setId(json.getIntValue("id"));
        // A top-level post without thread_id starts its own thread, so its own id is used as the
        // thread id.
        item.setThread_id(json.containsKey("thread_id") ? json.getIntValue("thread_id") : json.getIntValue("id"));
        item.setGroup_id(json.getIntValue("group_id"));
        item.setSender_id(json.getIntValue("sender_id"));
        item.setCreated_at(json.getString("created_at"));
        // The state is read as an integer only when it is not the word "deleted", which would not
        // parse as an integer.
        if (!"deleted".equals(json.getString("state"))) {
            item.setState(json.getIntValue("state"));
        }
        // A missing forwardable counts as true; only an explicit false turns it off.
        item.setForwardable(!json.containsKey("forwardable") || json.getBooleanValue("forwardable"));
        JSONObject body = json.getJSONObject("body");
        WBTextBodyPO bodyPO = new WBTextBodyPO();
        if (body != null) {
            bodyPO.setPlain(body.getString("plain"));
            bodyPO.setRich(body.getString("rich"));
        }
        item.setBody(bodyPO);
        ArrayList<WBNormalMessageAttachmentPO> attachments = new ArrayList<WBNormalMessageAttachmentPO>();
        JSONArray attachmentArray = json.getJSONArray("attachments");
        if (attachmentArray != null) {
            for (int i = 0; i < attachmentArray.size(); i++) {
                attachments.add(parseAttachment(attachmentArray.getJSONObject(i)));
            }
        }
        item.setAttachments(attachments);
        // Like, dislike and bookmark lists each accept either {ids, count} or a bare array of ids.
        item.setLiked_by(parseAttribute(json.get("liked_by")));
        item.setDis_liked_by(parseAttribute(json.get("dis_liked_by")));
        item.setBookmarked_by(parseAttribute(json.get("bookmarked_by")));
        item.setRepliedToId(json.getIntValue("replied_to_id"));
        item.setRepliedToType(json.getString("replied_to_type"));
        List<String> repliedTo = new ArrayList<String>();
        JSONArray repliedToArray = json.getJSONArray("replied_to_objects");
        if (repliedToArray != null) {
            for (Object object : repliedToArray) {
                // Replied-to entries may be objects carrying an id or plain values; both are
                // stored as strings.
                repliedTo.add(object instanceof JSONObject ? ((JSONObject) object).getString("id") : String.valueOf(object));
            }
        }
        item.setReplied_to_objects(repliedTo);
        if (json.getJSONObject("vote") != null) {
            item.setVoteVO(parseVote(json.getJSONObject("vote")));
        }
        if (json.getJSONObject("task") != null) {
            item.setTaskVO(parseTask(json.getJSONObject("task")));
        }
        if (json.getJSONObject("activity") != null) {
            item.setActivityVO(parseActivity(json.getJSONObject("activity")));
        }
        if (json.getJSONObject("announcement") != null) {
            // Announcements, graphs and web items are mapped field by field through mapToBean,
            // with no special parsing.
            item.setAnnouceVO((AnnouceAttachmentPO) new AnnouceAttachmentPO().mapToBean(json.getJSONObject("announcement")));
        }
        if (json.getJSONObject("graph") != null) {
            item.setGraphVO((GraphAttachmentPO) new GraphAttachmentPO().mapToBean(json.getJSONObject("graph")));
        }
        if (json.getJSONObject("web") != null) {
            item.setWebVO((WebAttachmentPO) new WebAttachmentPO().mapToBean(json.getJSONObject("web")));
        }
        return item;
    }

    private static WBNormalMessageAttachmentPO parseAttachment(JSONObject json) {
        // The versions array is taken out before mapToBean, so the generic mapper never sees it,
        // and is then parsed into its own beans. remove changes the JSON object that was passed
        // in.
        JSONArray versionArray = (JSONArray) json.remove("versions");
        WBNormalMessageAttachmentPO attachment = (WBNormalMessageAttachmentPO) new WBNormalMessageAttachmentPO().mapToBean(json);
        if (versionArray != null) {
            List<AttachmentVersionPo> versions = new ArrayList<AttachmentVersionPo>();
            for (int i = 0; i < versionArray.size(); i++) {
                versions.add((AttachmentVersionPo) new AttachmentVersionPo().mapToBean(versionArray.getJSONObject(i)));
            }
            attachment.setVersions(versions);
        }
        return attachment;
    }

    /** {ids, count}; the ids are kept as strings. */
    private static MessageAttributePO parseAttribute(Object value) {
        MessageAttributePO attribute = new MessageAttributePO();
        List<String> ids = new ArrayList<String>();
        JSONArray array = null;
        if (value instanceof JSONObject) {
            array = ((JSONObject) value).getJSONArray("ids");
        } else if (value instanceof JSONArray) {
            array = (JSONArray) value;
        }
        if (array != null) {
            for (Object id : array) {
                ids.add(String.valueOf(id));
            }
        }
        attribute.setIds(ids);
        // count is taken from the object when it has one, and otherwise is the number of ids. For
        // example, [3,8] gives ids "3" and "8" with count 2, and null gives no ids and count 0.
        attribute.setCount(value instanceof JSONObject && ((JSONObject) value).containsKey("count")
                ? ((JSONObject) value).getIntValue("count") : ids.size());
        return attribute;
    }

    static WBVoteAttachmentPO parseVote(JSONObject json) {
        // Follows the same remove-then-map steps as parseAttachment, so the JSON passed in loses
        // its options key. Missing option fields read as 0 or null.
        JSONArray optionArray = (JSONArray) json.remove("options");
        WBVoteAttachmentPO vote = (WBVoteAttachmentPO) new WBVoteAttachmentPO().mapToBean(json);
        ArrayList<WBVoteOptionPO> options = new ArrayList<WBVoteOptionPO>();
        if (optionArray != null) {
            for (int i = 0; i < optionArray.size(); i++) {
                JSONObject optionJson = optionArray.getJSONObject(i);
                WBVoteOptionPO option = new WBVoteOptionPO();
                option.setIndex(optionJson.getIntValue("index"));
                option.setName(optionJson.getString("name"));
                option.setUsers_count(optionJson.getIntValue("users_count"));
                options.add(option);
            }
        }
        vote.setOptions(options);
        return vote;
    }

    private static WBTaskAttachmentPO parseTask(JSONObject json) {
        // check_items is removed before mapping and parsed into WBTaskItemPO beans; a task without
        // items gets an empty list rather than null.
        JSONArray itemArray = (JSONArray) json.remove("check_items");
        WBTaskAttachmentPO task = (WBTaskAttachmentPO) new WBTaskAttachmentPO().mapToBean(json);
        ArrayList<WBTaskItemPO> items = new ArrayList<WBTaskItemPO>();
        if (itemArray != null) {
            for (int i = 0; i < itemArray.size(); i++) {
                items.add((WBTaskItemPO) new WBTaskItemPO().mapToBean(itemArray.getJSONObject(i)));
            }
        }
        task.setCheck_items(items);
        return task;
    }

    static ActivityAttachmentPO parseActivity(JSONObject json) {
        // An event without responses still gets an empty ActivityResponsePO, so callers need not
        // check it for null.
        JSONObject responseJson = (JSONObject) json.remove("responses");
        ActivityAttachmentPO activity = (ActivityAttachmentPO) new ActivityAttachmentPO().mapToBean(json);
        ActivityResponsePO responses = new ActivityResponsePO();
        if (responseJson != null) {
            responses.setYes(parseAttribute(responseJson.get("yes")));
            responses.setNo(parseAttribute(responseJson.get("no")));
            responses.setMaybe(parseAttribute(responseJson.get("maybe")));
        }
        activity.setResponses(responses);
        return activity;
    }

    private static List<TopicAttachmentPO> parseTopics(Object response) {
        List<TopicAttachmentPO> topics = new ArrayList<TopicAttachmentPO>();
        // Accepts an array, or an object holding items; anything else, including null, gives an
        // empty list.
        JSONArray array = response instanceof JSONArray ? (JSONArray) response
                : response instanceof JSONObject ? ((JSONObject) response).getJSONArray("items") : null;
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                topics.add(parseTopic(array.getJSONObject(i)));
            }
        }
        return topics;
    }

    private static TopicAttachmentPO parseTopic(JSONObject json) {
        TopicAttachmentPO topic = new TopicAttachmentPO();
        topic.setId(json.getIntValue("id"));
        topic.setName(json.getString("name"));
        return topic;
    }

    /** A circle group as the feed and the group list send it. */
    static GroupPO parseGroup(JSONObject json) {
        GroupPO group = new GroupPO();
        group.setId(json.getIntValue("id"));
        group.setName(json.getString("name"));
        group.setAvatar_url(json.getString("avatar_url"));
        group.setGroup_type(json.getString("group_type"));
        // The group is public when either public_group or public is true.
        group.setPublic(json.getBooleanValue("public_group") || json.getBooleanValue("public"));
        group.setMain(json.getBooleanValue("main"));
        group.setLimit_post(json.getBooleanValue("limit_post"));
        group.setLimit_post_reply(json.getBooleanValue("limit_post_reply"));
        // has_joined is stored as the string "true" or "false"; a missing has_joined_by gives
        // "false".
        group.setHas_joined(String.valueOf(json.getBooleanValue("has_joined_by")));
        // show_group_name is set only when the key is present; otherwise the bean keeps its own
        // default.
        if (json.containsKey("show_group_name")) {
            group.setShowGroupName(json.getBooleanValue("show_group_name"));
        }
        List<String> canPost = new ArrayList<String>();
        JSONArray canPostArray = json.getJSONArray("can_post_user_ids");
        if (canPostArray != null) {
            for (Object id : canPostArray) {
                // Poster ids are stored as strings, whatever JSON type they arrive as.
                canPost.add(String.valueOf(id));
            }
        }
        group.setCan_post_user_ids(canPost);
        return group;
    }
}
