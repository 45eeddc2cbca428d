/*
 * Reuses the favourites screen of MXCollectionActivity and narrows it to box items by overriding
 * refreshList, which drops everything else from loadedCollections before the parent draws it.
 * onCreate retitles the screen, adds a "+" button to the title bar and makes an item tap open the
 * box editor. Both the tap and the "+" start the editor with REQUEST_EDIT. onActivityResult takes
 * that code itself and reloads from the first page on success.
 */
package com.welbefen.kit.internal.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.view.pop.SaveMenuPopup;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CollectionObjectParser;

/**
 * The safety deposit box: the user's saved items that carry the safe-deposit-box flag
 * ({@link CollectionObject#isSafe_deposit_box()}), shown with the safe-box row styles of the
 * collection list, newest first. Opened by MXAPI.startSafetyDepositBoxActivity after the
 * password / fingerprint check.
 * <p>
 * Items come from the favourites list (paged with older_than like the collection screen) and
 * only flagged items are kept. A tap opens {@link SafetyDepositBoxEditActivity} on that item
 * ("safe_box_edit_data" = the box's items, "safe_box_edit_id" = item id, "safe_box_edit_update" = true);
 * the "+" in the title bar offers text / photo / video / file and opens an empty editor. The list
 * reloads when the editor returns RESULT_OK. Long press deletes, as in the collection screen.
 */
public class SafetyDepositBoxNewActivity extends MXCollectionActivity {

    /**
     * Request code claimed by this screen; other codes still reach the parent's onActivityResult.
     */
    static final int REQUEST_EDIT = 9982;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listView == null) {
            // No current identity: the collection screen set nothing up.
            return;
        }
        // With no title view there is no bar to hold the "+", so the button is skipped.
        if (titleView != null) {
            titleView.setText(R.string.mx_safety_deposit_box_title);
            addNewBoxButton();
        }
        // Searching covers all favourites, not only the box.
        searchButton.setVisibility(View.GONE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Taps on rows outside loadedCollections are ignored, which keeps get from throwing.
            if (position < 0 || position >= loadedCollections.size()) {
                return;
            }
            CollectionObject item = loadedCollections.get(position);
            ArrayList<CollectionObject> data = new ArrayList<>();
            // A Box entry passes all its member items so the editor sees the whole group; any
            // other entry is sent alone in a one-item list.
            if (item instanceof CollectionObjectParser.Box) {
                data.addAll(((CollectionObjectParser.Box) item).items);
            } else {
                data.add(item);
            }
            Intent intent = new Intent(this, SafetyDepositBoxEditActivity.class);
            intent.putExtra("safe_box_edit_data", data);
            // The tapped entry's own id is sent even when its members are what go in the data
            // extra.
            intent.putExtra("safe_box_edit_id", item.getId());
            intent.putExtra("safe_box_edit_update", true);
            startActivityForResult(intent, REQUEST_EDIT);
        });
    }

    /** Keeps only safe-box items before the list is shown. */
    @Override
    void refreshList() {
        // Filtered in place, so loadedCollections holds only flagged items and a row position
        // indexes the same list the click listener reads.
        Iterator<CollectionObject> it = loadedCollections.iterator();
        while (it.hasNext()) {
            CollectionObject o = it.next();
            if (o == null || !o.isSafe_deposit_box()) {
                it.remove();
            }
        }
        // Called after filtering, so the parent only ever draws box items.
        super.refreshList();
        // Hidden again after each refresh, and posted to the UI thread so it works whatever thread
        // called refreshList.
        runOnUiThread(() -> searchButton.setVisibility(View.GONE));
    }

    private void addNewBoxButton() {
        // The button is added beside the title, so the title's parent must be a ViewGroup;
        // otherwise no button appears.
        ViewParent parent = titleView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        TextView add = new TextView(this);
        add.setText("+");
        add.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        add.setGravity(Gravity.CENTER);
        add.setTextColor(titleView.getCurrentTextColor());
        // 12 dp in pixels; at density 2.0 this gives 24 px of padding on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        add.setPadding(pad, 0, pad, 0);
        add.setContentDescription(getString(R.string.mx_safety_deposit_box_title));
        add.setOnClickListener(v -> {
            SaveMenuPopup menu = new SaveMenuPopup(this);
            // The chosen type is ignored, and every choice opens the same empty editor.
            menu.setListener(type -> openNewBox());
            menu.showAsDropDown(v);
        });
        ViewGroup bar = (ViewGroup) parent;
        // In a RelativeLayout the button sits at the right edge, centred vertically; any other
        // parent just gets it appended at wrap-content size.
        if (bar instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            bar.addView(add, lp);
        } else {
            bar.addView(add, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Every save type opens an empty editor, which has its own text/photo/video/file tools. */
    private void openNewBox() {
        startActivityForResult(new Intent(this, SafetyDepositBoxEditActivity.class), REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT) {
            if (resultCode == RESULT_OK) {
                // hasMore is reset so paging starts over rather than stopping at the old end.
                hasMore = true;
                loadFirstPage();
            }
            // Every REQUEST_EDIT result stops here, and a cancelled edit leaves the list as it
            // was.
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
