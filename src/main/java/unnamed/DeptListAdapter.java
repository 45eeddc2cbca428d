/*
 * Backs a department list with the contact list handed in by setDepts, showing each entry as a
 * single platform text row. The selected department is matched by instance, not by id. Its row
 * gets a white background while the others stay transparent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.client.contact.bean.DeptContact;
import com.welbefen.client.contact.bean.ICustomContact;

import java.util.ArrayList;
import java.util.List;

/**
 * The departments of the org-tree contact picker, one name per row; the selected one stands out.
 */
public class DeptListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 before setDepts runs. setDepts keeps the caller's list itself
     * rather than a copy. Every element must be a DeptContact, because getItemId and getView cast
     * them.
     */
    private List<ICustomContact> depts = new ArrayList<>();
    private DeptContact selectedDept;

    public DeptListAdapter(Context context) {
        this.context = context;
    }

    public void setDepts(List<ICustomContact> depts) {
        this.depts = depts;
        notifyDataSetChanged();
    }

    public DeptContact getSelectedDept() {
        return selectedDept;
    }

    /**
     * Does not refresh the list itself; the new highlight appears only when rows are bound again,
     * for example after setDepts or notifyDataSetChanged.
     */
    public void setSelectedDept(DeptContact dept) {
        this.selectedDept = dept;
    }

    @Override
    public int getCount() {
        return depts.size();
    }

    @Override
    public Object getItem(int position) {
        return depts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((DeptContact) depts.get(position)).getDeptId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        DeptContact dept = (DeptContact) depts.get(position);
        view.setText(dept.getName());
        view.setBackgroundColor(dept == selectedDept ? Color.WHITE : Color.TRANSPARENT);
        return view;
    }
}
