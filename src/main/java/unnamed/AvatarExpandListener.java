/*
 * Handles taps on the receiver's avatar, name or arrow by switching the dialog's content row
 * between its original children and a four-column grid of every receiver id. Each tap empties the
 * row at once, flips the dialog's avatarsExpanded flag and starts a 200 ms, 180-degree arrow
 * rotation. The new contents are added only when that rotation ends, by AvatarCollapseListener or
 * ExpandAnimationListener. The original children are captured on the first tap and kept here for
 * every later collapse.
 */
package unnamed;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welbefen.kit.internal.common.util.KitCommonUtils;

/**
 * Toggles between the forwarded content and a grid of all receivers.
 */
class AvatarExpandListener implements View.OnClickListener {
    final MessageCombineForwardDialog dialog;
    /**
     * Cached on the first tap only; getChildAt returns null when the row has fewer children, e.g.
     * an image preview leaves one child, so secondAvatarView stays null.
     */
    View firstAvatarView;
    View secondAvatarView;

    AvatarExpandListener(MessageCombineForwardDialog messageCombineForwardDialog) {
        this.dialog = messageCombineForwardDialog;
    }

    @Override
    public void onClick(View view) {
        if (this.firstAvatarView == null) {
            this.firstAvatarView = this.dialog.binding.llForwardContent.getChildAt(0);
        }
        if (this.secondAvatarView == null) {
            this.secondAvatarView = this.dialog.binding.llForwardContent.getChildAt(1);
        }
        // Runs before either branch, so the row stays empty while the arrow rotates.
        this.dialog.binding.llForwardContent.removeAllViews();
        if (this.dialog.avatarsExpanded) {
            this.dialog.avatarsExpanded = false;
            this.dialog.binding.etMessageInput.setVisibility(View.VISIBLE);
            this.dialog.binding.avatarExpandArrow.animate().cancel();
            this.dialog.binding.avatarExpandArrow.animate()
                    .rotationBy(-180.0F)
                    .setDuration(200L)
                    .setListener(new AvatarCollapseListener(this))
                    .start();
        } else {
            this.dialog.avatarsExpanded = true;
            this.dialog.binding.etMessageInput.setVisibility(View.GONE);
            // Leaves smiley-panel mode the way the dialog's scroll-view touch handler does: hide
            // both panels if smiley mode was active, then set emojiMode back to true.
            if (!this.dialog.emojiMode) {
                this.dialog.binding.flIconContainer.setVisibility(View.GONE);
                this.dialog.binding.messageSmileyPanel.setVisibility(View.GONE);
            }
            this.dialog.emojiMode = true;
            KitCommonUtils.hideKeyboard(view.getContext(), this.dialog.binding.etMessageInput);
            GridView gridView = new GridView(this.dialog.getContext());
            gridView.setNumColumns(4);
            gridView.setAdapter(new ReceiverGridAdapter(this.dialog.getContext(), this.dialog.confirmData.userIds));
            DisplayMetrics metrics = this.dialog.getResources().getDisplayMetrics();
            // One row: 60dp avatar plus 20sp name; two rows up to 8 receivers, then a fixed 200dp.
            float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics)
                    + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics);
            // Example with 6 receivers: more than 4 but at most 8, so two rows; at density 2, 60dp
            // plus 20sp is 120 + 40 = 160px, doubled to 320px.
            if (this.dialog.confirmData.userIds.length > 4) {
                if (this.dialog.confirmData.userIds.length <= 8) {
                    height *= 2;
                } else {
                    height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);
                }
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
            this.dialog.binding.avatarExpandArrow.animate().cancel();
            this.dialog.binding.avatarExpandArrow.animate()
                    .rotationBy(180.0f)
                    .setDuration(200)
                    .setListener(new ExpandAnimationListener(this, gridView, params))
                    .start();
        }
    }
}
