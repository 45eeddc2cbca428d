/*
 * Shows an avatar image with an optional ornament image layered in a FrameLayout whose child views
 * are inflated in initView during construction. The constructor reads an optional avatarWidth
 * dimension before initView runs, so a positive value can force the avatar into a square of that
 * size. Both init overloads fill the two images, using a default drawable when the avatar URL is
 * empty. They show the ornament only while showOrnament is true and an ornament URL is given, and
 * hideAvatarOrnament clears that flag for every later init call. The update methods change one
 * image and leave the other as it is.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class MXAvatarOrnamentImageView extends FrameLayout {

	private ImageView mAvatar;
	
	private ImageView mAvatarOrnament;
	
	/**
	 * Only hideAvatarOrnament clears this, and only the init overloads read it;
	 * updateAvatarOrnamentUrl and setOrnamentDefault show the ornament without checking it.
	 */
	private boolean showOrnament = true;
	
	/**
	 * Width in pixels from the avatarWidth attribute, or -1 when the attribute is absent; it must
	 * be read before initView, which uses it to size the avatar.
	 */
	private final float mAvatarWidth;
	
	private Context mContext;

	public MXAvatarOrnamentImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.MXAvatarOrnamentImageView);
        mAvatarWidth = ty.getDimension(R.styleable.MXAvatarOrnamentImageView_avatarWidth, -1);
        this.mContext = context;
        initView();
    }
	
	public void hideAvatarOrnament(){
		if(mAvatarOrnament != null){
			showOrnament = false;
			mAvatarOrnament.setVisibility(View.GONE);
		}
	}

    /**
     * An empty or null avatar URL resets the avatar to the default drawable, and a missing
     * ornament URL hides the ornament, so a reused view never keeps images from its previous data.
     */
    public void init(String avatarUrl,String avatarOrnamentUrl) {
    	
        if (mAvatar == null || mAvatarOrnament == null)
            return;
        if (!TextUtils.isEmpty(avatarUrl)) {
        	KitCommonUtils.displayAvatar(ImageUtil.resolveUrl(avatarUrl),mAvatar);
        }else{
        	mAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        if(showOrnament && !TextUtils.isEmpty(avatarOrnamentUrl)){
        	mAvatarOrnament.setVisibility(View.VISIBLE);
        	KitCommonUtils.displayOrnament(ImageUtil.resolveUrl(avatarOrnamentUrl), mAvatarOrnament);
        }else{
        	mAvatarOrnament.setVisibility(View.GONE);
        }
    }
    
    /**
     * Loads both images through ImageLoader with the same options; null options fall back to the
     * kit-wide avatar display options.
     */
    public void init(String avatarUrl,String avatarOrnamentUrl,RequestOptions options){
    	if (mAvatar == null || mAvatarOrnament == null)
            return;
    	if(options == null){
    		options = MXKit.getInstance().getAvatarDisplayImageOptions();
    	}
        if (!TextUtils.isEmpty(avatarUrl)) {
        	ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarUrl), mAvatar,options);
        }else{
        	mAvatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        if(showOrnament && !TextUtils.isEmpty(avatarOrnamentUrl)){
        	mAvatarOrnament.setVisibility(View.VISIBLE);
        	ImageLoader.getInstance().displayImage(ImageUtil.resolveUrl(avatarOrnamentUrl), mAvatarOrnament,options);
        }else{
        	mAvatarOrnament.setVisibility(View.GONE);
        }
    }

    /**
     * The layout is inflated without a parent and then added as a child, so the avatar's own
     * layout params come from its parent inside the inflated layout. A positive width makes the
     * avatar square, truncated to whole pixels: 96.7f gives 96 by 96.
     */
    public void initView() {
    	
    	View view = LayoutInflater.from(mContext).inflate(R.layout.layout_avatar_ornament, null);
    	mAvatar = (ImageView)view.findViewById(R.id.iv_avatar);
    	mAvatarOrnament = (ImageView)view.findViewById(R.id.iv_avatar_ornament);
    	// The ornament starts hidden until an init or update call supplies a URL.
    	mAvatarOrnament.setVisibility(View.GONE);
    	if(mAvatarWidth > 0){
    		ViewGroup.LayoutParams params = mAvatar.getLayoutParams();
    		params.width = (int)mAvatarWidth;
    		params.height = (int)mAvatarWidth;
    		mAvatar.setLayoutParams(params);
    	}
        addView(view);
    }
    
    /**
     * Makes the ornament visible without loading any image and without checking showOrnament.
     */
    public void setOrnamentDefault(){
    	if(mAvatarOrnament != null)
    		mAvatarOrnament.setVisibility(View.VISIBLE);
    }
    
    /**
     * Unlike init, an empty URL leaves the current avatar in place instead of resetting it to the
     * default.
     */
    public void updateAvatar(String avatarUrl){
    	if (mAvatar == null)
            return;
        if (!TextUtils.isEmpty(avatarUrl)) {
        	KitCommonUtils.displayAvatar(ImageUtil.resolveUrl(avatarUrl),mAvatar);
        }
    }
    
    /**
     * An empty URL leaves the ornament unchanged; a non-empty one shows and loads it even after
     * hideAvatarOrnament.
     */
    public void updateAvatarOrnamentUrl(String avatarOrnamentUrl){
    	if (mAvatarOrnament == null)
            return;
        if(!TextUtils.isEmpty(avatarOrnamentUrl)){
        	mAvatarOrnament.setVisibility(View.VISIBLE);
        	KitCommonUtils.displayOrnament(ImageUtil.resolveUrl(avatarOrnamentUrl), mAvatarOrnament);
        }
    }
    
    /**
     * Sets the image directly from the URI without going through the kit's image loading helpers;
     * a null URI is ignored.
     */
    public void updateAvatar(Uri uri){
    	if(mAvatar == null || uri == null) return;
    	mAvatar.setImageURI(uri);
    }
}
