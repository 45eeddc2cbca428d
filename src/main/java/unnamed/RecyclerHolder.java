/*
 * A RecyclerView view holder that looks child views up by id once and caches them. Its chained
 * setters each fetch a view through getView, apply one property and return the holder. create
 * inflates a layout without attaching it to the parent, while of wraps a view that already exists.
 * Because getView casts generically, the caller's expected type decides the view type, so a
 * mismatched id or type fails with a ClassCastException at the call.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义RecyclerView的ViewHolder
 */
public class RecyclerHolder extends RecyclerView.ViewHolder {
    //将view放入缓存
    private SparseArray<View> views;
    /**
     * The same view passed to super; cached lookups search only under it.
     */
    private View itemView;
    /**
     * Used only to resolve color resources in setTextColorRes.
     */
    private Context context;

    public RecyclerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        views = new SparseArray();
    }

    /**
     * Wraps a view that already exists; unlike create, no inflation happens.
     */
    public static RecyclerHolder of(Context context,View view){
        return new RecyclerHolder(context,view);
    }
    /**
     * RecyclerHolder创建的入口
     */
    public static RecyclerHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot false leaves adding the view to the RecyclerView, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerHolder(context, itemView);
    }

    /**
     * 获得整个条目的rootView
     */
    public View getItemView(){
        return itemView;
    }
    /**
     * 添加超链接
     */
    public RecyclerHolder linkify(int viewId){
        TextView view = getView(viewId);
        // Scans the TextView's current text for every link kind Linkify supports, so call this
        // after the text has been set.
        Linkify.addLinks(view, Linkify.ALL);
        return this;
    }

    /**
     * 设置透明度
     */
    @SuppressLint("NewApi")
    public RecyclerHolder setAlpha(int viewId, float value) {
        // On API 11 and later, alpha is set directly. Older devices fake it with a zero-length
        // AlphaAnimation that stays applied through fillAfter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getView(viewId).setAlpha(value);
        } else {
            // Pre-honeycomb hack to set Alpha value
            AlphaAnimation alpha = new AlphaAnimation(value, value);
            alpha.setDuration(0);
            alpha.setFillAfter(true);
            getView(viewId).startAnimation(alpha);
        }
        return this;
    }
    /**
     * 为View设置背景颜色
     */
    public RecyclerHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    /**
     * 为View设置背景图片
     */
    public RecyclerHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        // A miss runs findViewById and stores the result. A null result is stored too, but null
        // reads as a miss, so the search repeats on every call for an id that is absent.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the target type comes from the assignment at the call site.
        return (T) view;
    }

    /**
     * 设置CheckBox或其他可把check的View
     */
    public RecyclerHolder setChecked(int viewId, boolean value) {
        // The view must implement Checkable, such as a CheckBox or Switch.
        Checkable view = getView(viewId);
        view.setChecked(value);
        return this;
    }

    /**
     * 将图片绑定bitmap
     */
    public RecyclerHolder setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }
    /**
     * 设置ImageView要显示的Drawable
     */
    public RecyclerHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = (ImageView) getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置ImageView要显示的Resource
     */
    public RecyclerHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 设置ProgressBar的最大值
     */
    public RecyclerHolder setProgressMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        return this;
    }

    /**
     * 设置View的点击事件
     */
    public RecyclerHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public RecyclerHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View rv = getView(viewId);
        rv.setOnLongClickListener(listener);
        return this;
    }

    public RecyclerHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        getView(viewId).setOnTouchListener(listener);
        return this;
    }

    /**
     * 设置ProgressBar目前的进度
     */
    public RecyclerHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Max is set before progress because ProgressBar clamps progress to the current max. Example:
     * with old max 100, new max 200 and progress 150, this order gives 150, whereas the reverse
     * order would cut it to 100.
     */
    public RecyclerHolder setProgressAndMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        view.setMax(max);
        view.setProgress(progress);
        return this;
    }

    /**
     * 为RatingBar设置一个Rating
     */
    public RecyclerHolder setRating(int viewId, float r) {
        RatingBar view = getView(viewId);
        view.setRating(r);
        return this;
    }

    /**
     * 为RatingBar设置一个Rating and Max
     */
    public RecyclerHolder setRatingAndMax(int viewId, float r, int max) {
        RatingBar view = getView(viewId);
        view.setMax(max);
        view.setRating(r);
        return this;
    }

    /**
     * 为View设置一个标记
     */
    public RecyclerHolder setTagWithKey(int viewId, int key, Object obj) {
        // key must be an app resource id, as View.setTag(int, Object) requires.
        View view = getView(viewId);
        view.setTag(key, obj);
        return this;
    }

    public RecyclerHolder setTag(int viewId, Object obj) {
        View view = getView(viewId);
        view.setTag(obj);
        return this;
    }

    /**
     * 设置TextView的文字
     */
    public RecyclerHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置TextView的文字颜色
     */
    public RecyclerHolder setTextColor(int viewId, int textColor) {
        TextView view = (TextView) getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * 设置TextView文字颜色
     */
    public RecyclerHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        view.setTextColor(context.getResources().getColor(colorRes));
        return this;
    }

    /**
     * Applies to every id given; the subpixel text flag is OR-ed in so the existing paint flags
     * stay.
     */
    public RecyclerHolder setTypefaceForIds(Typeface face, int... viewIds) {
        for (int viewId : viewIds) {
            TextView view = getView(viewId);
            view.setTypeface(face);
            view.setPaintFlags(view.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        return this;
    }

    /**
     * 设置控件的可见性
     */
    public RecyclerHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden means GONE, so the view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

}
