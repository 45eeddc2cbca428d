/*
 * Static helpers for showing message attachments in a grid. The list of attachments is padded with
 * placeholder entries so that rows come out in threes. "WxH" resolution strings are parsed and
 * scaled into a display size that stays inside density-scaled bounds. An image attachment can be
 * turned into an ImageUrl, and a viewer activity can be started for an image or a video. The
 * static initializer sets the size bounds once from the system display metrics, and
 * computeDisplaySize uses those bounds together with parseResolution. openAttachment builds its
 * image list through toImageUrl.
 */
package com.welbefen.kit.internal.circle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.welbefen.kit.MXConstants;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.circle.AttachmentVersionPo;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ImageLayoutUtils {

    /**
     * 163 dp in pixels, set in the static block; square images use it for both sides and portrait
     * images use it as their height.
     */
    public static final int MAX_HEIGHT;

    public static final int MIN_HEIGHT;

    public static final float DEFAULT_RATIO = 1.4907975F;

    /**
     * 243 dp in pixels; every landscape image gets exactly this width.
     */
    public static final int MAX_WIDTH;

    public static final int MIN_WIDTH;

    private ImageLayoutUtils() {
        // Throws so the class cannot be instantiated, not even through reflection.
        throw new AssertionError();
    }

    // 为图片设置补位图片
    public static void addPlaceholders(List<WBNormalMessageAttachmentPO> attachments, boolean reply) {
        // The list is changed in place, so the caller must pass a mutable list.
        if (attachments == null) {
            return;
        }

        // Four images become a 2x2 layout: inserting at index 2 and then 5 gives [a, b, P, c, d,
        // P], two rows of three with a blank third cell. The size is then 6, so the padding below
        // adds nothing.
        if (attachments.size() == 4) {
            WBNormalMessageAttachmentPO blankPlaceholder = createPlaceholder(reply);
            attachments.add(2, blankPlaceholder);
            blankPlaceholder = createPlaceholder(reply);
            attachments.add(5, blankPlaceholder);
        }
        // Pads the tail up to a multiple of three: 7 items leave remainder 1 and get two
        // placeholders (9 in all), 5 items get one (6 in all). An empty list stays empty.
        int modlus = attachments.size() % 3;
        if (modlus == 1) {
            WBNormalMessageAttachmentPO blankPlaceholder = createPlaceholder(reply);
            attachments.add(blankPlaceholder);
            blankPlaceholder = createPlaceholder(reply);
            attachments.add(blankPlaceholder);
        } else if (modlus == 2) {
            WBNormalMessageAttachmentPO blankPlaceholder = createPlaceholder(reply);
            attachments.add(blankPlaceholder);
        }
    }

    /**
     * Clamps h into [MIN_HEIGHT, MAX_HEIGHT]; with a positive density MIN is below MAX, so at most
     * one branch fires.
     */
    private static int clampHeight(int h) {
        if (h > MAX_HEIGHT) {
            h = MAX_HEIGHT;
        } else if (h < MIN_HEIGHT) {
            h = MIN_HEIGHT;
        }
        return h;
    }

    /**
     * Same clamp for widths, using [MIN_WIDTH, MAX_WIDTH].
     */
    private static int clampWidth(int w) {
        if (w > MAX_WIDTH) {
            w = MAX_WIDTH;
        } else if (w < MIN_WIDTH) {
            w = MIN_WIDTH;
        }
        return w;
    }

    /**
     * 将图片附件转为显示用的Image
     */
    static ImageUrl toImageUrl(WBNormalMessageAttachmentPO attachment) {
        // Stays null for any file type other than IMAGE, so callers get null for videos and
        // documents.
        ImageUrl imageUrl = null;
        if (attachment.getFileType() == FileType.IMAGE) {
            imageUrl = new ImageUrl();
            String openPreUrl = attachment.getOpen_preview_url();
            String thumbnailSrc = attachment.getThumbnail_url();
            String downUrl = attachment.getDownload_url();
            imageUrl.setThumbnailUrl(thumbnailSrc);
            imageUrl.setOriginal_image(attachment.isOriginal_image());
            // Without an open preview URL, the thumbnail serves as the thumbnail, normal and
            // original URL. With one, it becomes the normal URL, and the download URL, when
            // present, becomes the original.
            if (openPreUrl == null || "".equals(openPreUrl)) {
                imageUrl.setNormalUrl(thumbnailSrc);
                imageUrl.setOrignalUrl(thumbnailSrc);
            } else {
                imageUrl.setNormalUrl(openPreUrl);
                if (downUrl == null || "".equals(downUrl)) {
                    imageUrl.setOrignalUrl(openPreUrl);
                } else {
                    imageUrl.setOrignalUrl(downUrl);
                }
            }
        }
        return imageUrl;
    }

    /**
     * 获得图片原尺寸
     * 
     * @return null => 不需要显示
     */
    public static int[] parseResolution(WBNormalMessageAttachmentPO attachment) {
        // A null attachment means there is nothing to lay out.
        if (attachment == null)
            return null;

        String resolution;
        final List<AttachmentVersionPo> versions = attachment.getVersions();
        // The first version's resolution takes precedence over the attachment's own field.
        if (versions != null && versions.size() != 0) {
            resolution = versions.get(0).getResolution();
        } else {
            resolution = attachment.getResolution();
        }
        if (TextUtils.isEmpty(resolution)) {
            return null;
        }

        // Only digits around "x" pass: "1920x1080" reduces to "19201080" and is accepted, while
        // "1920*1080" returns null.
        if (!TextUtils.isDigitsOnly(resolution.replace("x", ""))) {
            return null;
        }

        // "1920x1080" gives [1920, 1080]; a string with no second part, such as "1920", gives
        // null. A digit run too long for an int makes parseInt throw NumberFormatException.
        String[] arr = resolution.split("x");
        int[] result = null;
        if (arr.length > 1) {
            result = new int[]{Integer.parseInt(arr[0]), Integer.parseInt(arr[1])};
        }
        return result;
    }

    /**
     * 按照原图尺寸和制定的最大和最小宽高，计算这个image要显示的尺寸
     * 
     * @return null => 不需要显示
     */
    public static int[] computeDisplaySize(Context context, WBNormalMessageAttachmentPO attachment) {
        int[] originSize = parseResolution(attachment);
        if (originSize == null) {
            return null;
        }

        int originalWidth = originSize[0];
        int originalHeight = originSize[1];
        // The width/height ratio only chooses the branch; the sizes themselves are derived with
        // integer arithmetic below.
        float ratio = originalWidth * 1.0f / originalHeight;

        int width;
        int height;
        // Square originals get MAX_HEIGHT on both sides.
        if (ratio == 1.0f) {
            width = height = MAX_HEIGHT;
        } else if (ratio > 1.0f) {
            // Landscape: the width is fixed and the height is proportional. The int division
            // truncates before Math.round. At density 2 (MAX_WIDTH 486, heights 160..326),
            // 1920x1080 gives 486*1080/1920 = 273, so the result is [486, 273].
            width = MAX_WIDTH;
            height = clampHeight(Math.round(width * originalHeight / originalWidth));
        } else {
            // Portrait: the height is fixed and the width is proportional. At density 2, 1080x1920
            // gives 326*1080/1920 = 183, which lies inside [108, 486].
            height = MAX_HEIGHT;
            width = clampWidth(Math.round(height * originalWidth / originalHeight));
        }

        String sizeInfo = "src size: " + Arrays.toString(originSize) + ", out size: " + width + ", " + height;

        return new int[]{width, height};
    }

    /**
     * 打开图片附件
     */
    public static void openAttachment(View view, WBNormalMessageAttachmentPO attachment) {
        // Images open the detail viewer with a one-element list at position 0. Videos open the
        // preview screen, and any other file type does nothing.
        if (attachment.getFileType() == FileType.IMAGE) {
            ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
            ImageUrl currentImageUrl = toImageUrl(attachment);
            imageUrls.add(currentImageUrl);
            Intent intent = new Intent(view.getContext(), ImageDetailsActivity.class);
            intent.putExtra("image_position", 0);
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("image_file_id", attachment.getId());
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            view.getContext().startActivity(intent);
        } else if (attachment.getFileType() == FileType.VIDEO) {
            Intent intent = new Intent(view.getContext(), ConversationMessageRecordPreviewActivity.class);
            String fileName = attachment.getName();
            int dotIndex = fileName.lastIndexOf(".");
            // Keeps the extension including the dot, so for "clip.mp4" with id 9 the file name
            // passed on is "9.mp4". With no dot the name is just the id.
            String format = dotIndex < 0 ? "" : fileName.substring(dotIndex, fileName.length());
            intent.putExtra("fileId", attachment.getId());
            intent.putExtra("fileName", attachment.getId() + format);
            intent.putExtra("is_preview", false);
            intent.putExtra("is_need_update", false);
            intent.putExtra("video_donwload_url", attachment.getDownload_url());
            // The size is sent as a double under "video_length".
            intent.putExtra("video_length", (double) attachment.getSize());
            view.getContext().startActivity(intent);
        }
    }

    static {
        // Uses system display metrics, not an activity's, and converts dp to pixels with +0.5
        // rounding. At density 3: MIN_WIDTH 162, MAX_WIDTH 729, MIN_HEIGHT 240, MAX_HEIGHT 489.
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        final int width = metrics.widthPixels;
        float mDensity = Resources.getSystem().getDisplayMetrics().density;
        MIN_WIDTH = (int) (54 * mDensity + 0.5);
        MAX_WIDTH = (int) (243 * mDensity + 0.5);
        MIN_HEIGHT = (int) (80 * mDensity + 0.5);
        MAX_HEIGHT = (int) (163 * mDensity + 0.5);

        String initInfo = "static init width: " + width + ", density: " + mDensity + ", minW: " + MIN_WIDTH
                + ", maxW: " + MAX_WIDTH + ", minH: " + MIN_HEIGHT + ", maxH: " + MAX_HEIGHT;
    }

    private static WBNormalMessageAttachmentPO createPlaceholder(boolean reply) {
        // Placeholders are plain attachment objects marked only by the "placeholder" catalog, and
        // they carry the reply flag of the list they pad.
        WBNormalMessageAttachmentPO placeHolder = new WBNormalMessageAttachmentPO();
        placeHolder.setCatalog("placeholder");
        placeHolder.setReply(reply);
        return placeHolder;
    }

}
