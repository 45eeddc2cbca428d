/*
 * Renders an image-list card node in an arrangement chosen by image count. One image fills the
 * width, two sit side by side, three become a large left image beside two stacked squares, and
 * four form two rows. Any other count uses a non-scrolling three-column RecyclerView that shows at
 * most nine cells and puts a "+N" overlay on the last one. Each image view comes from the factory
 * registered for the node's type in the render context, and before creation the node is assigned a
 * pixel size derived from the card's content width. Tapping an image opens the image viewer over
 * the URLs of all image nodes, starting at the tapped node's index.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.card.node.MXCardImageListNode;
import com.welbefen.kit.internal.card.node.MXCardImageNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.im.util.ImageDetailsLauncher;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageListRenderer extends CardNodeRenderer {
    /**
     * Returns null for other node types, for hidden nodes, or for a null image list. Otherwise it
     * returns a FrameLayout holding the arrangement, even when missing factories leave some slots
     * empty.
     */
    @Override
    @Nullable
    public View createView(Context context, CardRenderContext renderers, CardContext configDataSource, MXCardNode node) {
        if (node instanceof MXCardImageListNode) {
            if(!node.isDisplay()){
                return null;
            }

            List<MXCardNode> images = ((MXCardImageListNode) node).getImages();
            if(images == null){
                return null;
            }

            // Every assigned size below is a fraction of this content width in pixels.
            final int parentWidth = configDataSource.getContentWidth();
            final int size = images.size();

            FrameLayout layout = new FrameLayout(context);
            // A single image gets no assigned size here, so its factory uses whatever size the
            // node already carries.
            if (size == 1) {
                final MXCardNode mxCardNode = images.get(0);
                final String type = mxCardNode.getType();
                CardViewFactory factory = renderers.get(type);
                // A type with no registered factory is skipped without error, leaving that slot
                // empty.
                if (factory != null) {
                    View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                    if (itemView != null) {
                        layout.addView(itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            } else if (size == 2) {
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < size; i++) {
                    // Zero width with weight 1 splits the row equally between the two images, and
                    // the 2dp margin sits on the inner side of each one.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int margin = WindowUtils.dip2px(context, 2);
                    params.weight = 1;
                    if (i == 0) {
                        params.rightMargin = margin;
                    } else {
                        params.leftMargin = margin;
                    }
                    final MXCardNode mxCardNode = images.get(i);
                    final String type = mxCardNode.getType();
                    // For example, with parentWidth 1000 px and a 6 px margin, each image is
                    // assigned 1000 / 2 - 12 = 488 px.
                    mxCardNode.setAssignSize(parentWidth / 2 - margin * 2);
                    CardViewFactory factory = renderers.get(type);
                    if (factory != null) {
                        View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                        if (itemView != null) {
                            imageLayout.addView(itemView, params);
                        }
                    }
                }
                layout.addView(imageLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (size == 3) {
                // This single 1dp gap separates the large image from the right column and the two
                // right images from each other.
                final int gap = WindowUtils.dip2px(context, 1);

                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                // row layout parameter for left item.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Weight 2 against the right column's weight 1 gives the left image two thirds of
                // the row.
                params.weight = 2;
                params.rightMargin = gap;

                // setup left item.
                MXCardNode mxCardNode = images.get(0);
                String type = mxCardNode.getType();
                // For example, with parentWidth 900 and gap 3, the left node is assigned 600 - 3 =
                // 597 px.
                mxCardNode.setAssignSize((parentWidth * 2 / 3) - gap); // left item takes two thirds of the width.
                CardViewFactory factory = renderers.get(type);
                if (factory != null) {
                    View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                    if (itemView != null) {
                        rowLayout.addView(itemView, params);
                    }
                }

                // right item layout.
                LinearLayout rightLayout = new LinearLayout(context);
                rightLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams rightItemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                rightItemParams.weight = 1;
                params.leftMargin = gap;

                // Each right-column image is a fixed square of one third of the width minus the
                // gap, for example 900 / 3 - 3 = 297 px.
                int subItemSize = (parentWidth / 3) - gap;

                LinearLayout.LayoutParams imageItemParams1 = new LinearLayout.LayoutParams(subItemSize, subItemSize);
                // Only the top image gets a bottom margin, which separates it from the one below.
                imageItemParams1.bottomMargin = gap;
                // setup top right item.
                mxCardNode = images.get(1);
                type = mxCardNode.getType();
                mxCardNode.setAssignSize(subItemSize);
                factory = renderers.get(type);
                if (factory != null) {
                    View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                    if (itemView != null) {
                        rightLayout.addView(itemView, imageItemParams1);
                    }
                }
                LinearLayout.LayoutParams imageItemParams2 = new LinearLayout.LayoutParams(subItemSize, subItemSize);
                // setup bottom right item.
                mxCardNode = images.get(2);
                type = mxCardNode.getType();
                mxCardNode.setAssignSize(subItemSize);
                factory = renderers.get(type);
                if (factory != null) {
                    View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                    if (itemView != null) {
                        rightLayout.addView(itemView, imageItemParams2);
                    }
                }

                // The vertical column takes the remaining third of the row through its weight of
                // 1.
                rowLayout.addView(rightLayout, rightItemParams);

                layout.addView(rowLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (size == 4) {
                LinearLayout parentLayout = new LinearLayout(context);
                parentLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout imageLayout = new LinearLayout(context);
                imageLayout.setOrientation(LinearLayout.HORIZONTAL);

                // first row.
                for (int i = 0; i < 2; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int margin = WindowUtils.dip2px(context, 2);
                    params.weight = 1;
                    if (i == 0) {
                        params.rightMargin = margin;
                    } else {
                        params.leftMargin = margin;
                    }
                    final MXCardNode mxCardNode = images.get(i);
                    final String type = mxCardNode.getType();
                    mxCardNode.setAssignSize(parentWidth / 2 - margin * 2);
                    CardViewFactory factory = renderers.get(type);
                    if (factory != null) {
                        View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                        if (itemView != null) {
                            imageLayout.addView(itemView, params);
                        }
                    }
                }
                parentLayout.addView(imageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // second row.
                LinearLayout imageLayout2 = new LinearLayout(context);
                imageLayout2.setOrientation(LinearLayout.HORIZONTAL);

                // Repeats the split for images 2 and 3, where i == 2 marks the left cell of this
                // row.
                for (int i = 2; i < 4; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int margin = WindowUtils.dip2px(context, 2);
                    params.weight = 1;
                    if (i == 2) {
                        params.rightMargin = margin;
                    } else {
                        params.leftMargin = margin;
                    }
                    final MXCardNode mxCardNode = images.get(i);
                    final String type = mxCardNode.getType();
                    mxCardNode.setAssignSize(parentWidth / 2 - margin * 2);
                    CardViewFactory factory = renderers.get(type);
                    if (factory != null) {
                        View itemView = createImageItemView(context, factory, renderers, configDataSource, mxCardNode, images);
                        if (itemView != null) {
                            imageLayout2.addView(itemView, params);
                        }
                    }
                }
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A 3dp top margin separates the second row from the first.
                params2.topMargin = WindowUtils.dip2px(context, 3);
                parentLayout.addView(imageLayout2, params2);

                layout.addView(parentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                RecyclerView recyclerView = new RecyclerView(context);
                // Scrolling is disabled in both directions, so the grid never scrolls by itself
                // inside the card.
                GridLayoutManager lm = new GridLayoutManager(context, 3) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }

                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                recyclerView.setLayoutManager(lm);
                List<MXCardNode> imageList = new ArrayList<>();
                // Only the first nine images get cells, and more counts the rest. For example, 12
                // images give 9 cells and more = 3, drawn as "+3". Five to nine images keep more
                // at 0, and zero images give an empty grid.
                int more = 0;
                if (images.size() > 9) {
                    more = images.size() - 9;
                    for (int i = 0; i < 9; i++) {
                        imageList.add(images.get(i));
                    }
                } else {
                    imageList.addAll(images);
                }
                // The adapter gets the full list as well as the visible subset, so a tap opens the
                // viewer over every image and not just the nine shown.
                ImageGridAdapter adapter = new ImageGridAdapter(renderers, configDataSource, imageList, images, more);
                recyclerView.setAdapter(adapter);
                layout.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            return layout;
        }
        return null;
    }

    /**
     * Builds one image view with the given factory and attaches a tap handler. If the factory
     * returns null, it returns null and attaches nothing. The viewer index is the node's indexOf
     * position in images, so a node present twice uses its first index, and the index is captured
     * before any tap.
     */
    public View createImageItemView(Context context, CardViewFactory factory, CardRenderContext renderers, CardContext configDataSource, MXCardNode node, List<MXCardNode> images) {
        final int itemPosition = images.indexOf(node);
        View itemView = factory.createView(context, renderers, configDataSource, node);
        if (itemView != null) {
            itemView.setOnClickListener(v -> {
                List<String> imageUrlList = new ArrayList<String>();
                // Non-empty URLs are resolved through ImageUtil, and empty or null ones are added
                // as they are, so each image node keeps its slot in the list.
                for (MXCardNode cardNode : images) {
                    if (cardNode instanceof MXCardImageNode) {
                        String imgUrl = ((MXCardImageNode) cardNode).getImage();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            imgUrl = ImageUtil.resolveUrl(imgUrl);
                        }
                        imageUrlList.add(imgUrl);
                    }
                }
                // Opens the viewer over the collected URLs, starting at the index captured when
                // the view was built.
                ImageDetailsLauncher.openImageList(v.getContext(), imageUrlList, itemPosition);
            });
        }
        return itemView;
    }

    /**
     * Holds the container from the grid item layout, into which convert adds the factory-built
     * image view and any overflow label.
     */
    static class ImageViewHolder extends BaseViewHolder {
        FrameLayout layout;

        public ImageViewHolder(@NotNull View view) {
            super(view);
            layout = view.findViewById(R.id.mx_card_image_layout_view);
        }
    }

    /**
     * Binds the visible image nodes, at most nine, to grid cells. allImages feeds the viewer's URL
     * list, and overflowCount feeds the "+N" label on the last cell.
     */
    static class ImageGridAdapter extends BaseQuickAdapter<MXCardNode, ImageViewHolder> {

        private CardRenderContext renderers;
        private CardContext viewConfig;
        private int overflowCount;
        private List<MXCardNode> allImages;

        public ImageGridAdapter(CardRenderContext renderers, CardContext viewConfig, List<MXCardNode> data, List<MXCardNode> allImages, int overflow) {
            super(R.layout.mx_card_image_list_item_layout, data);
            this.renderers = renderers;
            this.viewConfig = viewConfig;
            this.allImages = allImages;
            this.overflowCount = overflow;
        }

        @Override
        protected void convert(@NotNull ImageViewHolder holder, MXCardNode item) {
            // The grid width is the content width minus 9dp, split into three equal cells. For
            // example, 900 px content with 9dp = 27 px gives (900 - 27) / 3 = 291 px per cell.
            int width = viewConfig.getContentWidth() - WindowUtils.dip2px(getContext(), 9);
            final String type = item.getType();
            // the size of the image can be constrained.
            int pxSize = width / 3;
            item.setAssignSize(pxSize);
            CardViewFactory factory = renderers.get(type);
            // This is the position within the visible data. Since that list is a prefix of
            // allImages, it is also the index the viewer uses in allImages.
            final int itemPosition = getItemPosition(item);
            if (factory != null) {
                View itemView = factory.createView(getContext(), renderers, viewConfig, item);
                if (itemView != null) {
                    holder.layout.addView(itemView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    itemView.setOnClickListener(v -> {
                        List<String> imageUrlList = new ArrayList<String>();
                        for (MXCardNode cardNode : allImages) {
                            if (cardNode instanceof MXCardImageNode) {
                                String imgUrl = ((MXCardImageNode) cardNode).getImage();
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    imgUrl = ImageUtil.resolveUrl(imgUrl);
                                }
                                imageUrlList.add(imgUrl);
                            }
                        }
                        ImageDetailsLauncher.openImageList(v.getContext(), imageUrlList, itemPosition);
                    });
                }
            }

            // the last visible cell shows how many images are hidden
            if (overflowCount > 0 && itemPosition == getData().size() - 1) {
                // The label is a square the size of one cell. It is added after the image, so it
                // draws over it in the FrameLayout.
                TextView view = new TextView(getContext());
                view.setText("+" + overflowCount);
                view.setTextSize(15);
                view.setTextColor(Color.WHITE);
                view.setGravity(Gravity.CENTER);
                view.setBackgroundColor(Color.parseColor("#66131415"));
                holder.layout.addView(view, pxSize, pxSize);
            }
        }
    }
}
