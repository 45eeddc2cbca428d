/*
 * Lists service accounts that matched a search and shows every occurrence of the current keyword
 * in red within the name. setKeyword only stores the keyword, so the caller must call
 * notifyDataSetChanged afterwards for rows already on screen to pick it up.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;

import java.util.List;

/**
 * Service accounts found by a search; the keyword is marked in their names.
 */
public class OcuSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<ConversationOCUOwner> owners;
    private String keyword;

    public OcuSearchAdapter(Context context, List<ConversationOCUOwner> owners) {
        this.context = context;
        this.owners = owners;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return owners.size();
    }

    @Override
    public Object getItem(int position) {
        return owners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationOCUOwner owner = owners.get(position);
        // Name and keyword are both HTML-escaped before matching, so markup in either one shows as
        // text. E.g. name "Tom & Jerry" with keyword "Jerry" becomes "Tom &amp; " followed by
        // Jerry wrapped in a red font tag. Matching is case-sensitive.
        String name = owner.getPerson_name() == null ? "" : TextUtils.htmlEncode(owner.getPerson_name());
        if (!TextUtils.isEmpty(keyword)) {
            name = name.replace(TextUtils.htmlEncode(keyword), "<font color=\"#ff0000\">" + TextUtils.htmlEncode(keyword) + "</font>");
        }
        // The name goes in as null and is set just after, because the highlighted name is a
        // Spanned, not the plain string.
        View row = ContactRows.bind(context, convertView, owner.getAvatar_url(), true, null, owner.getSignature(), null);
        ContactRows.name(row).setText(Html.fromHtml(name));
        return row;
    }
}
