/*
 * Base fragment for screens that load replies page by page and can export them to an Excel file.
 * Subclasses supply loading, refreshing, and the reply list, name list and reply map.
 * saveExcelFile asks the server for an export by id. When the export returns, it builds a file
 * record from the returned path and size and hands it to a helper that downloads and opens it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.DateUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.internal.im.groupnote.bean.GroupNoteReply;

import java.util.List;
import java.util.Map;

public abstract class AbstractExportFragment extends Fragment {
    /**
     * Fixed page size of 15, visible to subclasses for their paged loading.
     */
    protected final int pageSize = 15;

    public abstract void loadData(Context context, boolean loadMore);

    //获取回复列表
    public abstract List<GroupNoteReply> getReplies();

    //获取名字列表
    public abstract List<String> getNames();

    //获取map集合
    public abstract Map<String, GroupNoteReply> getReplyMap();

    public abstract void refresh();

    /**
     * Returns as soon as the request is sent; the file record is built later in the success
     * callback, so nothing is downloaded if the request fails.
     */
    public void saveExcelFile(String id, int achieveId) {
        ExcelRequest excelRequest = new ExcelRequest();
        excelRequest.exportExcel(id, new ServiceCallback(this.getContext()) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // A null result carries no file to fetch, so the callback stops here.
                if (result == null) {
                    return;
                }

                UserAccount userAccount = CacheManager.getInstance().getCurrentUser();
                // The record is only built when there is a current user with an identity, because
                // that identity's id becomes the creator id.
                if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                    int userId = userAccount.getCurrentIdentity().getId();
                    JSONObject json = (JSONObject) result;
                    String fileName = json.getString("filePath");
                    // fastjson returns 0 when fileLength is missing, so the record then shows size
                    // 0.
                    long fileLength = json.getLongValue("fileLength");
                    // Without a file path there is nothing to download.
                    if (TextUtils.isEmpty(fileName)) {
                        return;
                    }

                    // The short name taken from the path is what the user sees, while the full
                    // path is kept as the download URL.
                    String fileDisplayName = FileUtil.getFileName(fileName);
                    FilePO filePO = new FilePO();
                    filePO.setName(fileDisplayName);
                    filePO.setCreated_at(DateUtils.formatIsoDateTime(System.currentTimeMillis()));
                    filePO.setThumbnail_url(FileUtil.getThumbnailUrl("application/vnd.ms-excel"));
                    filePO.setDownload_url(fileName);
                    filePO.setSize(fileLength);
                    filePO.setContent_type("application/vnd.ms-excel");
                    filePO.setCreator_id(userId);
                    KitCommonUtils.downloadAndOpenFile(getContext(), filePO, true);
                }
            }
        });
    }
}
