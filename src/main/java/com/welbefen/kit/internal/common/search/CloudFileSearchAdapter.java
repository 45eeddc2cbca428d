/*
 * Feeds GlobalSearchChildResult items to a BaseQuickAdapter that uses the single cloud-file result
 * row layout for every item.
 */
package com.welbefen.kit.internal.common.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.search.bean.GlobalSearchChildResult;

import java.util.List;

public class CloudFileSearchAdapter extends BaseQuickAdapter<GlobalSearchChildResult, BaseViewHolder> {
    private final int itemTypeCloudFile = 101;
    private final int itemTypeOther = 102;
    private String channel;
    private String templateType;

    public CloudFileSearchAdapter(List<GlobalSearchChildResult> searchData, String channel,
                                  String templateType) {
        super(R.layout.mx_global_cloud_file_search_result_item, searchData);


    }

    @Override
    protected void convert(final BaseViewHolder helper, GlobalSearchChildResult item) {
        // The switch branches on the item's type: 101 matches the cloud-file constant, 102 matches
        // the other constant, and every remaining type falls to default.
        switch (item.getItemType()) {
            case itemTypeCloudFile:
                break;
            case itemTypeOther:
                break;
            default:
                break;
        }
    }
}
