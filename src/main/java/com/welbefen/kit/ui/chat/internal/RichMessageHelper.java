/*
 * Provides one process-wide helper, reached through getInstance, for rich chat messages. It builds
 * per-identity cache keys for full-edit drafts, reports whether a stored draft is empty, and
 * replays saved draft blocks into a CustomRichEditText. It also pretty-prints JSON with tab
 * indentation and computes pixel sizes for rich message bubbles and their images. The long-click
 * flag and the list of show-all message ids live on the single instance, so every caller shares
 * them.
 */
package com.welbefen.kit.ui.chat.internal;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.widget.richeditor.CustomRichEditText;
import com.welbefen.kit.ui.widget.richeditor.bean.ImageVm;
import com.welbefen.kit.ui.widget.richeditor.callback.OnImageClickListener;
import com.welbefen.kit.ui.widget.richeditor.model.BlockImageSpanVm;
import com.welbefen.kit.ui.widget.richeditor.model.DraftEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.model.RichEditorBlock;
import com.welbefen.kit.ui.widget.richeditor.span.BlockImageSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.CacheManager;

public class RichMessageHelper {

    private boolean isLongClicking = false;
    private static final String KEY_FULL_EDIT_DRAFT = "key_full_edit_draft";
    /**
     * The getter returns this same list, so callers add to and read from it directly; nothing here
     * prevents duplicate ids.
     */
    private List<Integer> isShowAllMessageId = new ArrayList<>();

    /**
     * Identity id 7 and conversation 42 give "key_full_edit_draft_7_42". With no current user or
     * identity the result is null, and isDraftEmpty counts that as an empty draft.
     */
    public String getDraftKey(int conversationId){
        UserAccount currentUser = CacheManager.getInstance().getCurrentUser();
        if (currentUser != null && currentUser.getCurrentIdentity() != null){
            return KEY_FULL_EDIT_DRAFT + "_" + currentUser.getCurrentIdentity().getId() + "_" + conversationId;
        }
        return null;
    }

    public boolean isLongClicking() {
        return isLongClicking;
    }

    public void setLongClicking(boolean longClicking) {
        isLongClicking = longClicking;
    }

    /**
     * Each character is copied one by one, with line breaks and tabs added around structural
     * characters. For example {"a":[1,2]} becomes {, newline, tab "a":[, newline, two tabs 1,,
     * newline, two tabs 2, newline, tab ], newline, }. Whitespace already in the input is kept as
     * it is.
     */
    public String getFormatJson(String json) {
        StringBuffer result = new StringBuffer();

        char current = '\0';
        int indent = 0;
        for (int i = 0; i < json.length(); i++) {
            current = json.charAt(i);
            switch (current) {
                case '{':
                    result.append(current + "\n");
                    indent++;
                    result.append(getSpaceOrTab(indent));
                    break;
                case '[':
                    indent++;
                    // This looks one character ahead, so "[]" stays on one line, and the input
                    // must not end with '['. indent is still raised here and lowered again at the
                    // matching ']'.
                    if (json.charAt(i + 1) == ']') {
                        result.append(current);
                    } else {
                        result.append(current + "\n");
                        result.append(getSpaceOrTab(indent));
                    }
                    break;
                case '}':
                    indent--;
                    result.append("\n");
                    result.append(getSpaceOrTab(indent));
                    result.append(current);
                    break;
                case ']':
                    indent--;
                    // Mirrors the '[' lookahead so an empty array is not split, and requires that
                    // ']' is never the first character.
                    if (json.charAt(i - 1) == '[') {
                        result.append(current);
                    } else {
                        result.append("\n");
                        result.append(getSpaceOrTab(indent));
                        result.append(current);
                    }
                    break;
                case ',':
                    result.append(current + "\n");
                    result.append(getSpaceOrTab(indent));
                    break;
                case ':':
                    result.append(current);
                    break;

                default:
                    result.append(current);
            }

        }
        return result.toString();
    }

    /**
     * One tab per level; a zero or negative count, as after more closers than openers, yields an
     * empty string.
     */
    private String getSpaceOrTab(int count) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++)
            result.append('\t');
        return result.toString();
    }

    public boolean isDraftEmpty(int conversationId){
        String draftKey = RichMessageHelper.getInstance().getDraftKey(conversationId);
        if (TextUtils.isEmpty(draftKey)){
            return true;
        }

        // A draft counts as present only when the cached object is a non-empty String. The cast
        // assumes the cache holds a String under this key.
        Serializable serializable = KitCommonUtils.readObjectFromCache(draftKey);
        if (serializable == null){
            return true;
        }

        if (TextUtils.isEmpty((String) serializable)){
            return true;
        }
        return false;
    }

    public void restoreDraft(List<DraftEditorBlock> blocks, CustomRichEditText mFullEdit){
        // The editor is cleared first, so a restore replaces the editor content instead of adding
        // to it. Blocks are inserted in list order, and block types other than "image" and
        // "block_normal_text" are skipped.
        mFullEdit.clearContent();
        for (DraftEditorBlock block : blocks) {
            String blockType = block.getBlockType();
            if (TextUtils.equals("image", blockType)) {
                ImageVm image = block.getImage();
                doAddBlockImageSpan(mFullEdit, image.getPath(), image, true);
            } else if (TextUtils.equals("block_normal_text", blockType)) {
                RichEditorBlock richEditorBlock = new RichEditorBlock();
                richEditorBlock.setBlockType(block.getBlockType());
                richEditorBlock.setText(block.getText());
                richEditorBlock.setInlineStyleEntityList(block.getInlineStyleEntities());
                mFullEdit.insertBlockText(richEditorBlock);
            }
        }
    }

    /**
     * Wraps the ImageVm in a span model marked with fromDraft before inserting it at filePath. The
     * click listener is empty, so tapping the inserted image does nothing.
     */
    private void doAddBlockImageSpan(CustomRichEditText mFullEdit, final String filePath, ImageVm imageVm,
                                     boolean fromDraft) {
        BlockImageSpanVm<ImageVm> blockImageSpanVm = new BlockImageSpanVm<>(imageVm);
        blockImageSpanVm.setFromDraft(fromDraft);
        mFullEdit.insertBlockImage(filePath, blockImageSpanVm, new OnImageClickListener() {
            @Override
            public void onClick(BlockImageSpan blockImageSpan) {

            }
        });
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes sure HELPER is created only once.
     */
    private static final class SingletonHolder {
        private static final RichMessageHelper HELPER = new RichMessageHelper();
    }

    public static RichMessageHelper getInstance() {
        return SingletonHolder.HELPER;
    }

    public List<Integer> getIsShowAllMessageId() {
        return isShowAllMessageId;
    }

    public void clearShowAllMessageId(){
        isShowAllMessageId.clear();
    }

    /**
     * Subtracts the status bar, 48dp and 140dp from the screen height. A 1920 px screen with a 50
     * px status bar, where the dp values convert to 96 and 280 px, gives 1494.
     */
    public int richMessageMaxHeight(Context context){
        int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(context);
        int screenHeight = WindowUtils.getScreenHeight(context);
        return screenHeight - statusBarHeight - WindowUtils.dip2px(context, 48f)- WindowUtils.dip2px(context, 140f);
    }

    /**
     * A non-positive dimension returns the input unchanged. Otherwise ratio = width / height picks
     * a bucket. For 300x600 (0.5) the width is the 110dp minimum and the height is twice that. For
     * 1200x600 (2) the width is 150dp and the height is half of it.
     */
    public int[] getRichImageWidth(Context context, int imageWidth, int imageHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new int[]{imageWidth, imageHeight};
        }

        int[] result = new int[2];
        int widthMax = WindowUtils.dip2px(context, 240);
        int width = WindowUtils.dip2px(context, 150);
        int widthMin = WindowUtils.dip2px(context, 110);
        WindowUtils.dip2px(context, 80);


        float ratio = (float) imageWidth / imageHeight;
        if (ratio < 0.3) {//高度大于宽度的3.3倍
            result[0] = widthMin;
            // In this bucket the height no longer follows the ratio: it is fixed at the 150dp
            // width divided by 0.6.
            result[1] = (int) (width / 0.6);
        } else if (ratio < 1) {//1:1 image高度比width高
            result[0] = widthMin;
            result[1] = (int) (widthMin / ratio);

        } else if (ratio <= 3) {//宽高比在1:1到3:1之间
            result[0] = width;
            result[1] = (int) (width / ratio);
        } else {//宽度大于高度的3倍
            result[0] = widthMax;
            result[1] = widthMax / 3;
        }
        return result;
    }

    /**
     * Always uses a 230dp width and scales the height to keep the aspect ratio, so 800x400 gets
     * half the width as its height. A non-positive dimension is returned unchanged.
     */
    public int[] getRichImageWidthMatch(Context context, int imageWidth, int imageHeight){
        if (imageWidth <= 0 || imageHeight <= 0) {
            return new int[]{imageWidth, imageHeight};
        }

        int[] result = new int[2];
        result[0] = WindowUtils.dip2px(context, 230);
        result[1] = (int) (result[0] / ((float) imageWidth / imageHeight));
        return result;
    }

}
