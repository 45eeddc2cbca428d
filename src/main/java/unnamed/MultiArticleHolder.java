/*
 * Renders one conversation message that carries several articles as a single list item. The first
 * article becomes a large header, any articles between the first and the last become inflated
 * middle rows, and the last becomes a bottom row. createCurrentView must run first, since it
 * inflates the layout and caches the views that init fills. init drops filtered articles, shows an
 * unsupported notice if none remain, and otherwise binds titles, covers, secret masks and read
 * colors. A click marks the article as read through openArticle and then calls handleDetailEvent,
 * and a long click goes to handleLongClickEvent with the list position.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public final class MultiArticleHolder extends ArticleMultiViewHolder {

	/**
	 * Sets "readed" to true on the entry at articleIndex in the message's articles JSON, stores
	 * the new JSON on the message and passes it as a one-item list to MessageCache for its
	 * conversation. Any exception, such as malformed JSON or an index outside the array, is logged
	 * and swallowed, and the calling click handler still goes on to handleDetailEvent.
	 */
	private void openArticle(Context context, ConversationMessage conversationMessage, int articleIndex) {
		try {
			JSONArray articles = JSON.parseArray(conversationMessage.getArticles_json());
			articles.getJSONObject(articleIndex).put("readed", Boolean.valueOf(true));
			conversationMessage.setArticles_json(articles.toJSONString());
			List<ConversationMessage> convList = new ArrayList<ConversationMessage>();
			convList.add(conversationMessage);
			MessageCache.getInstance().updateArticles(context, conversationMessage.getConversation_id(), convList);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	/**
	 * All view fields stay null until createCurrentView runs, and init dereferences them without
	 * checks.
	 */
	private View rootView = null;

	private LinearLayout descriptHeader = null;

	private LinearLayout header = null;
	private RelativeLayout headerCoverContainer = null;
	private ImageView headerCover = null;
	private ImageView headerMask = null;
	private TextView headerTitleInImage = null;
	private RelativeLayout headerNoCoverContainer = null;
	private TextView headerTitleWithoutCover = null;

	private LinearLayout middleContainer = null;

	private LinearLayout bottomContainer = null;
	private TextView bottomTitle = null;
	private ImageView bottomCover = null;
	private ImageView bottomMask = null;
	private RelativeLayout bottomCoverArea;

	private LinearLayout multiArticleLayout;
	private FrameLayout multiArticleUnsupportLayout;
	private TextView multiArticleUnsupportText;

	public View createCurrentView(final Context context) {
		// Inflating with a null parent means the root element's layout attributes have no parent
		// to apply to.
		rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_multi, null);
		descriptHeader = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
		header = (LinearLayout) rootView.findViewById(R.id.header);
		headerCoverContainer = (RelativeLayout) rootView.findViewById(R.id.header_cover_container);
		headerCover = (ImageView) rootView.findViewById(R.id.header_cover);
		headerMask = (ImageView) rootView.findViewById(R.id.header_mask);
		headerTitleInImage = (TextView) rootView.findViewById(R.id.header_title_textview_in_image);
		headerNoCoverContainer = (RelativeLayout) rootView.findViewById(R.id.header_nocover_container);
		headerTitleWithoutCover = (TextView) rootView.findViewById(R.id.header_title_without_conver);
		middleContainer = (LinearLayout) rootView.findViewById(R.id.middle_container);
		bottomContainer = (LinearLayout) rootView.findViewById(R.id.bottom);
		bottomTitle = (TextView) rootView.findViewById(R.id.bottom_title);
		bottomCover = (ImageView) rootView.findViewById(R.id.bottom_cover);
		bottomMask = (ImageView) rootView.findViewById(R.id.bottom_mask);
		bottomCoverArea = (RelativeLayout) rootView.findViewById(R.id.bottom_cover_area);

		multiArticleLayout = (LinearLayout) rootView.findViewById(R.id.multi_article_layout);
		multiArticleUnsupportLayout = (FrameLayout) rootView.findViewById(R.id.multi_article_unsupport_layout);
		multiArticleUnsupportText = (TextView) rootView.findViewById(R.id.multi_article_unsupport_text_view);

		return rootView;
	}

	/**
	 * Binds the list's message at position, which is also passed on to long-click handling and to
	 * the description header.
	 */
	public void init(final Context context, final int position, List<ConversationMessage> list) {
		final ImageLoader imageLoader = ImageLoader.getInstance();
		final ConversationMessage conversationMessage = list.get(position);
		final List<ConversationMessageArticle> conversationMessageArticles = conversationMessage.getArticleList();

		// Matches are collected and then removed with removeAll, so the list is not shortened
		// while it is walked by index. An article is dropped only when it is non-null and has
		// open-device params whose getMobile() is null; null entries stay in the list.
		List<ConversationMessageArticle> remove = new ArrayList<ConversationMessageArticle>();
		for (int j = 0; j < conversationMessageArticles.size(); j++) {
			ConversationMessageArticle conversationMessageArticle = conversationMessageArticles.get(j);
			// 过滤掉无效的内容
			if (conversationMessageArticle != null && conversationMessageArticle.getOpenDevicesParams() != null && conversationMessageArticle.getOpenDevicesParams().getMobile() == null) {
				remove.add(conversationMessageArticle);
			}
		}
		conversationMessageArticles.removeAll(remove);

		// When every article was filtered out, only the unsupported notice is shown. The method
		// returns before any header, row, listener or description header is bound.
		if (conversationMessageArticles.isEmpty()) {
			multiArticleLayout.setVisibility(View.GONE);
			multiArticleUnsupportLayout.setVisibility(View.VISIBLE);
			multiArticleUnsupportText.setText(R.string.mx_link_open_devices_unspupport);
			return;
		} else {
			multiArticleLayout.setVisibility(View.VISIBLE);
			multiArticleUnsupportLayout.setVisibility(View.GONE);
		}

		final ConversationMessageArticle conversationMessageArticle = conversationMessageArticles.get(0);
		if (conversationMessageArticle.getPic_url() == null || "".equals(conversationMessageArticle.getPic_url()) || !(conversationMessageArticle.getPic_url().startsWith("http") || conversationMessageArticle.getPic_url().startsWith("/"))) {
			headerCoverContainer.setVisibility(View.GONE);
			headerNoCoverContainer.setVisibility(View.VISIBLE);

			headerTitleWithoutCover.setText(conversationMessageArticle.getTitle());
		} else {
			headerCoverContainer.setVisibility(View.VISIBLE);
			headerNoCoverContainer.setVisibility(View.GONE);

			String url = null;
			if (conversationMessageArticle.getPic_url().startsWith("/")) {
				url = MXKit.getInstance().getKitConfiguration().getServerHost() + conversationMessageArticle.getPic_url();
			} else {
				url = conversationMessageArticle.getPic_url();
			}
			final String coverUrl = url;

			Glide.with(context)
					.asDrawable()
					.apply(Constant.noMemoryCacheOptions)
					.load(url)
					.skipMemoryCache(false)
					.dontAnimate()
					.listener(new LoggerRequestListener<Drawable>("ArticleMultiCover") {
						// The cover and its container are sized to the image's intrinsic width,
						// with a height of width times 350 divided by 750 using integer division.
						// For example, width 750 gives 350 and width 300 gives 140.
						@Override
						public boolean onResourceReady(Drawable resource,
													   Object model,
													   Target<Drawable> target,
													   DataSource dataSource,
													   boolean isFirstResource) {
							int width = resource.getIntrinsicWidth();
							int height = width * 350 / 750;
							ViewGroup.LayoutParams layoutParams = headerCover.getLayoutParams();
							layoutParams.width = width;
							layoutParams.height = height;
							headerCover.setLayoutParams(layoutParams);
							headerCover.setImageDrawable(resource);

							layoutParams = headerCoverContainer.getLayoutParams();
							layoutParams.width = width;
							layoutParams.height = height;
							headerCoverContainer.setLayoutParams(layoutParams);

							// A Handler on the current thread's looper queues a second Glide load
							// of the same URL into headerCover, which runs after this callback
							// returns.
							Handler handler = new Handler();
							handler.post(() -> Glide.with(context)
									.load(coverUrl)
									.skipMemoryCache(false)
									.into(headerCover));
							return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
						}
					})
					.into(headerCover);

			// The secret mask is updated only when a cover is shown, and stays as it was when the
			// header has no cover.
			if (conversationMessageArticle.isSecret()) {
				headerMask.setVisibility(View.VISIBLE);
			} else {
				headerMask.setVisibility(View.GONE);
			}
			headerTitleInImage.setText(conversationMessageArticle.getTitle());
		}

		// Both header title views are recolored whichever one is visible, and a title counts as
		// read only when read status is enabled and the article is marked read. Unread titles are
		// black without a cover and white over the image.
		if (conversationMessageArticle.isEnable_readed_status() && conversationMessageArticle.isReaded()) {
			headerTitleWithoutCover.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
			headerTitleInImage.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
		} else {
			headerTitleWithoutCover.setTextColor(context.getResources().getColor(R.color.mx_black));
			headerTitleInImage.setTextColor(context.getResources().getColor(R.color.mx_white));
		}

		// The header always opens article index 0 in the filtered list.
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openArticle(context, conversationMessage, 0);
				handleDetailEvent(conversationMessageArticle);
			}
		});

		header.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v.getContext(), position, conversationMessage);
			}
		});

		// Clearing first keeps rows added by an earlier init call on these views from piling up.
		middleContainer.removeAllViews();
		// Rows cover indices 1 to size minus 2, so four articles give rows for 1 and 2, while one
		// or two articles give none. With a single article, the bottom row repeats article 0.
		for (int k = 1; k < conversationMessageArticles.size() - 1; k = k + 1) {

			final ConversationMessageArticle middleArticle = conversationMessageArticles.get(k);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_slot_middle, null);
			// The click handler reads this tag back as the article index passed to openArticle.
			layout.setTag(k);

			RelativeLayout coverDiv = (RelativeLayout) layout.findViewById(R.id.middle_cover_area);
			TextView title = (TextView) layout.findViewById(R.id.middle_title);
			ImageView cover = (ImageView) layout.findViewById(R.id.middle_cover);
			ImageView mask = (ImageView) layout.findViewById(R.id.middle_mask);
			title.setText(middleArticle.getTitle());

			if (middleArticle.getPic_url() == null || "".equals(middleArticle.getPic_url()) || !(middleArticle.getPic_url().startsWith("http") || middleArticle.getPic_url().startsWith("/"))) {
				coverDiv.setVisibility(View.GONE);
			} else {
				coverDiv.setVisibility(View.VISIBLE);

				if (middleArticle.getPic_url().startsWith("/")) {
					// Middle and bottom covers are loaded through ImageLoader rather than Glide,
					// with the same rule for putting the server host in front of relative paths.
					imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + middleArticle.getPic_url(), cover, Constant.noMemoryCacheOptionsPlain);
				} else {
					imageLoader.displayImage(middleArticle.getPic_url(), cover, Constant.noMemoryCacheOptionsPlain);
				}
				if (middleArticle.isSecret()) {
					mask.setVisibility(View.VISIBLE);
				} else {
					mask.setVisibility(View.GONE);
				}
			}
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					openArticle(context, conversationMessage, index);
					handleDetailEvent(middleArticle);
				}
			});

			layout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return handleLongClickEvent(v.getContext(), position, conversationMessage);
				}
			});

			middleContainer.addView(layout);

			// The read color rule matches the header's, except that an unread title is always
			// black here.
			if (middleArticle.isEnable_readed_status() && middleArticle.isReaded()) {
				title.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
			} else {
				title.setTextColor(context.getResources().getColor(R.color.mx_black));
			}
		}

		// The last article fills the bottom row, and with one article this is the same article as
		// the header.
		final ConversationMessageArticle bottomArticle = conversationMessageArticles.get(conversationMessageArticles.size() - 1);

		bottomTitle.setText(bottomArticle.getTitle());

		if (bottomArticle.getPic_url() == null || "".equals(bottomArticle.getPic_url()) || !(bottomArticle.getPic_url().startsWith("http") || bottomArticle.getPic_url().startsWith("/"))) {
			bottomCoverArea.setVisibility(View.GONE);
		} else {
			bottomCoverArea.setVisibility(View.VISIBLE);

			if (bottomArticle.getPic_url().startsWith("/")) {
				imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + bottomArticle.getPic_url(), bottomCover, Constant.noMemoryCacheOptionsPlain);
			} else {
				imageLoader.displayImage(bottomArticle.getPic_url(), bottomCover, Constant.noMemoryCacheOptionsPlain);
			}
			if (bottomArticle.isSecret()) {
				bottomMask.setVisibility(View.VISIBLE);
			} else {
				bottomMask.setVisibility(View.GONE);
			}
		}

		bottomContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is computed from the list's size at the time of the click.
				openArticle(context, conversationMessage, conversationMessageArticles.size() - 1);
				handleDetailEvent(bottomArticle);
			}
		});

		bottomContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v.getContext(), position, conversationMessage);
			}
		});

		if (bottomArticle.isEnable_readed_status() && bottomArticle.isReaded()) {
			bottomTitle.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
		} else {
			bottomTitle.setTextColor(context.getResources().getColor(R.color.mx_black));
		}

		// The description header gets the position and the whole list, and is reached only when at
		// least one article survived filtering.
		displayMessageDescriptHeader(descriptHeader, position, list);
	}
}
