/*
 * Turns a chat message passed in the intent into the one-image extras the image viewer reads, then
 * lets the viewer's own setup run. An intent that already carries an image list is left as it is.
 */
package com.welbefen.kit.ui.widget.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.PathUtils;

import java.util.ArrayList;

/**
 * The full-screen view of a chat image: the image viewer opened on the message's picture (the
 * local copy when there is one), with the message's save / forward / favourite actions.
 */
public class ConversationImageDetailActivity extends ImageDetailsActivity {
    public static final String TARGET_CONVERSATION_MESSAGE = "target_conversation_message";
    public static final String TARGET_CONVERSATION = "target_conversation";

    @Override
    protected void handleIntentData() {
        Intent intent = getIntent();
        ConversationMessage message = (ConversationMessage) intent.getSerializableExtra(TARGET_CONVERSATION_MESSAGE);
        // Runs only when the caller passed a message but no image list. The rewrite must happen
        // before super reads the intent.
        if (message != null && !intent.hasExtra("image_urls")) {
            ImageUrl image = new ImageUrl();
            image.setMessage_id(message.getMessage_id());
            image.setMxFileId(message.getFile_id());
            image.setOriginal_image(message.isOriginal_image());
            // Local files win over network addresses: a thumbnail or original still on disk is
            // used as a path, otherwise the message's remote address is resolved.
            String thumbnail = FileUtil.isFileExists(message.getLocalThumbnail()) ? message.getLocalThumbnail()
                    : PathUtils.resolveUrl(message.getThumbnail_url());
            String original = FileUtil.isFileExists(message.getLocalOriginal()) ? message.getLocalOriginal()
                    : PathUtils.resolveUrl(message.getDownload_url());
            // The normal view uses the preview address when the message has one, otherwise the
            // same source as the original.
            String preview = !TextUtils.isEmpty(message.getOpen_preview_url()) ? PathUtils.resolveUrl(message.getOpen_preview_url()) : original;
            image.setThumbnailUrl(thumbnail);
            image.setNormalUrl(preview);
            image.setOrignalUrl(original);
            ArrayList<ImageUrl> images = new ArrayList<ImageUrl>();
            images.add(image);
            intent.putExtra("image_urls", images);
            intent.putExtra("image_position", 0);
            intent.putExtra("image_file_id", message.getFile_id());
            Bundle bundle = new Bundle();
            // Sets the extra-operations flag and attaches the message for the viewer to read.
            bundle.putBoolean(BUNDLE_KEY_EXTRA_OPS, true);
            bundle.putSerializable(BUNDLE_KEY_CONVERSATION_MESSAGE, message);
            intent.putExtra("INTENT_KEY_BUNDLE", bundle);
            // Stored back so getIntent in the superclass sees the added extras.
            setIntent(intent);
        }
        super.handleIntentData();
    }
}
