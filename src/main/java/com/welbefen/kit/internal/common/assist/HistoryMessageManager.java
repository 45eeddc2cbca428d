/*
 * Imports the decrypted .message files of an extracted history archive into the local chat
 * database on a fixed-size thread pool, reporting progress to an RxJava emitter. importHistory
 * collects the files recursively and submits one importer per file. When every worker is busy, a
 * rejected task is parked in pendingTasks and resubmitted after a file finishes. Each
 * MessageFileImporter decrypts its file line by line, restores the messages, fetches server
 * details for conversations missing locally, and calls onFileFinished. That call updates progress,
 * completes the stream when no files remain and releases the waiting submitter through a latch.
 * The singleton's emitter, lists and latch are overwritten by each importHistory call, and
 * startExecutor must run first.
 */
package com.welbefen.kit.internal.common.assist;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.ErrorHandler;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationCatalog;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuInfo;
import com.welbefen.kit.internal.common.util.CipherUtils;
import com.welbefen.kit.internal.common.util.ListLogFormatter;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.RequestConfig;
import com.welbefen.kit.ui.chat.internal.ChatController;

import io.reactivex.ObservableEmitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.CacheEngine;
import unnamed.CacheManager;
import unnamed.ChatDatabase;
import unnamed.HttpRequestClient;
import unnamed.MessageParser;

public class HistoryMessageManager {

  /**
   * Volatile so the double-checked locking in getInstance does not expose a partly constructed
   * manager.
   */
  private volatile static HistoryMessageManager instance;

  final private static int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
  /**
   * At least two workers, otherwise one per processor: a single-core device gets 2, an eight-core
   * device gets 8.
   */
  final private static int POOL_SIZE = Math.max(2, AVAILABLE_PROCESSORS);

  /**
   * Created once by startExecutor and not shut down in this class, so later imports reuse the same
   * pool.
   */
  private ThreadPoolExecutor executor;

  /**
   * Holds tasks the pool rejected because every worker was busy; importHistory drains it one task
   * per finished file.
   */
  private Queue<Runnable> pendingTasks = new ConcurrentLinkedDeque<>();

  private ObservableEmitter<JSONObject> observer;
  /**
   * Paths not yet reported finished; onFileFinished removes from it under the class lock and
   * completes the stream when it empties.
   */
  private List<String> remainingFiles = new ArrayList<>();
  /**
   * Submission order for importHistory; filled together with remainingFiles, so both start with
   * the same paths.
   */
  private Queue<String> fileQueue = new ArrayDeque<>();
  private volatile int totalFiles = 0;

  /**
   * Counted down once per finished file; importHistory waits on it before handing the next parked
   * task to the pool.
   */
  private volatile CountDownLatch latch;
  private static final String MESSAGE_SUFFIX = ".message";

  private HistoryMessageManager() {

  }

  public static HistoryMessageManager getInstance() {

    if (instance == null) {

      synchronized (HistoryMessageManager.class) {

        if (instance == null) {

          instance = new HistoryMessageManager();
        }
      }
    }
    return instance;
  }

  /**
   * Walks the tree depth first and keeps only regular files whose absolute path ends in .message;
   * a directory for which listFiles returns null is skipped.
   */
  private void collectMessageFiles(File root) {
    File[] files = root.listFiles();
    if (files != null && files.length != 0) {
      for (File file : files) {
        if (file != null) {
          if (file.isDirectory()) {
            collectMessageFiles(file);
          } else if (file.isFile()) {
            String absPath = file.getAbsolutePath();
            if (absPath.endsWith(MESSAGE_SUFFIX)) {
              remainingFiles.add(absPath);
              fileQueue.add(absPath);
            }
          }
        }
      }
    }
  }

  /**
   * The pool has POOL_SIZE core and maximum threads and a SynchronousQueue that stores nothing, so
   * execute either hands the task to an idle or new worker or calls the handler, which parks it in
   * pendingTasks instead of throwing.
   */
  public void startExecutor() {
    if (executor != null) {
      return;
    }
    executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0, TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
      @Override
      public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        pendingTasks.add(r);
      }
    });
  }

  /**
   * Runs on a worker thread at the end of each importer. Example: with totalFiles 5, the second
   * file to finish leaves remaining 3 and emits type 2 with total 5 and progress 2; the fifth
   * emits onComplete instead.
   */
  public void onFileFinished(final String absFactorPath) {
    // Shares the class lock with readMessagesFromFile, so a progress update waits while another
    // worker is reading a file.
    synchronized (HistoryMessageManager.class) {
      remainingFiles.remove(absFactorPath);
      int remaining = remainingFiles.size();
      // 进度通知
      if (remaining == 0) {
        // 全部完成
        if (observer != null && !observer.isDisposed()) {
          observer.onComplete();
        }
      } else {
        if (observer != null && !observer.isDisposed()) {
          JSONObject result = new JSONObject();
          result.put("type", 2);
          result.put("total", totalFiles);
          result.put("progress", totalFiles - remaining);
          observer.onNext(result);
        }
      }
      // Releases importHistory if it is waiting to resubmit a parked task.
      if (latch != null) {
        latch.countDown();
      }
    }
  }

  /**
   * 将指定历史记录目录下的消息导入到相应的会话中
   * @param observer 接收进度与结果的观察者
   * @param historyRoot 消息文件所在目录
   */
  public void importHistory(ObservableEmitter<JSONObject> observer, String historyRoot) throws Exception {
    // Kept in a field so onFileFinished, called from worker threads, can report through this
    // emitter.
    this.observer = observer;
    File rootDir = new File(historyRoot);
    if (!rootDir.exists()) {
      // 通知观察者
      if (observer != null && !observer.isDisposed()) {
        observer.onError(new Throwable("history_message dir not exist"));
      }
      return;
    }

    // Both lists are cleared so files from an earlier import on this singleton are not counted
    // again.
    remainingFiles.clear();
    fileQueue.clear();
    // 递归收集消息文件
    collectMessageFiles(rootDir);

    // An archive with no .message files completes the stream immediately without submitting
    // anything.
    if (fileQueue.isEmpty()) {
      // 通知观察者
      if (observer != null && !observer.isDisposed()) {
        observer.onComplete();
      }
      return;
    }
    // Set before submitting, so every progress item measures against the full file count.
    totalFiles = fileQueue.size();

    // 开始进行消息导入
    while (!fileQueue.isEmpty()) {

      // A fresh latch per submission; whichever file finishes next counts it down, not necessarily
      // the one just submitted.
      latch = new CountDownLatch(1);
      // When all POOL_SIZE workers are busy the task is rejected into pendingTasks, and the inner
      // loop below takes over.
      executor.execute(new MessageFileImporter(fileQueue.poll()));

      // Runs only while parked tasks exist: each pass waits for one file to finish, then resubmits
      // one parked task. Example: with POOL_SIZE 2 and three files, the third is parked and
      // resubmitted once either running file finishes; if that resubmission is rejected again it
      // returns to pendingTasks and the loop waits for the next finish.
      while (!pendingTasks.isEmpty()) {
        // 创建同步对象
        if (latch == null) {
          latch = new CountDownLatch(1);
        }

        // Stops submitting once the subscriber disposes; tasks already running still finish and
        // call onFileFinished.
        if (observer != null && observer.isDisposed()) {
          return;
        }

        // 阻塞等待执行结果，然后将等待队列中的任务交给线程池进行处理
        latch.await();
        // Replaced so the next wait uses a fresh latch rather than passing through a spent one.
        latch = new CountDownLatch(1);

        Runnable ri = pendingTasks.poll();
        executor.execute(ri);

      }
    }

  }

  /**
   * One task per file, so the pool can restore several files at once, each with its own messages
   * and conversation sync.
   */
  static class MessageFileImporter implements Runnable {
    String filePath;

    MessageFileImporter(String filePath) {
      this.filePath = filePath;
    }

    /**
     * Key and IV passed to CipherUtils.decrypt for every line of every file.
     */
    private static final String AES_KEY = "<aes-key>";
    private static final String AES_IV = "<aes-iv>";

    /**
     * Each line is one encrypted record that is decrypted, parsed as a JSON object and appended,
     * and the array is returned as one JSON string; a missing file returns null. The class lock is
     * held for the whole read and taken again per line, which Java allows because monitors are
     * reentrant.
     */
    public String readMessagesFromFile(String filePath) throws Exception {
      synchronized (HistoryMessageManager.class) {
        File file = new File(filePath);
        if (!file.exists()) {
          return null;
        }

        BufferedReader br = new BufferedReader(new FileReader(file));
        String line = "";
        JSONArray array = new JSONArray();
        while ((line = br.readLine()) != null) {
          synchronized (HistoryMessageManager.class) {
            String content = CipherUtils.decrypt(AES_KEY, AES_IV, line);
            JSONObject jsonObject = JSON.parseObject(content);
            array.add(jsonObject);
          }
        }

        return array.toJSONString();
      }
    }

    @Override
    public void run() {
      try {
        // Any exception from reading, parsing or restoring is caught below, and the file is still
        // reported finished so the remaining count can reach zero.
        JSONArray messages = JSON.parseArray(readMessagesFromFile(filePath));
        MessageParser parser = new MessageParser();
        // 将消息恢复
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        // Without a current identity no message is restored, but the file still counts as
        // finished.
        if (currentUser != null && currentUser.getCurrentIdentity() != null) {
          int accountId = currentUser.getAccount_id();
          Map<String, List<String>> emptyConversationMaps = new HashMap<>();
          for (int i = 0; i < messages.size(); i++) {
            ConversationMessage cm = parser.parseMessage(messages.getJSONObject(i));
            // Secret-chat messages and records the parser cannot turn into a message are skipped.
            if (cm != null && !cm.isSecretChat()) {
              int conversation_id = cm.getConversation_id();
              int network_id = cm.getNetwork_id();
              // 检测该消息是否属于本地已经存在的会话
              Conversation c = ChatDatabase.getInstance(ContextProvider.getContext()).getConversation(conversation_id, cm.getCurrent_user_id());
              // A conversation missing locally is recorded under its network id without duplicate
              // ids, so its details can be fetched after the loop; its message is still restored.
              // Example: messages for conversations 7, 7 and 9 in network 3 give the entry 3
              // mapped to [7, 9].
              if (c == null) {

                String key = String.valueOf(network_id);
                List<String> cids = emptyConversationMaps.get(key);
                if (cids == null) {
                  cids = new ArrayList<>();
                  cids.add(String.valueOf(conversation_id));
                } else if (!cids.contains(String.valueOf(conversation_id))) {
                  cids.add(String.valueOf(conversation_id));
                }
                emptyConversationMaps.put(key, cids);

              } else if (c.isDeleteType()) {
                // Conversations marked deleted locally get none of their messages restored.
                continue;
              }
              // 将该消息恢复
              ChatDatabase.getInstance(ContextProvider.getContext()).recoverMessage(accountId, cm);
            }
          }

          // Missing conversations are fetched once per network, after every message of the file
          // has been restored.
          if (!emptyConversationMaps.isEmpty()) {
            for (Map.Entry<String, List<String>> item : emptyConversationMaps.entrySet()) {

              List<String> cids = item.getValue();
              if (cids != null && !cids.isEmpty()) {
                syncConversations(item.getKey(), ListLogFormatter.format(cids));
              }
            }
          }
        }

      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // 该任务可以结束了
      HistoryMessageManager.getInstance().onFileFinished(filePath);

    }

    /**
     * Fetches the listed conversations with by_all set, caches referenced people, OCU data and
     * catalogs, then saves or updates each conversation and refreshes the chat list.
     */
    private void syncConversations(String networkId, String ids) {

      RequestConfig config = new RequestConfig();
      config.setUploadFiles(null);
      config.setParams(null);
      int retryCount = Integer.parseInt(networkId);
      config.setRetryCount(retryCount);
      config.setMethod(MXMethod.GET);
      config.applyInterface(MXInterface.CONVERSATION_INFO_LIST.insertParam(ids));
      List<NameValuePair> formParams = new ArrayList<>();
      formParams.add(new BasicNameValuePair("by_all", String.valueOf(true)));
      config.setFormParams(formParams);

      Object result = null;
      try {
        result = new HttpRequestClient().request(ContextProvider.getContext(), config);
      } catch (Exception e) {
        MXError xe = ErrorHandler.handleException(ContextProvider.getContext(), config, e);
        xe.setSilent(config.isSilent());
        result = xe;
      }
      // An MXError or any other non-JSON result ends the sync quietly; messages already restored
      // stay in place.
      if (!(result instanceof JSONObject)) {
        return;
      }

      JSONObject results = (JSONObject) result;

      JSONArray conversations = (JSONArray) results.get("items");
      if (conversations == null || conversations.size() == 0) {
        return;
      }

      MessageParser parser = new MessageParser();
      // 更新会话的数据
      JSONArray references = (JSONArray) results.get("references");
      java.util.Map<String, JSONObject> referencesMap = new HashMap<String, JSONObject>();
      // References are indexed by type and id, e.g. graph_12 or ocu_5, so each conversation below
      // can find its graph, OCU and category; user and OCU entries are also saved as people.
      for (JSONObject item : (Iterable<JSONObject>) (Iterable) references) {
        String type = item.getString("type");
        if ("user".equals(type)) {
          CachePerson tmpPerson = new CachePerson().parseJson(item);
          CacheEngine.getInstance(ContextProvider.getContext()).savePerson(tmpPerson);
        } else if ("graph".equals(type)) {
          StringBuilder sb = new StringBuilder("graph_");
          sb.append(item.getString("id"));
          referencesMap.put(sb.toString(), item);
        } else if ("ocu".equals(type)) {
          StringBuilder sb = new StringBuilder("ocu_");
          sb.append(item.getString("id"));
          referencesMap.put(sb.toString(), item);
          // 缓存OCU人员
          CachePerson tmpPerson = new CachePerson().parseJson(item);
          CacheEngine.getInstance(ContextProvider.getContext()).savePerson(tmpPerson);
        } else if ("category".equals(type)) {
          StringBuilder sb = new StringBuilder("category_");
          sb.append(item.getString("id"));
          referencesMap.put(sb.toString(), item);
        }
      }

      List<ConversationOCUOwner> ocuOwners = new ArrayList<>();
      for (int i = 0; i < conversations.size(); i++) {
        Conversation c = parser.parseConversation(ContextProvider.getContext(), conversations.getJSONObject(i));
        if (c == null) {
          continue;
        }
        // A conversation whose graph appears among the references gets that JSON attached and
        // converted.
        if (!TextUtils.isEmpty(c.getGraph_id())) {
          StringBuilder sb = new StringBuilder("graph_");
          sb.append(c.getGraph_id());
          JSONObject graph = referencesMap.get(sb.toString());
          if (graph != null) {
            c.setGraph_json(graph.toJSONString());
            // 更新节点的信息
            c.convertGraphInfo();
          }
        }
        // 如果包含OCU的信息，则需要缓存到本地
        if (c.getOcu_id() > 0) {
          StringBuilder sb = new StringBuilder("ocu_");
          sb.append(c.getOcu_id());
          JSONObject ocu = referencesMap.get(sb.toString());
          // An owner is collected only when the OCU reference carries ocu_info; collected owners
          // are saved in one batch after the loop.
          if (ocu != null) {
            ConversationOCUOwner owner = new ConversationOCUOwner();
            owner.setRole_code(3);
            owner.setPublic_person_id(ocu.getIntValue("id"));
            owner.setAvatar_url(ocu.getString("avatar_url"));
            owner.setPerson_name(ocu.getString("name"));
            owner.setCurrent_user_id(c.getCurrent_user_id());

            JSONObject ocuInfo = ocu.getJSONObject("ocu_info");
            if (ocuInfo != null) {
              ConversationOcuInfo conversationOcuInfo = new ConversationOcuInfo();
              conversationOcuInfo.construct(ocuInfo);
              conversationOcuInfo.setOcuUserID(owner.getPublic_person_id());
              owner.setOcuID(String.valueOf(conversationOcuInfo.getId()));
              owner.setOcuType(String.valueOf(conversationOcuInfo.getOcu_type()));
              ocuOwners.add(owner);
              CacheManager.getInstance().saveOcu(conversationOcuInfo, c.getCurrent_user_id());
              CacheManager.getInstance().saveOcuInfo(conversationOcuInfo, c.getCurrent_user_id());
            }
          }
        }

        if (c.getCategory_id() == null || "".equals(c.getCategory_id())) {
          // do nothing
        } else {
          StringBuilder sb = new StringBuilder("category_");
          sb.append(c.getCategory_id());
          JSONObject category = referencesMap.get(sb.toString());
          if (category != null) {
            int categoryId = category.getIntValue("id");
            ConversationCatalog conversationCatalog = null;

            // Category ids of zero or below and id 1 produce no catalog, so nothing is saved for
            // them.
            if (categoryId > 0 && categoryId != 1) {
              conversationCatalog = parser.parseCatalog(category);
            }
            if (conversationCatalog != null) {
              CacheManager.getInstance().saveCatalog(conversationCatalog);
            }
          }
        }
        // 未读消息数置为0
        c.setUnread_messages_count(0);
        // When the server's last message id differs from the newest stored message, the
        // conversation's last message is set from that local copy.
        ConversationMessage localMessage = ChatDatabase.getInstance(ContextProvider.getContext()).getLocalLastMessage(c.getConversation_id());
        if (localMessage != null) {
          if (c.getLast_msg_id() != localMessage.getMessage_id()) {
            ChatDatabase.getInstance(ContextProvider.getContext()).updateLastMessage(localMessage, localMessage.getConversation_id(), localMessage.getCurrent_user_id());
          }
        }

        // Group conversations get notifications turned off when the interlocutor list is empty or
        // lacks the current user; otherwise the cached avatar image is cleared so it reloads.
        if (c.isMultiUser()) {
          String user_ids = c.getInterlocutor_user_ids();
          if (user_ids != null && !"".equals(user_ids)) {
            List<String> lstUserIds = Arrays.asList(user_ids.split(","));
            if (!lstUserIds.contains(String.valueOf(c.getCurrent_user_id()))) {
              c.setNotify("false");
            } else {
              String avaterUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + c.getAvatar_url();
              KitCommonUtils.clearImageDiskCache(avaterUrl);
            }
          } else {
            c.setNotify("false");
          }
          ChatDatabase.getInstance(ContextProvider.getContext()).saveConversation(c, true);
        } else {
          // A single-user conversation needs a numeric interlocutor id; a parse failure leaves -1
          // and the conversation is not saved.
          int user_id = -1;
          try {
            user_id = Integer.parseInt(c.getInterlocutor_user_ids());
          } catch (NumberFormatException e) {
            user_id = -1;
            e.printStackTrace();
          }
          if (user_id != -1) {
            // A local conversation with the same interlocutor and graph keeps its local id and
            // delete type and is updated under its local conversation id; otherwise a new row is
            // saved.
            Conversation locaC = ChatDatabase.getInstance(ContextProvider.getContext()).findConversationByInterlocutor(user_id, c.getCurrent_user_id(), c.getGraph_id(), false);
            if (locaC != null) {
              c.setId(locaC.getId());
              c.setDelete_type(locaC.getDelete_type());
              ChatDatabase.getInstance(ContextProvider.getContext()).updateConversation(locaC.getConversation_id(), c);
            } else {
              ChatDatabase.getInstance(ContextProvider.getContext()).saveConversation(c, true);
            }
          }
        }
      }

      if (!ocuOwners.isEmpty()) {
        ChatDatabase.getInstance(ContextProvider.getContext()).saveOcuOwners(ocuOwners);
      }

      // Runs after all saves, so the chat list reflects the synced conversations.
      ChatController.getInstance().refreshChatList(ContextProvider.getContext());
    }

  }
}
