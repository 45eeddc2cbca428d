/*
 * Renders a card message body in one of three layouts chosen by its content type: plain text,
 * Markdown rich text, or a list of title and value rows. setRichText stores the body and
 * dispatches through initBody. The click listener set up in init reads that stored body when the
 * body text is tapped, so a body must be set before any tap. Rich content is rendered with
 * Markwon, whose image loader resolves relative paths against the server host, loads them through
 * ImageLoader with shared caching options, and records each image's size in MessageCache. Each of
 * the three layouts hides the card image view.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import java.util.List;

import io.noties.markwon.image.DrawableUtils;
import unnamed.MarkdownRenderer;
import io.noties.markwon.Markwon;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableLoader;
import unnamed.MessageCache;
import io.reactivex.functions.Consumer;

public class MXCardBodyView extends FrameLayout {

    private ImageView mImgCard;
    private TextView  mTvTitle;
    private TextView  mTvBody;

    private LinearLayout mLlItemList;

    private CardMessageBody mBody;

    private int mMessageId;
    
    /**
     * Keeps the memory cache on and caches every kind of disk data; one instance is shared by
     * every Markdown image load from this view.
     */
    final RequestOptions requestOptions = new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL);

    public MXCardBodyView(@NonNull Context context){
        super(context);
        init();
    }

    public MXCardBodyView(@NonNull Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public MXCardBodyView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The listener is attached once here but reads mBody at tap time, so it always follows the
     * latest body passed to setRichText.
     */
    private void init(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.mx_chat_message_card_body_layout, null);
        mImgCard = (ImageView)view.findViewById(R.id.imgCard);
        mTvTitle = (TextView)view.findViewById(R.id.tvCardTitle);
        mTvBody = (TextView)view.findViewById(R.id.tvCardBody);
        mLlItemList = (LinearLayout)view.findViewById(R.id.llItemList);
        mTvBody.setOnClickListener(v -> {
            // A tap does nothing when both the app URL and the plain URL are empty; otherwise both
            // URLs go to the launch helper, along with an operation built from the app URL.
            if(TextUtils.isEmpty(mBody.getAppUrl()) && TextUtils.isEmpty(mBody.getUrl())){
                return;
            }
            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(mBody.getAppUrl());
            UrlAppLaunchHelper.getInstance().launchAnyUrl(getContext(), nativeOperation,
                    mBody.getAppUrl(), mBody.getUrl(), false);
        });
        addView(view);
    }

    private void initBody(){
        // Only the exact strings "plain" and "rich" pick their layouts; any other type, including
        // null, falls through to the list layout.
        String type = mBody.getContent().getType();
        if(TextUtils.equals("plain", type)){
            initSingleContent();
        }else if(TextUtils.equals("rich", type)){
            initRichContent();
        }else{
            initListContent();
        }
    }

    private void initListContent(){
        // The title is hidden when empty. The row container is cleared before rows are added, so
        // calling this again on a reused view does not pile up old rows.
        mTvTitle.setVisibility(View.VISIBLE);
        mLlItemList.setVisibility(View.VISIBLE);
        mImgCard.setVisibility(View.GONE);
        mTvBody.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(mBody.getTitle())){
            mTvTitle.setText(mBody.getTitle());
        }else{
            mTvTitle.setText("");
            mTvTitle.setVisibility(View.GONE);
        }
        List<CardMessageBody.ContentBean.ListBodyBean> models = mBody.getContent().getListBodys();
        if(mLlItemList != null){
            mLlItemList.removeAllViews();
        }
        // An empty list leaves the row container visible but with no children.
        if(models.isEmpty()){
            return;
        }
        // Five dp converted to pixels; the same value serves as extra line spacing inside a row
        // and as the gap below each row but the last.
        int padding = WindowUtils.dip2px(getContext(), 5);
        for(int i = 0; i < models.size(); i++){
            CardMessageBody.ContentBean.ListBodyBean model = models.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.layout_card_content_item, null);
            MXLastLineNoSpaceTextView content = (MXLastLineNoSpaceTextView)view
                    .findViewById(R.id.tvContent);
            content.setLineSpacing(padding, 1);
            content.setTextColor(getContext().getResources().getColor(
                    R.color.mx_card_body_text_color));
            // The title gets a full-width colon. For title "Status" and value "<b>Open</b>" the
            // row reads "Status：Open", and the first seven characters take the little-title
            // colour.
            String titleStr = model.getTitle() + "：";
            String secondStr = model.getValue();
            if(!TextUtils.isEmpty(secondStr)){
            	// The value is converted from HTML and then to a plain String, so tags are removed
            	// and their styling is dropped; only the text is kept.
            	secondStr = String.valueOf(Html.fromHtml(secondStr));
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(titleStr
                    + secondStr);
            // This span covers only the title and its colon; the value keeps the body text colour
            // set above.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources()
                    .getColor(R.color.mx_card_little_title_color)), 0, titleStr.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setText(spannableStringBuilder);
            // The last row gets no bottom padding, so the list ends without a trailing gap.
            if(i != models.size() - 1){
                content.setPadding(0, 0, 0, padding);
            }
            mLlItemList.addView(view);
        }
    }

    private void initRichContent(){
        mImgCard.setVisibility(View.GONE);
        mLlItemList.setVisibility(View.GONE);
        
        // A new Markwon instance, with its own image loader, is built on every rich render.
        Markwon markdown = Markwon.builder(getContext()).usePlugin(MarkdownRenderer.createWith(new AsyncDrawableLoader() {
        	
			@Override
			public void load(@NonNull final AsyncDrawable holder) {
				
				String path = holder.getDestination();
				// Relative image paths are resolved against the server host
				if(!TextUtils.isEmpty(path) && !path.startsWith("http") && !path.startsWith("android.resource")){
					// The path is appended to the host with no separator added, so its own leading
					// slash determines how the two join.
					path = MXKit.getInstance().getKitConfiguration().getServerHost().concat(path);
				}
				// A final copy of the resolved path so the inner callback can use it as the size
				// cache key.
				final String url = path;
				ImageLoader.getInstance().loadImageAsync(getContext(), path, requestOptions, Drawable.class).subscribe(new Consumer<Drawable>() {
					
					@Override
					public void accept(Drawable t) throws Exception {
						// The bounds are set to the drawable's intrinsic size before it is handed
						// to the holder; those bounds are the width and height recorded below.
						DrawableUtils.applyIntrinsicBounds(t);
						holder.setResult(t);
						Rect rect = t.getBounds();
						int width = rect.width();
						int height = rect.height();
						MessageCache.getInstance().putHtmlImageSize(url, width, height);
					}
				}, new Consumer<Throwable>() {

					// Load errors are ignored, so the placeholder stays in place.
					@Override
					public void accept(Throwable t) throws Exception {
						
					}
				});
			}

			@Override
			@Nullable
			public Drawable placeholder(@NonNull AsyncDrawable holder) {
				// Mutated so that changes to this placeholder's state do not reach other drawables
				// created from the same resource.
				return ContextProvider.getContext().getResources().getDrawable(R.drawable.mx_conversation_image_msg_place).mutate();
			}

			// Nothing is cancelled, so a load that is already running still delivers its result to
			// the holder.
			@Override
			public void cancel(@NonNull AsyncDrawable holder) {
			}
        })).build();

        String title = mBody.getTitle();
        if(title != null){
        	// "&nbsp;" entities become plain spaces before Markdown rendering; a null title is
        	// left as is.
        	title = title.replace("&nbsp;", " ");
        }
        if(!TextUtils.isEmpty(title)){
            markdown.setMarkdown(mTvTitle, title);
            mTvTitle.setVisibility(View.VISIBLE);
        }else{
            mTvTitle.setText("");
            mTvTitle.setVisibility(View.GONE);
        }

        // The body gets the same "&nbsp;" replacement as the title; a body that is empty
        // afterwards is hidden.
        String bodyRich = mBody.getContent().getRichBody();
        if(bodyRich != null){
            bodyRich = bodyRich.replace("&nbsp;", " ");
        }
        if(!TextUtils.isEmpty(bodyRich)){
            markdown.setMarkdown(mTvBody, bodyRich);
            mTvBody.setVisibility(View.VISIBLE);
        }else{
            mTvBody.setText("");
            mTvBody.setVisibility(View.GONE);
        }
    }

    /**
     * The title and plain body are set as raw text, with no Markdown or HTML conversion.
     */
    private void initSingleContent(){
        mImgCard.setVisibility(View.GONE);
        mLlItemList.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(mBody.getTitle())){
            mTvTitle.setText(mBody.getTitle());
            mTvTitle.setVisibility(View.VISIBLE);
        }else{
            mTvTitle.setText("");
            mTvTitle.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mBody.getContent().getPlainBody())){
            mTvBody.setText(mBody.getContent().getPlainBody());
            mTvBody.setVisibility(View.VISIBLE);
        }else{
            mTvBody.setText("");
            mTvBody.setVisibility(View.GONE);
        }
    }

    /**
     * The only entry point that sets mBody; the layout is rebuilt on every call.
     */
    public void setRichText(CardMessageBody body, int messageId){
        mMessageId = messageId;
        mBody = body;
        initBody();
    }
}
