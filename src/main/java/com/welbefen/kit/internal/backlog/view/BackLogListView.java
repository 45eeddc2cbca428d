/*
 * Custom RelativeLayout that shows a paged, pull-to-refresh list of backlog tasks. A setup
 * overload stores the query filters and then either starts a first load through loadTasks or shows
 * a list the caller supplies. Pull-to-refresh calls loadTasks again for page 1, and pull-to-load
 * calls onLoadMore for the next page. Both loaders change the shared tasks list, which the adapter
 * reads directly, so each change is followed by notifyDataSetChanged. A page shorter than
 * BackLogBean.PAGE_LIMIT turns pull-to-load off.
 */
package com.welbefen.kit.internal.backlog.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.backlog.BackLogActivity;
import com.welbefen.kit.internal.backlog.bean.BackLogBean;
import com.welbefen.kit.internal.backlog.bean.BackLogTask;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackLogApi;
import unnamed.BacklogTaskAdapter;
import unnamed.CacheManager;

public class BackLogListView extends RelativeLayout implements IXListViewListener {

    private Context context;
    private XListView listView;
    private ImageView emptyView;
    private ProgressBar loadingView;
    private BacklogTaskAdapter adapter;
    // backlog queryParams
    private List<BackLogTask> tasks = new ArrayList<>();
    private long ownerId;
    /**
     * Id of the cached user's current identity, read once in initView; it stays 0 if no user or
     * identity is cached.
     */
    private int currentIdentityId;
    /**
     * The identity the list is queried for. It is sent as the identity parameter only when it
     * differs from currentIdentityId; otherwise null is sent.
     */
    private int identityId;
    private String keyword;
    private boolean includeCompleted = false;
    /**
     * Last page merged into tasks. A successful refresh resets it to 1, and only a successful
     * load-more advances it, so a failed load-more asks for the same page again.
     */
    private int pageIndex = 1;

    /**
     * Handed unchanged to BackLogActivity when a row is tapped; it stays -1 until
     * setTodo_assistant is called.
     */
    private int todo_assistant = -1;


    public BackLogListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public BackLogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Inflates the layout, wires the adapter and the listeners, then caches the current identity
     * id. Both constructors call it, so every child view exists before any setup call.
     */
    void initView() {
        View view = View.inflate(context, R.layout.mx_backlog_list_layout, null);
        listView = (XListView) view.findViewById(R.id.mx_backlog_list_view);
        emptyView = (ImageView) view.findViewById(R.id.nodata);
        loadingView = (ProgressBar) view.findViewById(R.id.firstloading);
        // The inflated layout is added as a child of this view and fills it in both directions.
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new BacklogTaskAdapter(context, tasks);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id, not the position, indexes tasks, so the adapter's item id must equal
                // the index into the list.
                BackLogTask task = tasks.get((int) id);
                // The context is cast to Activity, so the view must be built with an Activity
                // context or a tap throws ClassCastException.
                BackLogActivity.startWithTask((Activity) context, null, 100, identityId,todo_assistant,task);
            }
        });
        UserAccount user = CacheManager.getInstance().getCurrentUser();
        // Both the user and its current identity are checked for null. If either is missing,
        // currentIdentityId stays 0, and any nonzero identityId is then sent with queries.
        if (user != null && user.getCurrentIdentity() != null) {
            currentIdentityId = user.getCurrentIdentity().getId();
        }
    }

    /**
     * Shows either the list or the empty image, chosen by whether tasks is empty. It is called
     * after every change to tasks so the two never show together.
     */
    void refreshEmptyView() {
        if (tasks.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads page 1 from scratch. When first is true the full-screen spinner shows until either
     * callback hides it. A pull-to-refresh passes false and relies on stopRefresh instead.
     */
    void loadTasks(boolean first) {
        if (first) {
            loadingView.setVisibility(View.VISIBLE);
        }
        BackLogApi api = new BackLogApi();
        String identity = null;

        // Example: with current identity 5, an identityId of 5 sends null and an identityId of 7
        // sends "7".
        if (identityId != currentIdentityId) {
            identity = String.valueOf(identityId);
        }
        // An owner id of 0 or below is sent as null. The page is fixed at 1 and the limit is
        // PAGE_LIMIT.
        api.queryBacklogs(ownerId > 0 ? String.valueOf(ownerId) : null, includeCompleted, keyword, identity, 1, BackLogBean.PAGE_LIMIT, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the rows already shown stay in place; only the progress indicators
                // stop.
                listView.stopRefresh();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void success(Object v) {
                super.success(v);
                // A null result is treated as an empty backlog: the list is cleared and the empty
                // image is shown.
                if (v == null) {
                    tasks.clear();
                    refreshEmptyView();
                    adapter.notifyDataSetChanged();
                    listView.stopRefresh();
                    loadingView.setVisibility(View.GONE);
                    return;
                }
                BackLogBean bean = (BackLogBean) v;
                tasks.clear();
                // The new page replaces the list, so a refresh drops any pages loaded earlier.
                tasks.addAll(bean.getTasks());
                refreshEmptyView();
                adapter.notifyDataSetChanged();
                // A full page means more may exist: 20 tasks enable pull-to-load and 19 disable
                // it.
                if (tasks.size() < BackLogBean.PAGE_LIMIT) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                listView.stopRefresh();
                loadingView.setVisibility(View.GONE);
                // Resets paging so that the next load-more asks for page 2.
                pageIndex = 1;
            }
        });

    }


    @Override
    public void onLoadMore() {
        BackLogApi api = new BackLogApi();
        String identity = null;
        if (identityId != currentIdentityId) {
            identity = String.valueOf(identityId);
        }
        api.queryBacklogs(ownerId > 0 ? String.valueOf(ownerId) : null, includeCompleted, keyword, identity, pageIndex + 1, BackLogBean.PAGE_LIMIT, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object v) {
                super.success(v);
                // A null result leaves both pageIndex and the list unchanged.
                if (v == null) {
                    return;
                }
                pageIndex++;
                BackLogBean bean = (BackLogBean) v;
                // Example: after a first page of 20, a second page of 8 gives 28 rows and turns
                // pull-to-load off, because the check below uses this page's size, not the total.
                tasks.addAll(bean.getTasks());
                refreshEmptyView();
                adapter.notifyDataSetChanged();
                if (bean.getTasks().size() < BackLogBean.PAGE_LIMIT) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 without the full-screen spinner.
        loadTasks(false);
    }
    public void setTodo_assistant(int todo_assistant){
        this.todo_assistant = todo_assistant;
    }
    /**
     * Leaves completed tasks out by delegating with includeCompleted set to false.
     */
    public void setup(long ownerId, int identityId, String keyword) {
        setup(ownerId, identityId, keyword,false);
    }

    /**
     * Stores the filters and starts a first load with the spinner; the list stays as it was until
     * the query returns.
     */
    public void setup(long ownerId, int identityId, String keyword,boolean includeCompleted) {
        this.ownerId = ownerId;
        this.identityId = identityId;
        this.keyword = keyword;
        this.includeCompleted = includeCompleted;
        loadTasks(true);
    }

    /**
     * Preloaded variant that leaves completed tasks out.
     */
    public void setup(List<BackLogTask> tasks, long ownerId, int identityId, String keyword) {
        setup(tasks, ownerId, identityId, keyword,false);
    }


    /**
     * Shows a caller-supplied list without any network call. The entries are copied into the
     * shared tasks list, and pageIndex is left as it is, so the next load-more requests pageIndex
     * + 1 with the stored filters.
     */
    public void setup(List<BackLogTask> tasks, long ownerId, int identityId, String keyword, boolean includeCompleted) {
        this.ownerId = ownerId;
        this.identityId = identityId;
        this.keyword = keyword;
        this.includeCompleted = includeCompleted;
        this.tasks.clear();
        this.tasks.addAll(tasks);
        // Same full-page rule as the loaders: fewer than PAGE_LIMIT entries means no further page
        // is offered.
        if (this.tasks.size() < BackLogBean.PAGE_LIMIT) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        refreshEmptyView();
        adapter.notifyDataSetChanged();

    }


}
