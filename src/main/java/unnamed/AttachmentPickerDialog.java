/*
 * Builds a vertical list of tappable text rows in onCreate, a photo pair and a video pair, each
 * shown only when its constructor flag is set. A tap dismisses the dialog, then calls the
 * OnActionListener method matching the row's action number. Nothing is reported if no listener was
 * set by then, and with both flags off the dialog shows no rows.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * Offers what can be attached to a circle reply: a photo from the camera or the album, and (when
 * videos are allowed) a recorded or a stored video.
 */
public class AttachmentPickerDialog extends Dialog {

    public interface OnActionListener {
        void onCamera();

        void onAlbum();

        void onVideo();

        void onVideoFile();
    }

    private final boolean allowImage;
    private final boolean allowVideo;
    private OnActionListener listener;

    public AttachmentPickerDialog(Context context, boolean allowImage, boolean allowVideo) {
        super(context);
        this.allowImage = allowImage;
        this.allowVideo = allowVideo;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (allowImage) {
            layout.addView(item(R.string.mx_dialog_option_from_camera, 0));
            layout.addView(item(R.string.mx_app_panel_item_picture, 1));
        }
        if (allowVideo) {
            layout.addView(item(R.string.mx_app_panel_item_video, 2));
            layout.addView(item(R.string.mx_chat_health_my_home_page_select_from_phone_album, 3));
        }
        setContentView(layout);
    }

    /**
     * Actions 0, 1 and 2 call onCamera, onAlbum and onVideo; every other number, here 3, calls
     * onVideoFile. The padding values are raw pixels.
     */
    private View item(int text, final int action) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(48, 36, 48, 36);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it closes whether or not anyone listens.
                dismiss();
                if (listener == null) {
                    return;
                }
                if (action == 0) {
                    listener.onCamera();
                } else if (action == 1) {
                    listener.onAlbum();
                } else if (action == 2) {
                    listener.onVideo();
                } else {
                    listener.onVideoFile();
                }
            }
        });
        return view;
    }
}
