/*
 * Shows a swipeable full-screen pager of the images passed in by the chooser, lets the user check
 * or uncheck each page, and sends the checked ones to XyCallActivity. onCreate reads the image
 * list, start index and adapter type from the launching intent. The images list is shared state:
 * the options item flips the checked flag of the page at currentPosition, and the share button and
 * badge both read those flags back. Taps on a photo post toggleRunnable, which shows or hides the
 * action bar and the button bar together.
 */
package com.welbefen.kit.meetkit.xylink.share.imageselector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.github.chrisbanes.photoview.OnViewTapListener;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;

import java.util.ArrayList;

public class ContentImageViewerActivity extends AppCompatActivity {

    /**
     * Extras read in onCreate: the type picks the adapter mode (TYPE_DEFAULT or TYPE_SELECTABLE),
     * the index is the first page shown, and the data is the ArrayList of ContentImageParams to
     * page through.
     */
    public static final String IMAGE_VIEWER_TYPE_EXTRA = "ImageViewerActivity.TYPE";
    public static final String IMAGE_VIEWER_INDEX_EXTRA = "ImageViewerActivity.INDEX";
    public static final String IMAGE_VIEWER_DATA_EXTRA = "ImageViewerActivity.DATA";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SELECTABLE = 1;
    /**
     * Extras put on the intent to XyCallActivity: the checked ImageParams, and the position among
     * them that matches the page being viewed.
     */
    public static final String CONTENT_SEND_INDEX_EXTRA = "ContentSendImages.INDEX";
    public static final String CONTENT_SEND_DATA_EXTRA = "ContentSendImages.DATA";

    private ViewPager pager;
    private Handler handler = new Handler();
    private ImagePagerAdapter adapter;
    /**
     * Replaced in onCreate by the list from the intent, so every method below works on the
     * caller's list and its checked flags.
     */
    private ArrayList<ContentImageParams> images = new ArrayList<>();
    private View buttonBar;
    private TextView shareButton;
    private MenuItem selectItem;
    private int currentPosition;
    private BadgeView badge;

    /**
     * Keeps its own visible flag, starting true to match the bars shown on entry, so each run
     * flips both the action bar and buttonBar to the opposite state.
     */
    private Runnable toggleRunnable = new Runnable() {
        private boolean visible = true;

        @Override
        public void run() {
            if (visible) {
                visible = false;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                buttonBar.setVisibility(View.GONE);
            } else {
                visible = true;
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                buttonBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Any tap on a photo view toggles the bars; the tap position is ignored.
     */
    OnViewTapListener tapListener = (view, x, y) -> scheduleToggle();

    private int countChecked() {
        int checked = 0;
        for (ContentImageParams image : images) {
            if (image.isChecked()) checked++;
        }
        return checked;
    }

    private void scheduleToggle() {
        // Posting to the main-thread handler runs the toggle after the current touch dispatch
        // finishes, not inside the photo view's tap callback.
        handler.post(toggleRunnable);
    }

    /**
     * Only turns the up arrow and home icon on or off; hiding the whole bar is left to
     * toggleRunnable.
     */
    protected void setActionBarVisible(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(visible);
            actionBar.setDisplayShowHomeEnabled(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_image_viewer);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.image_viewer);
        shareButton = (TextView) findViewById(R.id.share);
        // Does nothing while no image is checked; otherwise it sends just the checked images, in
        // list order, together with the request code the chooser passed through.
        shareButton.setOnClickListener(v -> {
            if (countChecked() == 0) {
                return;
            }
            ArrayList<ImageParams> imageParams = new ArrayList<>();
            for (ContentImageParams image : images) {
                if (image.isChecked()) {
                    imageParams.add(image.getImageParams());
                }
            }
            Intent intent = getIntent();
            // Falls back to the default code when the launching intent is missing or lacks the
            // extra, so XyCallActivity always receives a request code.
            int requestCode = MultipleImageChooserForShareImgActivity.DEFAULT_REQUEST_CODE;
            if (intent != null) {
                requestCode = intent.getIntExtra(MultipleImageChooserForShareImgActivity.EXTRA_REQUEST_CODE, MultipleImageChooserForShareImgActivity.DEFAULT_REQUEST_CODE);
            }
            intent = new Intent(this, XyCallActivity.class);
            intent.putParcelableArrayListExtra(ContentImageViewerActivity.CONTENT_SEND_DATA_EXTRA, imageParams);
            // currentPosition is a page index into the full images list, so it is mapped to the
            // matching (or next checked) position in the filtered imageParams list.
            int sendIndex = 0;
            // Counts checked images before the current page. With flags [T, F, T, T] and
            // currentPosition 1, one image is checked before it, so sendIndex is 1, which is
            // images[2], the next checked one.
            for (int i = 0; i < currentPosition && i < images.size(); i++) {
                if (images.get(i).isChecked()) sendIndex++;
            }
            // Keeps the index inside imageParams when no checked image follows the current page.
            // With [T, T, F, F] and currentPosition 3 the count is 2, but only 2 images are sent,
            // so it is clamped to 1, the last one.
            sendIndex = Math.min(sendIndex, imageParams.size() - 1);
            intent.putExtra(CONTENT_SEND_INDEX_EXTRA, sendIndex);
            intent.putExtra(MultipleImageChooserForShareImgActivity.EXTRA_REQUEST_CODE, requestCode);
            //删除当前Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        buttonBar = findViewById(R.id.buttonBar);

        Intent intent = getIntent();
        int type = intent.getIntExtra(IMAGE_VIEWER_TYPE_EXTRA, TYPE_DEFAULT);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // nothing to do
            }

            @Override
            public void onPageSelected(int i) {
                // Reads the new page's checked flag, defaulting to true if the index is outside
                // the list, and mirrors it in the select item's icon and checked state when that
                // item exists.
                currentPosition = i;
                boolean isChecked = true;
                for (int index = 0; index < images.size(); index++) {
                    if (currentPosition == index) {
                        isChecked = images.get(index).isChecked();
                    }
                }
                if (selectItem != null) {
                    selectItem.setIcon(isChecked ? R.drawable.icon_nemo_circle_select_mem_check
                            : R.drawable.icon_nemo_circle_select_mem_uncheck);
                    selectItem.setChecked(isChecked);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // nothing to do
            }
        });
        adapter = new ImagePagerAdapter(this, type, tapListener);
        pager.setAdapter(adapter);
        images = intent.getParcelableArrayListExtra(IMAGE_VIEWER_DATA_EXTRA);
        int index = intent.getIntExtra(IMAGE_VIEWER_INDEX_EXTRA, 0);
        adapter.setData(images);
        adapter.notifyDataSetChanged();
        // Must come after the adapter has its data, or the pager has no page at that index to move
        // to.
        pager.setCurrentItem(index);
        badge = new BadgeView(this, shareButton, true);
        badge.setBadgePosition(8);
        // Starts at the full list size, which equals the checked count when every entry arrives
        // checked, as the chooser's preview sends them; updateSelectionUi keeps it in step
        // afterwards.
        badge.setText(String.valueOf((images.size())));
        badge.show(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flips the current page's checked flag. The icon is set from the old value inverted, so
        // it shows the new state, and then the share button and badge are refreshed.
        if (item.getItemId() == R.id.action_select) {
            boolean isChecked = true;
            for (int index = 0; index < images.size(); index++) {
                if (currentPosition == index) {
                    isChecked = images.get(index).isChecked();
                }
            }
            item.setIcon(isChecked ? R.drawable.icon_nemo_circle_select_mem_uncheck
                    : R.drawable.icon_nemo_circle_select_mem_check);
            item.setChecked(!isChecked);
            images.get(currentPosition).setChecked(!isChecked);
            updateSelectionUi();
        }
        return false;
    }

    /**
     * With at least one checked image, the share button turns orange and the badge shows the
     * count; at zero it turns gray and the badge hides, matching the share click's early return.
     */
    private void updateSelectionUi() {
        int checked = countChecked();
        if (checked > 0) {
            shareButton.setTextColor(getResources().getColor(R.color.chooser_orange));
            badge.setText(String.valueOf(checked));
            badge.show(true);
        } else {
            shareButton.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
            badge.hide(true);
        }
    }
}
