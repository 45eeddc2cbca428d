/*
 * Caches the newest known copy of each message graph, keyed by source type and source id, in a
 * shared concurrent map. cacheGraphs fills the map, and loadGraphs feeds it from the database
 * before asking the server about cloud files. resolveGraph swaps a message's own graph for the
 * cached copy. The message accessors all go through getGraph, so each one returns fields of the
 * newest copy rather than the stale one in the message.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the newest known copy of each graph (cloud file, document) by its source, so the graph
 * carried in an older message shows its current state and rights. Copies come from the graphs the
 * client created or fetched and from the local database.
 */
public class GraphManager {

    private static final GraphManager INSTANCE = new GraphManager();

    public static GraphManager getInstance() {
        return INSTANCE;
    }

    /**
     * A ConcurrentHashMap, so lookups from list binding and fills from loads can overlap. Entries
     * are replaced, never removed.
     */
    private final Map<String, MXChatMessageGraph> graphs = new ConcurrentHashMap<>();

    private GraphManager() {
    }

    /**
     * For example ("cloud_file", "42") gives "cloud_file:42"; a null type gives "null:42".
     */
    private static String key(String sourceType, String sourceId) {
        return sourceType + ":" + sourceId;
    }

    public void cacheGraphs(Context context, List<MXChatMessageGraph> list) {
        if (list == null) {
            return;
        }
        // A later copy of the same source replaces an earlier one, and graphs with no source id
        // are skipped.
        for (MXChatMessageGraph graph : list) {
            if (graph != null && !TextUtils.isEmpty(graph.getSource_id())) {
                graphs.put(key(graph.getSource_type(), graph.getSource_id()), graph);
            }
        }
    }

    /**
     * The newest known copy of the graph, or the graph itself when none is known.
     */
    public MXChatMessageGraph resolveGraph(MXChatMessageGraph graph) {
        if (graph == null || TextUtils.isEmpty(graph.getSource_id())) {
            // A graph without a source id cannot be looked up, so it is returned as it is.
            return graph;
        }
        MXChatMessageGraph known = graphs.get(key(graph.getSource_type(), graph.getSource_id()));
        return known != null ? known : graph;
    }

    /**
     * The graph a graph message carries, in its newest known state; null for other messages.
     */
    public MXChatMessageGraph getGraph(ConversationMessage message) {
        return message == null ? null : resolveGraph(message.getMessageGraph());
    }

    /**
     * Same result as getGraph.
     */
    public MXChatMessageGraph parseGraph(ConversationMessage message) {
        return getGraph(message);
    }

    public String getGraphType(ConversationMessage message) {
        MXChatMessageGraph graph = getGraph(message);
        return graph == null ? null : graph.getGraph_type();
    }

    /**
     * Same result as getGraphType.
     */
    public String getType(ConversationMessage message) {
        return getGraphType(message);
    }

    public String getSourceId(ConversationMessage message) {
        MXChatMessageGraph graph = getGraph(message);
        return graph == null ? null : graph.getSource_id();
    }

    public String getSourceType(ConversationMessage message) {
        MXChatMessageGraph graph = getGraph(message);
        return graph == null ? null : graph.getSource_type();
    }

    /**
     * Takes the stored copies of these graphs from the database, then asks the server for the
     * cloud files among them; the answers are stored and cached by GraphMessageSender.
     */
    public void loadGraphs(Context context, List<MXChatMessageGraph> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The database copies are cached first and synchronously, so callers see them at once
        // while the server request is still pending.
        cacheGraphs(context, ChatDatabase.getInstance(context).queryChatGraphs(list));
        List<String> cloudFileIds = new ArrayList<>();
        for (MXChatMessageGraph graph : list) {
            // Only graphs of type "cloud_file" with an id are fetched; a list of three graphs with
            // two cloud files sends two ids.
            if (graph != null && TextUtils.equals(graph.getGraph_type(), "cloud_file") && !TextUtils.isEmpty(graph.getSource_id())) {
                cloudFileIds.add(graph.getSource_id());
            }
        }
        if (!cloudFileIds.isEmpty()) {
            GraphMessageSender.getInstance().fetchGraphs(context, cloudFileIds);
        }
    }
}
