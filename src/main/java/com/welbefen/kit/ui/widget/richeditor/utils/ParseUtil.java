/*
 * Converts rich-editor blocks into draft blocks, rebuilds draft blocks from stored JSON, and
 * renders them as JSON or HTML. Draft lists from convertEditorContent or parseJsonContent feed the
 * two getContentHtml overloads, which switch on blockType and hand text blocks to appendText
 * (escaped text with bold ranges wrapped in b tags) and image blocks to an appendImage. For every
 * image block with a path, parseJsonContent appends an AttachmentItem to the caller's list and
 * starts an asynchronous Glide load that sets the resolution later. The attachment-aware
 * getContentHtml matches each image path against those items' local files and writes the server
 * thumbnail URL instead of the local path.
 */
package com.welbefen.kit.ui.widget.richeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;
import com.welbefen.kit.ui.widget.richeditor.model.DraftEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AttachmentItem;

/**
 * Holds no fields; every member is static, so calls share no state.
 */
public class ParseUtil {

    /**
     * Returns null, not an empty list, for null or empty input. Each block's type, text and inline
     * styles are copied, and only "image" blocks also get their image. blockType must be non-null,
     * because a switch on a null String throws NullPointerException.
     */
    public static List<DraftEditorBlock> convertEditorContent(List<RichEditorBlock> richEditorBlockList) {
        if (null == richEditorBlockList || richEditorBlockList.isEmpty()) {
            return null;
        }
        List<DraftEditorBlock> draftEditorBlockList = new ArrayList<>();
        DraftEditorBlock draftEditorBlock;
        for (RichEditorBlock richEditorBlock : richEditorBlockList) {
            draftEditorBlock = new DraftEditorBlock();
            draftEditorBlock.setBlockType(richEditorBlock.getBlockType());
            draftEditorBlock.setText(richEditorBlock.getText());
            draftEditorBlock.setInlineStyleEntities(richEditorBlock.getInlineStyleEntityList());
            switch (richEditorBlock.getBlockType()) {
                case "image":
                    // The span object of an image block must be an ImageVm, or the cast throws
                    // ClassCastException.
                    ImageVm vm = (ImageVm) richEditorBlock.getBlockImageSpanObtainObject();
                    draftEditorBlock.setImage(vm);
                    break;
            }
            draftEditorBlockList.add(draftEditorBlock);

        }
        return draftEditorBlockList;
    }

    /**
     * Writes "<br>" before every block, including the first, so the output starts with a break.
     * Blocks of other types add only that break. For example, a text block "a" followed by an
     * image gives "<br>a<br><img ...>". Null or empty input gives "".
     */
    public static String getContentHtml(List<DraftEditorBlock> contentList) {
        StringBuffer bufferList = new StringBuffer();
        if (null != contentList && !contentList.isEmpty()) {
            for (DraftEditorBlock draftEditorBlock : contentList) {
                bufferList.append("<br>");
                switch (draftEditorBlock.getBlockType()) {
                    case "block_normal_text":
                        appendText(bufferList, draftEditorBlock);
                        break;
                    case "image":
                        appendImage(bufferList, draftEditorBlock);
                        break;
                }

            }
            return bufferList.toString();
        } else {
            return bufferList.toString();
        }
    }


    /**
     * Appends an img tag that points at the block's local image path.
     */
    private static void appendImage(StringBuffer bufferList, DraftEditorBlock vm) {
        // Writes nothing when there is no image or its path is empty, so the block leaves only the
        // break written before it.
        ImageVm image = vm.getImage();
        if (null != image && !TextUtils.isEmpty(image.getPath())) {
            bufferList.append("<img");
            bufferList.append(" ");
            bufferList.append("src" + "=\"");
            bufferList.append(TextUtils.htmlEncode(image.getPath()));
            bufferList.append("\"");
            bufferList.append(" ");
            bufferList.append("width=\"100%\" height=\"auto\"");
            bufferList.append(">");
        }
    }


    /**
     * Without entities, the whole text is escaped with htmlEncode. With entities, ranges are
     * walked by offset: the unstyled gap from pos is written, then the bold slice, and pos moves
     * to the slice end. Overlaps are clamped so no character is written twice. For "hello world"
     * with bold (0,5) and (3,4), the first range gives "<b>hello</b>" and pos 5. The second gets
     * start max(3,5)=5 and end max(7,5)=7, giving "<b> w</b>", and the tail gives "orld".
     * offset+length must stay within the text, or substring throws.
     */
    private static void appendText(StringBuffer bufferList, DraftEditorBlock draftEditorBlock) {

        if (null != draftEditorBlock && !TextUtils.isEmpty(draftEditorBlock.getText())) {
            String text = draftEditorBlock.getText();
            if (null == draftEditorBlock.getInlineStyleEntities() || draftEditorBlock.getInlineStyleEntities().isEmpty()) {
                bufferList.append(TextUtils.htmlEncode(text));
            } else {
                // Ranges are taken in text order; the editor lists them in the order they were set.
                List<RichEditorBlock.InlineStyleEntity> entities = new ArrayList<>(draftEditorBlock.getInlineStyleEntities());
                // Sorting a copy leaves the block's own entity list in its stored order.
                Collections.sort(entities, (a, b) -> a.getOffset() - b.getOffset());
                int pos = 0;
                for (int i = 0; i < entities.size(); i++) {
                    RichEditorBlock.InlineStyleEntity property = entities.get(i);
                    String type = property.getInlineType();
                    // Entities of any other type are skipped without moving pos, so their
                    // characters come out unstyled in a later gap or the tail.
                    switch (type) {
                        case "bold":
                            int start = Math.max(property.getOffset(), pos);
                            int length = property.getLength();
                            bufferList.append(TextUtils.htmlEncode(text.substring(pos, start)));
                            bufferList.append("<b>");
                            int def = Math.max(property.getOffset() + length, start);
                            bufferList.append(TextUtils.htmlEncode(text.substring(start, def)));
                            bufferList.append("</b>");
                            pos = def;
                            break;
                    }
                }
                // Writes the rest after the last bold range, or the whole text when no bold entity
                // matched.
                bufferList.append(TextUtils.htmlEncode(text.substring(pos)));
            }
        }
    }

    /**
     * Returns before the bitmap loads. On success, the callback later sets the resolution on
     * uploadFile. On failure it only logs, and the resolution stays unset.
     */
    public static void getImageSize(Context context, String url, UploadFile uploadFile) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(new LoggerRequestListener<>("IMImage"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        // The long side is scaled to this dimension resource before the 220dp
                        // width cap is applied.
                        int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.mx_conversation_message_pic_size2);
                        int[] size = getImageSizeByDefault(context, bitmap, defaultSize);
                        uploadFile.setResolution(size);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        MXLog.log("glide", "ConversationUI#showChatImage() error");
                    }
                });
    }

    /**
     * Scales the longer side to defaultSize, then caps the width at 220dp while keeping the aspect
     * ratio. For example, a 400x200 bitmap with defaultSize 300 gets scale 0.75 and becomes
     * 300x150. If the cap comes to 220 px, height becomes 220*150/300=110, giving 220x110. A null
     * bitmap gives 0/0 sizes, an infinite scale and NaN products, which cast to {0, 0}.
     */
    public static int[] getImageSizeByDefault(Context context, Bitmap bitmap, int defaultSize) {
        int width = 0, height = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        float scale = 0;
        // A square image takes this branch, so a tie is scaled by its width.
        if (width >= height)
            scale = (float) defaultSize / width;
        else
            scale = (float) defaultSize / height;
        int displayWidth = (int) (width * scale);
        int displayHeight = (int) (scale * height);
        int maxWidth = WindowUtils.dip2px(context, 220);
        if (displayWidth > maxWidth) {
            // The height is computed from the old displayWidth before that width is replaced by
            // the cap.
            displayHeight = (int) ((float) maxWidth * displayHeight / displayWidth);
            displayWidth = maxWidth;
        }
        return new int[]{displayWidth, displayHeight};
    }


    /**
     * @param jsonArray json字符串-json数组格式
     */

    public static List<DraftEditorBlock> parseJsonContent(Context context, String jsonArray, List<AttachmentItem> fileList, long attachId) {
        // Each element of the parsed array becomes one block. Text is copied only when the "text"
        // key exists. Text blocks always get an entity list, which is empty when
        // "inlineStyleEntities" is missing. Image blocks get their ImageVm, and an attachment is
        // queued into fileList, so fileList must be non-null when such a block has a path. Each
        // element needs a non-null "blockType" for the switch.
        List<DraftEditorBlock> dataList = new ArrayList<>();
        List<RichEditorBlock.InlineStyleEntity> inlineList;
        //使用fastjson
        JSONArray blockArray = com.alibaba.fastjson.JSON.parseArray(jsonArray);
        DraftEditorBlock draftEditorBlock;
        for (int i = 0; i < blockArray.size(); i++) {
            JSONObject jsonObject = blockArray.getJSONObject(i);
            draftEditorBlock = new DraftEditorBlock();
            String type = jsonObject.getString("blockType");
            draftEditorBlock.setBlockType(type);
            if (jsonObject.containsKey("text")) {
                draftEditorBlock.setText(jsonObject.getString("text"));
            }

            switch (type) {
                case "block_normal_text":
                    // A fresh list per text block keeps blocks from sharing one entity list.
                    inlineList = new ArrayList<>();
                    JSONArray jsonInlineArrays = jsonObject.getJSONArray("inlineStyleEntities");
                    if (null != jsonInlineArrays && !jsonInlineArrays.isEmpty()) {
                        for (int j = 0; j < jsonInlineArrays.size(); j++) {
                            RichEditorBlock.InlineStyleEntity inlineStyleEntity = jsonInlineArrays.getObject(j, RichEditorBlock.InlineStyleEntity.class);
                            inlineList.add(inlineStyleEntity);
                        }
                    }
                    draftEditorBlock.setInlineStyleEntities(inlineList);
                    break;
                case "image":
                    ImageVm imageVm = jsonObject.getObject("image", ImageVm.class);
                    draftEditorBlock.setImage(imageVm);
                    addDraftAttach(context, imageVm, fileList, attachId);
                    break;
            }
            dataList.add(draftEditorBlock);
        }
        return dataList;
    }


    private static void addDraftAttach(Context context, ImageVm imageVm, List<AttachmentItem> fileList, long attachId) {
        String path = imageVm.getPath();
        if (TextUtils.isEmpty(imageVm.getPath())) {
            return;
        }
        File file = new File(path);
        UploadFile uploadFile = new UploadFile(file);
        uploadFile.setOriginal_image(false);
        int index = path.lastIndexOf(".");
        if (index == -1) {
            uploadFile.setFileName(String.valueOf(System.currentTimeMillis()));
        } else {
            uploadFile.setFileName(System.currentTimeMillis() + path.substring(index));
        }
        uploadFile.setFileType(FileType.IMAGE);
        uploadFile.setImageUris("file://" + path);
        uploadFile.setImageThumbnailUris("file://" + path);
        // Its resolution is filled asynchronously, so the item is added to fileList before its
        // size is known.
        getImageSize(context, "file://" + path, uploadFile);
        AttachmentItem tmp = new AttachmentItem(uploadFile);
        tmp.init();
        fileList.add(tmp);
    }


    /**
     * Returns null for null or empty input; otherwise it returns Gson's JSON for the whole list.
     */
    public static String showJson(List<DraftEditorBlock> contentList) {
        if (contentList == null || contentList.isEmpty()) {
            return null;
        }
        Gson gson = new Gson();
        return gson.toJson(contentList);
    }


    /**
     * True only when the block's image path equals the absolute path of the attachment's local
     * file. Both paths must be non-empty, and the attachment must hold an UploadFile with a file.
     */
    private static boolean isImageExist(DraftEditorBlock draftEditorBlock, AttachmentItem uploadFile) {
        ImageVm image = draftEditorBlock.getImage();
        if (null == image || TextUtils.isEmpty(image.getPath())) {
            return false;
        } else {
            UploadFile file = uploadFile.getUploadFile();
            if (null != file) {
                File localFile = file.getFile();
                if (null != localFile && !TextUtils.isEmpty(localFile.getAbsolutePath())) {
                    return TextUtils.equals(image.getPath(), localFile.getAbsolutePath());
                }
            }
        }
        return false;
    }

    /**
     * Only "image" blocks are checked, and the first match returns true. Null or empty input gives
     * false.
     */
    public static boolean isImageExist(List<DraftEditorBlock> contentList, AttachmentItem uploadFile) {
        if (null == contentList || contentList.isEmpty()) {
            return false;
        }
        for (DraftEditorBlock draftEditorBlock : contentList) {
            switch (draftEditorBlock.getBlockType()) {
                case "image":
                    if (isImageExist(draftEditorBlock, uploadFile)) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * A null or empty fileList falls back to the local-path img tag. Otherwise, items without a
     * FilePO or without a local file are skipped. The first item whose absolute path equals the
     * image path decides the output. Its thumbnail URL is appended to the server host with no
     * separator added. When no item matches, nothing is written.
     */
    private static void appendImage(StringBuffer bufferList, DraftEditorBlock vm, List<AttachmentItem> fileList, int isFalseJson) {
        ImageVm image = vm.getImage();
        if (null != image && !TextUtils.isEmpty(image.getPath())) {
            if (null != fileList && !fileList.isEmpty()) {
                for (AttachmentItem fileItem : fileList) {
                    FilePO filePO = fileItem.getFilePO();
                    UploadFile uploadFile = fileItem.getUploadFile();
                    if (null == filePO) {
                        continue;
                    }
                    if (null != uploadFile) {
                        File file = uploadFile.getFile();
                        if (null != file) {
                            if (TextUtils.isEmpty(file.getAbsolutePath())) {
                                continue;
                            } else {
                                if (TextUtils.equals(image.getPath(), file.getAbsolutePath())) {
                                    String path = filePO.getThumbnail_url();
                                    if (!TextUtils.isEmpty(path)) {
                                        bufferList.append("<img");
                                        bufferList.append(" ");
                                        bufferList.append("src" + "=\"");
                                        bufferList.append(TextUtils.htmlEncode(MXKit.getInstance().getKitConfiguration().getServerHost() + path));
                                        bufferList.append("\"");
                                        bufferList.append(" ");
                                        bufferList.append("width=\"100%\" height=\"auto\"");
                                        bufferList.append(">");
                                    }
                                    // The search ends at the first path match, even when its
                                    // thumbnail URL was empty and no tag was written.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                appendImage(bufferList, vm);
            }
        }
    }

    /**
     * @param contentList-数据源
     * @param fileList-文件上传列表
     */
    public static String getContentHtml(List<DraftEditorBlock> contentList, List<AttachmentItem> fileList, int isFalseJson) {
        // Unlike the other overload, "<br>" goes only between blocks, not before the first. For
        // example, a text block "hi" followed by a matched image gives "hi<br><img src=\"...\"
        // width=\"100%\" height=\"auto\">".
        StringBuffer bufferList = new StringBuffer();
        if (null != contentList && !contentList.isEmpty()) {
            for (int i = 0; i < contentList.size(); i++) {
                if (i != 0) {
                    bufferList.append("<br>");
                }
                DraftEditorBlock vm = contentList.get(i);
                switch (vm.getBlockType()) {
                    case "block_normal_text":
                        appendText(bufferList, vm);
                        break;
                    case "image":
                        appendImage(bufferList, vm, fileList, isFalseJson);
                        break;
                }

            }
            return bufferList.toString();
        } else {
            return bufferList.toString();
        }
    }

}
