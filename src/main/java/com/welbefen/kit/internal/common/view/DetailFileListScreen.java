/*
 * A paged file list for a topic or a query, shown in a pull-to-refresh XListView together with a
 * progress bar and empty view supplied by the caller. setTopic or setQuery chooses the query and
 * starts onRefresh, which fetches page 1 and replaces the contents of the files list. onLoadMore
 * fetches the next page and appends to it. Each fetched file takes its status from
 * DownloaderManager before entering the list. updateListState then hides the progress bar, stops
 * the list's spinners and switches the empty view.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.downloader.DownloaderManager;
import com.welbefen.kit.internal.core.service.FileService;
import com.welbefen.kit.internal.core.service.ServiceCallback;

import java.util.ArrayList;

import unnamed.FileListAdapter.FileClickListener;
import unnamed.FileListAdapter;
import unnamed.MessageActionListener;

public class DetailFileListScreen extends RelativeLayout implements IXListViewListener, MessageActionListener {
    Context           context;
    private XListView listView;
    /**
     * The adapter is built on this same list, so refresh and load-more change it in place with
     * clear and addAll.
     */
    ArrayList<DecorateFilePO> files       = new ArrayList<DecorateFilePO>();
    FileListAdapter   adapter;
    FileService       fileService;
    /**
     * The last page requested: 1 after a refresh, raised by one on each load-more.
     */
    int               pageIndex = 0;
    int               firstId   = -1;
    int               lastId    = -1;
    int               queryId;
    ProgressBar       progressBar;
    LinearLayout      emptyView;
    FileQueryType     queryType;
    private int       topicId;

    public DetailFileListScreen(Context context, ProgressBar progressBar, LinearLayout emptyView){
        super(context);
        this.context = context;
        fileService = new FileService();
        adapter = new FileListAdapter(context, files);
        // The layout is inflated with no parent and then added with match-parent parameters, since
        // inflating without a parent drops the root's own layout parameters.
        View view = LayoutInflater.from(this.context).inflate(R.layout.mx_contact_filelist_screen, null);
        listView = (XListView) view.findViewById(R.id.xlist);
        // Loading more stays off until a refresh returns at least one file.
        listView.setPullLoadEnable(false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);


        this.progressBar = progressBar;
        this.emptyView = emptyView;

        DisplayMetrics displayMetrics = WindowUtils.getDisplayMetrics(context);
        float displayDensity = displayMetrics.density;
        KitCommonUtils.addWaterMark(listView,displayDensity);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void updateListState(){
        progressBar.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();

        String current = KitCommonUtils.formatCurrentTime(context.getString(R.string.mx_refresh_format_m_d));
        listView.setRefreshTime(current);

        // When the view or an ancestor is hidden, only the spinners and the refresh time are
        // updated; load-more and the empty view keep their state.
        if(!this.isShown()){
            return;
        }

        // For example, an empty result turns load-more off and shows the empty view, while three
        // files do the reverse.
        if(files.size()>0){
            listView.setPullLoadEnable(true);
            emptyView.setVisibility(GONE);
        }else {
            listView.setPullLoadEnable(false);
            emptyView.setVisibility(VISIBLE);
        }
    }

    public void downloadFile(ProgressBar progressBar, FilePO filePO){
        adapter.downloadFile(progressBar,filePO);
    }

    public void setTopic(int topicId){
        this.topicId = topicId;
        // The topic query keeps the earlier queryId, and setQuery keeps the earlier topicId;
        // queryFiles always receives both.
        this.queryType = FileQueryType.FILE_ABOUT_TOPIC;
        progressBar.setVisibility(View.VISIBLE);
        this.onRefresh();
    }

    public void setQuery(int queryId, FileQueryType type) {
        this.queryId = queryId;
        this.queryType = type;
        progressBar.setVisibility(View.VISIBLE);
        this.onRefresh();
    }

    public void refreshAdapter(){
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }

    public ArrayList<DecorateFilePO> getFiles() {
        return files;
    }

    @Override
    public void messageDataChange(Object object) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void messageMoreOption(MessagePO messagePO) {

    }

    @Override
    public void messageReplyRemoved(MessagePO messagePO, MessagePO messagePO1) {

    }

    @Override
    public void messageShare(MessagePO messagePO) {

    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request so that the request asks for the next page.
        // For example, after a refresh it asks for page 2.
        pageIndex = pageIndex+1;
        // This request passes -1 in the slot where onRefresh passes lastId, so it pages by
        // pageIndex.
        fileService.queryFiles(queryType, -1,queryId, topicId, pageIndex, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the page number is rolled back, so a retry asks for the same page
                // again. For example, page 2 fails, pageIndex returns to 1, and the next attempt
                // asks for 2.
                pageIndex = pageIndex-1;
                listView.stopLoadMore();
            }

            @Override
            public void success(Object responseObject) {
                ArrayList newFiles = (ArrayList) responseObject;
                // An empty page is treated as the end of the list: loading more is switched off,
                // and pageIndex keeps its raised value.
                if(newFiles==null||newFiles.isEmpty()){
                    progressBar.setVisibility(GONE);
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                }else{
                    for(FilePO filePO:(ArrayList<FilePO>) newFiles){
                        // Each row starts with the downloader's current status for that file.
                        filePO.setStatus(DownloaderManager.getInstance(context).getStatus(filePO));
                    }

                    // Inserting at index size() appends the page after the files already shown.
                    files.addAll(files.size(),newFiles);
                    adapter.notifyDataSetChanged();
                    updateListState();
                }
            }
        });
    }

    @Override
    public void onMessageAttachClick(WBNormalMessageAttachmentPO attachmentPO, int mainIndex, int subIndex) {

    }

    @Override
    public void onRefresh() {
        // The refresh restarts at page 1, so the next load-more asks for page 2.
        pageIndex = 1;
        fileService.queryFiles(queryType, lastId,queryId, topicId, pageIndex, new ServiceCallback(context) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the files already shown are kept, and only the progress and
                // empty-view state is updated.
                updateListState();
            }

            @Override
            public void success(Object responseObject) {
                // Unlike load-more, the refresh success calls the base success handler before
                // using the response.
                super.success(responseObject);
                ArrayList newFiles = (ArrayList) responseObject;
                for(FilePO filePO:(ArrayList<FilePO>) newFiles){
                    filePO.setStatus(DownloaderManager.getInstance(context).getStatus(filePO));
                }
                // Clearing and refilling the same list keeps the reference the adapter holds, so
                // notifyDataSetChanged shows the new contents.
                files.clear();
                files.addAll(newFiles);

                adapter.notifyDataSetChanged();
                updateListState();
            }
        });


    }

    public void setOnFileClickListener (FileClickListener listener){
        // File clicks are handled by the adapter; this only forwards the listener to it.
        adapter.setClickListener(listener);
    }

    @Override
    public void onScrollTo(MessagePO messagePO) {

    }

    @Override
    public void messageRemoved(MessagePO messagePO) {

    }
}
