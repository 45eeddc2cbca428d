/*
 * Builds display lists of files by giving each file record a source label and its current download
 * status. Two paths feed this: requestFileList and searchUploadedFiles send a GET through
 * RequestExecutor, cache the users and groups listed under "references", then label each file from
 * its conversation_id or group_id; listFiles and searchFiles read FileDbService synchronously and
 * label each file from its stored original_type and original_id. Both paths read CacheManager's
 * current user and group map and ChatDatabase, so a current user with an identity must be set
 * first. The other methods send follow, delete and upload requests and pass their results on.
 */
package com.welbefen.kit.internal.core.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.PersonCacheManager;
import unnamed.RequestExecutor;
import unnamed.ResponseCallback;

/**
 * Turns file records from the server or the local file database into DecorateFilePO items that
 * carry a source label and the current download status. Network results always reach the caller
 * through the ServiceCallback given to each method.
 */
public class FileService {

    /**
     * Labels locally stored files synchronously on the calling thread. currentCductId is the user
     * id used to look up conversations in ChatDatabase. The numeric original_type chooses the
     * label: 1 and 3 name a conversation, 2 and the default name the creator, 4 names a group, and
     * 5 and 6 use fixed resource strings. The result keeps the input order and has one entry per
     * input file.
     */
    private List<DecorateFilePO> decorateFiles(Context context, int currentCductId, List<FilePO> filePOs) {
        List<DecorateFilePO> decorateFilePOs = new ArrayList<DecorateFilePO>();
        for (FilePO file : filePOs) {
            DecorateFilePO decorateFilePO = toDecoratedFile(file);
            // The creator lookup runs for every file, but only case 2 and the default case read
            // it.
            CachePerson cachePerson = PersonCacheManager.getInstance().findPerson(context, decorateFilePO.getCreator_id());

            // Both values start at 0, so a parse failure falls through to the default case. If
            // only original_id fails, for example type "1" with id "x", the type stays 1 and the
            // conversation is queried with id 0.
            int original_type = 0;
            int original_id = 0;
            try {
                original_type = Integer.parseInt(decorateFilePO.getOriginal_type());
                original_id = Integer.parseInt(decorateFilePO.getOriginal_id());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Example: an original_type of "4" with an original_id of "12" parses to 4 and 12, and
            // the label then comes from the group with id "12" if findDisplayGroup returns it.
            switch (original_type) {
                // A conversation whose name is set gets its name in the label, or a fixed string
                // if it is a secret chat. A conversation with no name uses the other party's user
                // name. A conversation missing from the database gets the unknown-chat string.
                case 1: {
                    Conversation conversation = ChatDatabase.getInstance(context).queryConversation(original_id, currentCductId);
                    if (conversation != null) {
                        if (TextUtils.isEmpty(conversation.getName()) == false) {
                            if (conversation.isSecretChat()) {

                                decorateFilePO.setFileCreator(context.getResources().getString(R.string.mx_conversation_secret_file_download_from));
                            } else {
                                decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_multi), conversation.getName()));
                            }
                        } else {
                            decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_multi), conversation.getInterlocutor_user_name()));
                        }
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_chat));
                    }
                }
                break;
                // When the creator is not in the person cache, no label is set and fileCreator
                // keeps whatever toDecoratedFile left, which does not set it.
                case 2: {
                    if (cachePerson != null) {
                        decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin), cachePerson.getName()));
                    }
                }
                break;
                // Uses the same conversation lookup as case 1, but with the resource strings for
                // this type and with no secret-chat branch.
                case 3: {
                    Conversation conversation = ChatDatabase.getInstance(context).queryConversation(original_id, currentCductId);
                    if (conversation != null) {
                        if (TextUtils.isEmpty(conversation.getName()) == false) {
                            decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_ocu), conversation.getName()));
                        } else {
                            decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_ocu), conversation.getInterlocutor_user_name()));
                        }
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_ocu));
                    }
                }
                break;
                // Passes the raw original_id string, not the parsed int. findDisplayGroup returns
                // null both for a group the current identity does not display and for one missing
                // from the cache, and either gives the unknown-circle label.
                case 4: {
                    GroupPO groupPO = this.findDisplayGroup(decorateFilePO.getOriginal_id());
                    if (groupPO != null) {
                        decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_circle), groupPO.getName()));
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_circle));
                    }
                }
                break;
                case 5:
                    decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_link));
                    break;
                case 6:
                    decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_mail));
                    break;
                // Covers 0, which includes parse failures, and any other value. A cached creator
                // is named; otherwise the link-origin string is used.
                default:
                    if (cachePerson != null) {
                        decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin), cachePerson.getName()));
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_link));
                    }
                    break;
            }
            // Status is computed last, from the fully built DecorateFilePO, and is the download
            // state at the moment of this call.
            DownloaderManager downloaderManager = DownloaderManager.getInstance(context);
            decorateFilePO.setFileStatus(downloaderManager.getStatus(decorateFilePO));
            decorateFilePOs.add(decorateFilePO);
        }
        return decorateFilePOs;

    }

    /**
     * Fetches one page of a file list from the server and hands the labeled DecorateFilePO list to
     * callBack on success. Only the id that matches fileQueryType is used; the other two ids are
     * ignored.
     */
    private void requestFileList(final FileQueryType fileQueryType, int group_id, int user_id, int topic_id, int page, final String queryString, final ServiceCallback callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);

        // A FileQueryType with no case here leaves no interface applied to the config.
        switch (fileQueryType) {
            case FILE_FOLLOW_BY_ME:
                config.applyInterface(MXInterface.GET_FOLLOWED_FILE_LIST);
                break;
            case FILE_UPLOAD_BY_ME:
                config.applyInterface(MXInterface.GET_UPLOADED_FILE_LIST);
                break;
            case FILE_OWN_BY_USERS:
                config.applyInterface(MXInterface.GET_USER_FILE_LIST.insertParam(user_id));
                break;
            case FILE_GROUP:
                config.applyInterface(MXInterface.GET_GROUP_FILE_LIST.insertParam(group_id));
                break;
            case FILE_ABOUT_TOPIC:
                config.applyInterface(MXInterface.GET_TOPIC_FILE_LIST.insertParam(topic_id));
                break;
        }
        // The page size is fixed at 20. page is sent as given, so the caller steps through pages
        // by passing a different number.
        params.add(new BasicNameValuePair("limit", "20"));
        // Throws if there is no current user or identity; unlike searchUploadedFiles, this method
        // has no null check.
        params.add(new BasicNameValuePair("is_followed_by", String.valueOf(CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId())));
        params.add(new BasicNameValuePair("page", String.valueOf(page)));
        // The query is URL-encoded only when it is non-empty. queryFiles passes null, so its
        // requests carry no "q" parameter.
        if (TextUtils.isEmpty(queryString) == false)
            params.add(new BasicNameValuePair("q", Uri.encode(queryString)));

        // The parameters go only through setFormParams; params and upload files are cleared. The
        // same pattern is used by the delete and follow requests below.
        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void success(Object obj) {
                FilePO filePO = new FilePO();
                final HashMap<String, Object> map_temp = (HashMap<String, Object>) obj;
                // "items" holds the file records. "references" holds the users and groups those
                // records point to.
                List<FilePO> filePOs = (List<FilePO>) filePO.collectionConvert(map_temp.get("items"), FilePO.class);
                JSONArray referenceArray = (JSONArray) map_temp.get("references");


                // Groups named in "references" that are already cached are updated in place with
                // the new name and avatar; unknown groups are built from the JSON. Both are
                // collected into groupPOHashMap, keyed by id as a string.
                HashMap<String, GroupPO> tempGroups = CacheManager.getInstance().getGroupMap();

                HashMap<String, GroupPO> groupPOHashMap = new HashMap<String, GroupPO>();
                // The raw JSONArray is cast to Iterable<JSONObject>, so every element must be a
                // JSON object. A reference whose type is neither "user" nor "group" is skipped.
                for (JSONObject object : (Iterable<JSONObject>) (Iterable) referenceArray) {
                    String type = object.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachePerson = new CachePerson().parseJson(object);
                        // Each referenced user is saved to the person cache, so creator lookups
                        // can find users named in this response.
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    } else if ("group".equals(type)) {
                        GroupPO group = tempGroups.get(String.valueOf(object.getIntValue("id")));
                        if (group != null) {
                            group.setName(object.getString("name"));
                            group.setAvatar_url(object.getString("avatar_url"));
                        } else {
                            group = (GroupPO) new GroupPO().mapToBean(object);
                        }
                        groupPOHashMap.put(String.valueOf(group.getId()), group);
                    }
                }
                // Groups are merged into CacheManager before the files are labeled, so
                // findDisplayGroup below reads the group map after addGroups has run.
                if (!groupPOHashMap.isEmpty()) {
                    CacheManager.getInstance().addGroups(groupPOHashMap);
                }


                // Server records carry no usable original_type, so it is derived here: a
                // conversation_id takes precedence over a group_id, and a record with neither gets
                // the generic unknown label.
                List<DecorateFilePO> decorateFilePOs = new ArrayList<DecorateFilePO>();
                for (FilePO file : filePOs) {
                    DecorateFilePO decorateFilePO = toDecoratedFile(file);
                    final CacheManager currentData = CacheManager.getInstance();
                    // Integer.parseInt throws on a non-numeric conversation_id, and there is no
                    // try around it in this handler.
                    if (!TextUtils.isEmpty(decorateFilePO.getConversation_id())) {
                        String conversationId = decorateFilePO.getConversation_id();
                        decorateFilePO.setOriginal_id(conversationId);

                        Conversation conversation = ChatDatabase.getInstance(mContext).queryConversation(Integer.parseInt(conversationId),
                                currentData.getCurrentUser().getCurrentIdentity().getId());
                        if (conversation != null) {
                            // Records the kind of conversation as 1 for multi-user, 3 for OCU and
                            // 2 otherwise. These are the same codes that the switch in
                            // decorateFiles reads back. When no conversation is found,
                            // original_type keeps the copied value and only the label changes.
                            if (conversation.isMultiUser()) {
                                decorateFilePO.setOriginal_type(String.valueOf(1));
                                if (TextUtils.isEmpty(conversation.getName()) == false) {
                                    if (conversation.isSecretChat()) {
                                        decorateFilePO.setFileCreator(mContext.getResources().getString(R.string.mx_conversation_secret_file_download_to));
                                    } else {
                                        decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversation.getName()));
                                    }
                                } else {
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversation.getInterlocutor_user_name()));
                                }
                            } else if (conversation.isOCUConversation()) {
                                decorateFilePO.setOriginal_type(String.valueOf(3));
                                decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_ocu), conversation.getInterlocutor_user_name()));
                            } else {
                                decorateFilePO.setOriginal_type(String.valueOf(2));
                                decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_to), conversation.getInterlocutor_user_name()));
                            }
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_conversation));
                        }
                    } else if (!TextUtils.isEmpty(decorateFilePO.getGroup_id())) {
                        decorateFilePO.setOriginal_type(String.valueOf(4));
                        decorateFilePO.setOriginal_id(String.valueOf(decorateFilePO.getGroup_id()));
                        GroupPO groups = findDisplayGroup(decorateFilePO.getOriginal_id());
                        if (groups != null) {
                            decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_circle), groups.getName()));
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_circle));
                        }
                    } else {
                        decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow));
                    }
                    // The status is looked up per file inside the response handler, after the
                    // label is set.
                    DownloaderManager downloaderManager = DownloaderManager.getInstance(mContext);
                    com.welbefen.kit.internal.common.util.FileStatus fileStatus = downloaderManager.getStatus(decorateFilePO);
                    decorateFilePO.setFileStatus(fileStatus);
                    decorateFilePOs.add(decorateFilePO);
                }

                // Delivers the whole labeled page as a single list; an empty "items" array gives
                // an empty list.
                mCallBack.success(decorateFilePOs);

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

        };
        // Passes the caller's callback to the response handler before the request starts.
        responseCallback.setViewCallBack(callBack);
        new RequestExecutor(responseCallback).execute(config);

    }

    /**
     * Returns a cached group only if the current identity's display-group list contains group_id.
     * It then searches the key set for a key equal to group_id. It returns null when the id is not
     * displayed or not cached, and throws if there is no current user or identity.
     */
    private GroupPO findDisplayGroup(String group_id) {
        HashMap<String, GroupPO> groupPOs = CacheManager.getInstance().getGroupMap();
        if (CacheManager.getInstance().getCurrentUser().getCurrentIdentity().getDisplayGroups().contains(group_id) == false) {
            return null;
        } else {
            for (String id : groupPOs.keySet()) {
                if (TextUtils.equals(id, group_id)) {
                    return groupPOs.get(id);
                }
            }
        }
        return null;
    }

    /**
     * Plain listing with no search term. Results arrive through callBack, labeled and paged as in
     * requestFileList.
     */
    public void queryFiles(FileQueryType fileQueryType, int group_id, int user_id, int topic_id, int page, final ServiceCallback callBack) {
        requestFileList(fileQueryType, group_id, user_id, topic_id, page, null, callBack);
    }

    /**
     * Converts the int id to its decimal string, for example 7 becomes "7", and reuses the
     * multi-id delete request.
     */
    public void deleteUploadFile(int fileId, ServiceCallback callBack) {
        deleteUploadFiles(String.valueOf(fileId), callBack);
    }

    /**
     * Sends the follow request with GET when isFollowed is true and with DELETE when it is false,
     * to the same FOLLOW_FILE path built from fileId. No form fields are sent, and the raw
     * response object is passed to callBack unchanged.
     */
    public void setFollowed(int fileId, boolean isFollowed, final ServiceCallback callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestConfig config = new RequestConfig();
        if (!isFollowed) {
            config.setMethod(MXMethod.DELETE);
        } else {
            config.setMethod(MXMethod.GET);
        }
        config.applyInterface(MXInterface.FOLLOW_FILE.insertParam(fileId));

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callBack);
        new RequestExecutor(responseCallback).execute(config);

    }

    /**
     * fileId is inserted into the DELETE_UPLOAD_FILES path as given. The body is an empty form
     * list, and the raw response goes to callBack.
     */
    public void deleteUploadFiles(String fileId, final ServiceCallback callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.DELETE);

        config.applyInterface(MXInterface.DELETE_UPLOAD_FILES.insertParam(fileId));

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(params);
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void success(Object obj) {
                mCallBack.success(obj);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callBack);
        new RequestExecutor(responseCallback).execute(config);
    }

    /**
     * Searches the local file database for files matching queryString and labels them through
     * decorateFiles. cur_user_id is used both for the database query and for the conversation
     * lookups.
     */
    public List<DecorateFilePO> searchFiles(Context context, int cur_user_id, final String queryString) {
        List<FilePO> filePOS = FileDbService.getInstance(context).searchFiles(cur_user_id, queryString);

        return decorateFiles(context, cur_user_id, filePOS);

    }

    /**
     * Lists the local files returned by FileDbService.getFilesByType for cur_user_id and labels
     * them. Like searchFiles, it runs synchronously and returns the list directly.
     */
    public List<DecorateFilePO> listFiles(Context context, int cur_user_id) {
        List<FilePO> filePOS = FileDbService.getInstance(context).getFilesByType(cur_user_id);
        return decorateFiles(context, cur_user_id, filePOS);
    }

    /**
     * Sends a search of the uploaded-files list to the server. It uses the same response handling
     * as requestFileList, but sends no limit or page, and the query is not encoded.
     */
    public void searchUploadedFiles(final String queryString, final ServiceCallback callBack) {

        UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
        // A missing user, missing identity, or empty query returns at once without sending a
        // request.
        if (userAccount == null || userAccount.getCurrentIdentity() == null || TextUtils.isEmpty(queryString)) {
            return;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("is_followed_by", String.valueOf(userAccount.getCurrentIdentity().getId())));
        // Unlike requestFileList, queryString is added as given, without Uri.encode.
        params.add(new BasicNameValuePair("q", queryString));
        RequestConfig config = new RequestConfig();
        config.setMethod(MXMethod.GET);
        // Always uses the uploaded-files interface; there is no FileQueryType choice here.
        config.applyInterface(MXInterface.GET_UPLOADED_FILE_LIST);

        config.setParams(null);
        config.setUploadFiles(null);
        config.setFormParams(params);

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void success(Object obj) {
                FilePO filePO = new FilePO();
                final HashMap<String, Object> map_temp = (HashMap<String, Object>) obj;
                List<FilePO> filePOs = (List<FilePO>) filePO.collectionConvert(map_temp.get("items"), FilePO.class);
                JSONArray referenceArray = (JSONArray) map_temp.get("references");


                HashMap<String, GroupPO> tempGroups = CacheManager.getInstance().getGroupMap();

                HashMap<String, GroupPO> groupPOHashMap = new HashMap<String, GroupPO>();
                // As in requestFileList, user references are saved to the person cache and group
                // references are merged into CacheManager before any file is labeled.
                for (JSONObject object : (Iterable<JSONObject>) (Iterable) referenceArray) {
                    String type = object.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachePerson = new CachePerson().parseJson(object);
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    } else if ("group".equals(type)) {
                        GroupPO group = tempGroups.get(String.valueOf(object.getIntValue("id")));
                        if (group != null) {
                            group.setName(object.getString("name"));
                            group.setAvatar_url(object.getString("avatar_url"));
                        } else {
                            group = (GroupPO) new GroupPO().mapToBean(object);
                        }
                        groupPOHashMap.put(String.valueOf(group.getId()), group);
                    }
                }
                if (!groupPOHashMap.isEmpty()) {
                    CacheManager.getInstance().addGroups(groupPOHashMap);
                }


                List<DecorateFilePO> decorateFilePOs = new ArrayList<DecorateFilePO>();
                for (FilePO file : filePOs) {
                    DecorateFilePO decorateFilePO = toDecoratedFile(file);
                    final CacheManager currentData = CacheManager.getInstance();
                    // Uses the same origin rules as requestFileList: a conversation id gives type
                    // 1, 2 or 3 depending on the conversation, a group id gives type 4, and a
                    // record with neither gets the generic label. parseInt is again unguarded.
                    if (!TextUtils.isEmpty(decorateFilePO.getConversation_id())) {
                        String conversationId = decorateFilePO.getConversation_id();
                        decorateFilePO.setOriginal_id(conversationId);

                        Conversation conversation = ChatDatabase.getInstance(mContext).queryConversation(Integer.parseInt(conversationId),
                                currentData.getCurrentUser().getCurrentIdentity().getId());
                        if (conversation != null) {
                            if (conversation.isMultiUser()) {
                                decorateFilePO.setOriginal_type(String.valueOf(1));
                                if (TextUtils.isEmpty(conversation.getName()) == false) {
                                    if (conversation.isSecretChat()) {
                                        decorateFilePO.setFileCreator(mContext.getResources().getString(R.string.mx_conversation_secret_file_download_to));
                                    } else {
                                        decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversation.getName()));
                                    }
                                } else {
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversation.getInterlocutor_user_name()));
                                }
                            } else if (conversation.isOCUConversation()) {
                                decorateFilePO.setOriginal_type(String.valueOf(3));
                                decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_ocu), conversation.getInterlocutor_user_name()));
                            } else {
                                decorateFilePO.setOriginal_type(String.valueOf(2));
                                decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_to), conversation.getInterlocutor_user_name()));
                            }
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_conversation));
                        }
                    } else if (!TextUtils.isEmpty(decorateFilePO.getGroup_id())) {
                        decorateFilePO.setOriginal_type(String.valueOf(4));
                        decorateFilePO.setOriginal_id(String.valueOf(decorateFilePO.getGroup_id()));
                        GroupPO groups = findDisplayGroup(decorateFilePO.getOriginal_id());
                        if (groups != null) {
                            decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_circle), groups.getName()));
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_circle));
                        }
                    } else {
                        decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow));
                    }
                    DownloaderManager downloaderManager = DownloaderManager.getInstance(mContext);
                    com.welbefen.kit.internal.common.util.FileStatus fileStatus = downloaderManager.getStatus(decorateFilePO);
                    decorateFilePO.setFileStatus(fileStatus);
                    decorateFilePOs.add(decorateFilePO);
                }

                // The whole matching set is delivered as one list, since no page parameter was
                // sent.
                mCallBack.success(decorateFilePOs);

            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        responseCallback.setViewCallBack(callBack);
        new RequestExecutor(responseCallback).execute(config);
    }

    /**
     * Copies each FilePO field onto a new DecorateFilePO one setter at a time. It sets neither
     * fileCreator nor fileStatus; the callers fill those in. A field added to FilePO is not
     * carried over unless a line is added here.
     */
    private DecorateFilePO toDecoratedFile(FilePO file) {
        DecorateFilePO decorateFilePO = new DecorateFilePO();
        decorateFilePO.setAccess_control(file.getAccess_control());
        decorateFilePO.setApi_url(file.getApi_url());
        decorateFilePO.setCatalog(file.getCatalog());
        decorateFilePO.setConversation_id(file.getConversation_id());
        decorateFilePO.setCreated_at(file.getCreated_at());
        decorateFilePO.setCreator_id(file.getCreator_id());
        decorateFilePO.setDescription(file.getDescription());
        decorateFilePO.setDownload_url(file.getDownload_url());
        decorateFilePO.setGroup_id(file.getGroup_id());
        decorateFilePO.setIcon(file.getIcon());
        decorateFilePO.setId(file.getId());
        decorateFilePO.setFile_id(file.getFile_id());
        decorateFilePO.setIs_followed_by(file.isIs_followed_by());
        decorateFilePO.setName(file.getName());
        decorateFilePO.setPreview_url(file.getPreview_url());
        decorateFilePO.setSize(file.getSize());
        decorateFilePO.setThumbnail_url(file.getThumbnail_url());
        decorateFilePO.setType(file.getType());
        decorateFilePO.setUpdate_at(file.getUpdate_at());
        decorateFilePO.setUpdate_count(file.getUpdate_count());
        decorateFilePO.setOpen_preview_url(file.getOpen_preview_url());
        decorateFilePO.setListener(file.getListener());
        decorateFilePO.setStatus(file.getStatus());
        decorateFilePO.setContent_type(file.getContent_type());
        decorateFilePO.setDownload_at(file.getDownload_at());
        decorateFilePO.setOriginal_image(file.isOriginal_image());
        decorateFilePO.setOwa_url(file.getOwa_url());
        decorateFilePO.setFingerprint(file.getFingerprint());
        // original_id and original_type are copied as stored. The network handlers overwrite them
        // for files that have a conversation_id or group_id.
        decorateFilePO.setOriginal_id(file.getOriginal_id());
        decorateFilePO.setOriginal_type(file.getOriginal_type());
        decorateFilePO.setLocal_file_path(file.getLocal_file_path());
        decorateFilePO.setFile_pointer(file.getFile_pointer());
        return decorateFilePO;
    }

    /**
     * Uploads the single file at path as a POST with no form parameters. The path is wrapped in a
     * File without checking that it exists.
     */
    public void uploadFile(String path, final ServiceCallback callBack) {

        RequestConfig config = new RequestConfig();
        config.setParams(null);
        config.setMethod(MXMethod.POST);
        config.applyInterface(MXInterface.UPLOAD_FILE);
        List<UploadFile> files = new ArrayList<UploadFile>();
        files.add(new UploadFile(new File(path)));
        config.setUploadFiles(files);
        ResponseCallback requestCallback = new ResponseCallback() {

            @Override
            public void success(Object obj) {
                // A null response still counts as success, and callBack receives null instead of a
                // list.
                if (obj != null) {
                    List<String> list = new ArrayList<String>();

                    FilePO filePO = new FilePO();
                    // The response is converted as a collection of FilePO, so it is expected to be
                    // an array even for one uploaded file.
                    ArrayList<FilePO> filePOs = (ArrayList<FilePO>) filePO.collectionConvert(obj, FilePO.class);
                    for (FilePO po : filePOs) {
                        // Each uploaded file becomes a reference string, for example id 42 gives
                        // "uploaded_file:42", in the order the server returned them.
                        list.add(String.format("uploaded_file:%d", po.getId()));
                    }
                    mCallBack.success(list);
                } else {
                    mCallBack.success(null);
                }
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        requestCallback.setViewCallBack(callBack);
        new RequestExecutor(requestCallback).execute(config);
    }

}
