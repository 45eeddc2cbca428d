/*
 * Shows the current identity's downloaded files from the local file database in a list, with a
 * search box that re-queries as its text changes. Each query runs on a background thread and posts
 * its result to the handler, which refills files, optionally keeps only doc/ppt names, notifies
 * the adapter and switches between the list and the empty image. Clicks are checked against the
 * attachment size limit and then reported to FileSelectListener. selectFile adds rows to
 * selectedFiles, and a click on an already selected row removes it.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.FileDbService;
import com.welbefen.kit.internal.filepicker.FilePickerAdapter;
import com.welbefen.kit.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;

public class DownloadFileScreen extends LinearLayout {

    private boolean selectable = true;
    private boolean docFilter = false;
    private FileSelectListener listener;
    private FilePickerAdapter adapter;
    /**
     * Rows currently shown, handed to the adapter in initView; the handler refills it in place,
     * and click positions index into it.
     */
    private ArrayList<FilePO> files = new ArrayList<FilePO>();
    /**
     * Current selection; membership is decided by indexOfFile, which compares names only.
     */
    private List<FilePO> selectedFiles = new ArrayList<FilePO>();
    private Context context;
    private XListView listView;// 文件列表
    private ImageView noDataView;
    private EditText searchEdit;
    private ImageView clearSearchIcon;
    private int limit;
    /**
     * When true, clicks skip the maximum attachment size check.
     */
    private boolean ignoreSizeLimit;

    public DownloadFileScreen(Context context, FileSelectListener listener, boolean selectable, boolean docFilter,
            int limit, boolean ignoreSizeLimit) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.selectable = selectable;
        this.docFilter = docFilter;
        this.limit = limit;
        this.ignoreSizeLimit = ignoreSizeLimit;
        initView();
    }

    /**
     * This constructor leaves docFilter at false, so screens built with it show every file without
     * suffix filtering.
     */
    public DownloadFileScreen(Context context, AttributeSet attrs, FileSelectListener listener, boolean selectable,
            int limit, boolean ignoreSizeLimit) {
        super(context, attrs);
        this.context = context;
        this.listener = listener;
        this.selectable = selectable;
        this.limit = limit;
        this.ignoreSizeLimit = ignoreSizeLimit;
        initView();
    }

    private static final int MSG_NO_DATA = 0;
    private static final int MSG_DATA_LOADED = 1;
    /**
     * Created with no looper argument, so it runs on the thread that built the view; background
     * query results reach listView, noDataView and files there. MSG_NO_DATA shows the empty image,
     * and MSG_DATA_LOADED replaces the rows with msg.obj.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_DATA:
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    break;
                case MSG_DATA_LOADED:
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    files.clear();
                    files.addAll((ArrayList) msg.obj);
                    // Keeps names whose suffix from the last dot contains "doc" or "ppt":
                    // "plan.v2.docx" gives ".docx" and stays, "a.pdf" is dropped, and a name with
                    // no dot is dropped. If nothing survives, the list stays visible but empty.
                    if (docFilter) {
                        List<FilePO> fileList = new ArrayList<FilePO>();
                        for (FilePO file : files) {
                            int index = file.getName().lastIndexOf(".");
                            if (index != -1) {
                                String suffix = file.getName().substring(index);
                                if (suffix.contains("doc") || suffix.contains("ppt")) {
                                    fileList.add(file);
                                }
                            }
                        }
                        files.clear();
                        files.addAll(fileList);
                    }

                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Reads the identity id on the calling thread, then queries off the main thread and posts
     * MSG_DATA_LOADED with the list, or MSG_NO_DATA when the list is empty.
     */
    private void getDownloadFileDataByDB() {
        final int identityId = CacheManager.getInstance().getUserAccount().getCurrentIdentity().getId();
        final FileDbService dbService = FileDbService.getInstance(context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<FilePO> downloadFile = dbService.getFilesByType(identityId);
                if (!downloadFile.isEmpty()) {
                    Message msg = Message.obtain();
                    msg.obj = downloadFile;
                    msg.what = MSG_DATA_LOADED;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_NO_DATA;
                    handler.sendMessage(msg);
                }

            }
        }).start();

    }

    /**
     * Same flow as getDownloadFileDataByDB with the keyword query; each text change starts its own
     * thread.
     */
    private void searchFiles(final String keyword) {
        final int identityId = CacheManager.getInstance().getUserAccount().getCurrentIdentity().getId();
        final FileDbService dbService = FileDbService.getInstance(context);
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<FilePO> downloadFile = dbService.searchFiles(identityId, keyword);

                if (!downloadFile.isEmpty()) {
                    Message msg = Message.obtain();
                    msg.obj = downloadFile;
                    msg.what = MSG_DATA_LOADED;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_NO_DATA;
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    private void initView() {
        View locationView = inflate(context, R.layout.mx_download_file_screen, null);
        listView = (XListView) locationView.findViewById(R.id.overload_file_xlist);
        noDataView = (ImageView) locationView.findViewById(R.id.mx_file_pick_download_nodata);
        searchEdit = (EditText) locationView.findViewById(R.id.searchName);
        clearSearchIcon = (ImageView) locationView.findViewById(R.id.remove_icon);
        // Paging gestures are off because each query returns the whole list at once.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        adapter = new FilePickerAdapter(context, files, selectable);

        listView.setAdapter(adapter);

        getDownloadFileDataByDB();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long itemId) {

                // files may hold a search result or the doc/ppt subset, so position refers to what
                // is currently shown.
                FilePO file = files.get(position);
                /**
                 * 如果超过设定的最大附件大小,提示附件太大
                 */
                int max_size = KitCommonUtils.getMaxAttachmentSize();

                // max_size is in megabytes: with 10, a file over 10 × 1024 × 1024 = 10485760 bytes
                // gets the oversize dialog, and nothing is reported to the listener.
                if (!ignoreSizeLimit && file.getSize() > max_size * 1024 * 1024) {
                    KitCommonUtils.showAlertDialog(context, null,
                            String.format(ResourceUtils.getString(context, "mx_attachement_oversize"), max_size));
                    return;
                }

                /**
                 * 读取系统消息的最大容量配置
                 */
                String maxSizeStr = ResourceUtils.getString(context, "mx_mail_message_max_size");

                if (!TextUtils.isEmpty(maxSizeStr)) {
                    Integer.parseInt(maxSizeStr);
                }
                // In selectable mode a click toggles. If a row with the same name is already
                // selected, it is removed, the adapter gets the new selection and onItemDeselected
                // fires. Otherwise only onItemSelected fires, and selectedFiles stays unchanged
                // until selectFile runs.
                if (selectable) {
                    ImageView checkboxView = (ImageView) view.findViewById(R.id.checkbox);
                    int idx = indexOfFile(selectedFiles, file);
                    if (idx != -1) {
                        selectedFiles.remove(idx);
                        adapter.setItems(selectedFiles);
                        listener.onItemDeselected(file);
                    } else {
                        listener.onItemSelected(file);
                    }

                } else {
                    listener.onItemSelected(file);
                }

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String keyword = s.toString();

                // A non-empty keyword shows the clear icon and searches; empty text hides the
                // icon, reloads the full list and closes the keyboard.
                if (!TextUtils.isEmpty(keyword)) {
                    clearSearchIcon.setVisibility(View.VISIBLE);

                    searchFiles(keyword);

                } else {
                    clearSearchIcon.setVisibility(View.GONE);
                    getDownloadFileDataByDB();
                    KitCommonUtils.hideKeyboard(context, searchEdit);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearchIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string, which restores the
                // full list.
                searchEdit.setText("");
            }
        });

        addView(locationView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Any change in scroll state hides the keyboard.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                KitCommonUtils.hideKeyboard(context, searchEdit);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * Linear scan that returns the first index whose name equals file's name, or -1. Files in
     * different folders with the same name therefore match each other.
     */
    public int indexOfFile(List<FilePO> files, FilePO file) {
        for (int i = 0; i < files.size(); i++) {
            if (TextUtils.equals(files.get(i).getName(), file.getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds file to the selection only if its local path exists on disk, then refreshes the adapter
     * and returns true; otherwise it returns false and changes nothing.
     */
    public Boolean selectFile(Context context, FilePO file) {
        File fileItem = new File(file.getLocal_file_path());
        if (fileItem.exists()) {
            selectedFiles.add(file);
            adapter.setItems(selectedFiles);
            adapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    /**
     * onItemDeselected fires only from the selectable-mode toggle in the click handler.
     */
    public static interface FileSelectListener {
        public void onItemSelected(FilePO file);

        public void onItemDeselected(FilePO file);
    }

}
