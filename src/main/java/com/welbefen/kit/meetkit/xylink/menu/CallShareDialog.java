/*
 * Shows a bottom-anchored dialog with a grid of share options for screen, photo and whiteboard,
 * and turns taps into CallMenuListener actions. onCreate builds the item list and two grid
 * managers, and onCreateView clones portrait and landscape constraint sets. onViewCreated lays out
 * the grid and subscribes to CallViewModel LiveData, so the enabled, visible and progressing flags
 * are pushed into the items. Those observers use the host activity's lifecycle, not the
 * fragment's, so each one is recorded and removed in onDestroyView. The dismiss paths report
 * ACTION_54, and onDismiss clears the view model's share-menu-showing flag.
 */
package com.welbefen.kit.meetkit.xylink.menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.meetkit.xylink.XyCallActivity;
import com.welbefen.kit.meetkit.xylink.dialog.CallConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.CallViewModel;
import unnamed.ShareMenuAdapter;

/**
 * 通话分享菜单弹出窗口
 */
public class CallShareDialog extends DialogFragment implements ShareMenuAdapter.OnItemClickListener, View.OnClickListener,
        View.OnTouchListener {
    /**
     * Set in onAttach. It must be set before onCreate, which passes it to the grid layout
     * managers; the fragment lifecycle attaches before it creates.
     */
    private Context context;

    private ConstraintLayout menuLayout;
    /**
     * Cloned from the inflated portrait layout. setupMenuList applies one of the two sets to the
     * same menuLayout, which moves views without re-inflating.
     */
    private ConstraintSet portraitConstraints;
    private ConstraintSet landscapeConstraints;
    /**
     * Orientation source for setupMenuList. It is read from resources in onCreate and replaced in
     * onConfigurationChanged.
     */
    private Configuration configuration;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ShareMenuAdapter adapter;

    /**
     * Kept in ShareType ordinal order. The adapter is built on this same list, so adapter
     * positions index it directly in onItemClick.
     */
    private List<ShareItem> shareItems;

    private XyCallActivity callActivity;

    /**
     * Stays null when the host is not an XyCallActivity, and then onViewCreated registers no
     * observers.
     */
    private CallViewModel viewModel;
    private CallMenuListener listener;
    private GridLayoutManager portraitLayoutManager;
    private GridLayoutManager landscapeLayoutManager;
    private MediaPlayer shutterPlayer;
    /**
     * One undo action per observe() call, run and cleared in onDestroyView.
     */
    private final List<Runnable> observerRemovals = new ArrayList<>();
    private static final String TAG = "CallShareDialog";

    /**
     * Binds the observer to the activity's lifecycle, which outlives this fragment's view. The
     * removal lambda captures this exact observer instance so it can be detached later.
     */
    private <T> void observe(LiveData<T> data, Observer<T> observer) {
        data.observe(callActivity, observer);
        observerRemovals.add(() -> data.removeObserver(observer));
    }

    /**
     * Linear search that returns the first item of the given type, or null. There is at most one
     * item per type because updateShareItem never adds a type that is already present.
     */
    private ShareItem findShareItem(ShareType shareType) {
        for (ShareItem s : shareItems) {
            if (s.getShareType() == shareType) {
                return s;
            }
        }
        return null;
    }

    /**
     * 设置菜单项，使用RecyclerView显示
     */
    private void setupMenuList() {
        // Any orientation other than portrait, including undefined, uses the six-column landscape
        // grid and constraints.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            recyclerView.setLayoutManager(portraitLayoutManager);
            portraitConstraints.applyTo(menuLayout);
        } else {
            recyclerView.setLayoutManager(landscapeLayoutManager);
            landscapeConstraints.applyTo(menuLayout);
        }
        // A new adapter is built on every call, so a rotation rebinds the grid from the current
        // shareItems.
        adapter = new ShareMenuAdapter(context, shareItems);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Any ACTION_UP on the grid dismisses the menu; see onTouch.
        recyclerView.setOnTouchListener(this);
    }

    /**
     * 处理分享项按钮点击
     */
    private void dispatchShareAction(ShareType shareType) {
        // Photo sends ACTION_27 with key_call_share_image_flag set to true, and screen sends
        // ACTION_41 with no bundle. Any other type sends nothing. The caller must ensure listener
        // is non-null.
        if (shareType == ShareType.SHARE_PHOTO) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_call_share_image_flag", true);
            listener.onUserAction(CallMenuListener.ACTION_27, bundle);
        } else if (shareType == ShareType.SHARE_SCREEN) {
            listener.onUserAction(CallMenuListener.ACTION_41, null);
        }
    }

    private void sortShareItems() {
        // Subtracting ordinals cannot overflow because they are 0 to 2. Example: after PHOTO is
        // removed and re-added, the list is [SCREEN, WHITE_BOARD, PHOTO], and this sort restores
        // it to [SCREEN, PHOTO, WHITE_BOARD].
        Collections.sort(shareItems, (o1, o2) -> o1.getShareType().ordinal() - o2.getShareType().ordinal());
    }

    /**
     * 播放快门声。
     */
    private void playShutterSound() {
        // A notification-stream volume of 0 is treated as silent mode. The player is created
        // lazily once and reused, and MediaPlayer.create returns null on failure, hence the second
        // null check.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //静音模式下，不播放快门声
        if (audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            if (shutterPlayer == null) {
                shutterPlayer = MediaPlayer.create(context, Uri.parse("/system/media/audio/ui/camera_click.ogg"));
            }
            if (shutterPlayer != null) {
                shutterPlayer.start();
            }
        }
    }

    /**
     * 设置分享项是否可用
     */
    private void setShareEnabled(ShareType shareType, boolean state) {
        // Does nothing if the item is absent or the flag is unchanged; otherwise only that row is
        // redrawn.
        ShareItem shareItem = findShareItem(shareType);
        if (shareItem != null && state != shareItem.isEnabled()) {
            shareItem.setEnabled(state);
            adapter.notifyItemChanged(shareItems.indexOf(shareItem));
        }
    }

    /**
     * Showing adds a missing item and re-sorts, and hiding removes it. Both shift positions, so
     * the whole list is refreshed. The method is synchronized on the dialog instance.
     */
    private synchronized void updateShareItem(ShareType shareType, boolean show) {
        ShareItem item = findShareItem(shareType);
        if (show) {
            if (item != null) {
                return;
            }
            item = new ShareItem(shareType);
            shareItems.add(item);
            sortShareItems();
        } else if (item != null) {
            shareItems.remove(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Dismisses first, so the menu closes even when there is no listener or the position is
        // invalid.
        dismiss();
        if (listener == null) {
            return;
        }
        if (position >= 0 && position < shareItems.size()) {
            ShareType shareType = shareItems.get(position).getShareType();
            switch (shareType) {
                case SHARE_PHOTO:
                    dispatchShareAction(ShareType.SHARE_PHOTO);
                    break;
                case SHARE_SCREEN:
                    dispatchShareAction(ShareType.SHARE_SCREEN);
                    break;
                case SHARE_WHITE_BOARD:
                    // If a whiteboard is already showing, a non-cancelable confirm dialog asks
                    // first: the positive button sends ACTION_32, and the negative button does
                    // nothing. Otherwise the request is marked in the view model before ACTION_31
                    // is sent with key_call_whiteboard_flag.
                    if (viewModel.isWhiteboardShowing()) {
                        new CallConfirmDialog(callActivity).builder().
                                setTitle(callActivity.getString(R.string.button_text_whiteboard_stop))
                                .setMessage(callActivity.getString(R.string.exit_white_board_content))
                                .setPositiveButton(callActivity.getString(R.string.sure), (View v) -> listener.onUserAction(CallMenuListener.ACTION_32, null))
                                .setNegativeButton(callActivity.getString(R.string.cancel), (View vv) -> {
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        viewModel.setWhiteboardRequested(true);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("key_call_whiteboard_flag", true);
                        listener.onUserAction(CallMenuListener.ACTION_31, bundle);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // An out-of-range position is only logged, together with every current item for
            // diagnosis.
            android.log.L.i(TAG,"onItemClick--" + position + " menu size--" + shareItems.size());
            for (ShareItem s : shareItems) {
                android.log.L.i(TAG,"MoreItem:" + s.toString());
            }
        }

    }

    /**
     * 返回菜单是否显示
     */
    public boolean isMenuShowing() {
        // Returns false when the fragment is not attached or has no dialog yet, so the method
        // never throws before the dialog exists.
        if (!isAdded()) {
            return false;
        }
        if (getDialog() == null) {
            return false;
        }
        return getDialog().isShowing();
    }

    public void setListener(CallMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        // The provider is scoped to the activity, so it returns the activity's existing
        // CallViewModel instance. Because of that, repeating the lookup in onAttach(Activity) on
        // platforms that route one overload to the other does no harm.
        super.onAttach(context);
        this.context = context;
        Activity act = getActivity();
        if (act instanceof XyCallActivity) {
            callActivity = (XyCallActivity) act;
            viewModel = new ViewModelProvider(callActivity,
                    new ViewModelProvider.AndroidViewModelFactory(callActivity.getApplication())).get(CallViewModel.class);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        Activity act = getActivity();
        if (act instanceof XyCallActivity) {
            callActivity = (XyCallActivity) act;
            viewModel = new ViewModelProvider(callActivity,
                    new ViewModelProvider.AndroidViewModelFactory(callActivity.getApplication())).get(CallViewModel.class);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached through back press or a cancel touch. It reports the same ACTION_54 as the other
        // close paths.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onUserAction(CallMenuListener.ACTION_54, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the root layout is registered, in onViewCreated, so this fires for taps on the
        // blank area around the grid.
        if (v.getId() == R.id.csl_call_menu) {//点击空白处，退出菜单
            dismiss();
            if (listener != null) {
                listener.onUserAction(CallMenuListener.ACTION_54, null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String message = "newConfig: " + newConfig.orientation;
        // Stored before setupMenuList so the list picks the layout manager and constraints for the
        // new orientation.
        configuration = newConfig;
        setupMenuList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three items are added unsorted; the sort below fixes their order, and later
        // visibility changes go through updateShareItem.
        shareItems = new ArrayList<>(4);
        shareItems.add(new ShareItem(ShareType.SHARE_SCREEN));
        shareItems.add(new ShareItem(ShareType.SHARE_PHOTO));
        shareItems.add(new ShareItem(ShareType.SHARE_WHITE_BOARD));

        sortShareItems();

        // Four columns in portrait and six in landscape, so the three items fit in one row either
        // way.
        portraitLayoutManager = new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false);
        landscapeLayoutManager = new GridLayoutManager(context, 6, RecyclerView.VERTICAL, false);

        configuration = getResources().getConfiguration();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_call_menu, container);
        // Inflated only to read its constraints and never shown. Both layouts need a csl_call_menu
        // whose child ids match, or applyTo cannot map them.
        View landingRoot = inflater.inflate(R.layout.dialog_call_menu_land, null);
        menuLayout = (ConstraintLayout) root.findViewById(R.id.csl_call_menu);
        portraitConstraints = new ConstraintSet();
        portraitConstraints.clone(menuLayout);
        landscapeConstraints = new ConstraintSet();
        landscapeConstraints.clone((ConstraintLayout) landingRoot.findViewById(R.id.csl_call_menu));
        return root;
    }

    @Override
    public void onDestroyView() {
        // Observers bound to the activity would keep firing after this view is gone and would
        // touch stale views. They are removed before super so nothing runs during teardown.
        for (Runnable removal : observerRemovals) {
            removal.run();
        }
        observerRemovals.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (viewModel != null) {
            // Keeps the view model's showing flag in step with every way the dialog can close,
            // including dismiss() calls from this class.
            viewModel.setShareMenuShowing(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog window exists by then. The window is full width,
        // wraps its content height, and is pinned to the bottom.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP closes the menu and is consumed. Down and move events return false, so the
        // grid still receives them.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
            if (listener != null) {
                listener.onUserAction(CallMenuListener.ACTION_54, null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_call_menu);
        titleView = view.findViewById(R.id.tv_menu_title);
        titleView.setText(R.string.str_call_share_title);
        menuLayout.setOnClickListener(this);

        setupMenuList();

        // Each observer treats a null Boolean as false.
        if (viewModel != null && callActivity != null) {
            observe(viewModel.getScreenShareEnabled(), (Boolean it) -> {
                boolean result = it != null && it;
                setShareEnabled(ShareType.SHARE_SCREEN, result);
            });
            observe(viewModel.getPhotoShareEnabled(), (Boolean it) -> {
                boolean result = it != null && it;
                setShareEnabled(ShareType.SHARE_PHOTO, result);
            });
            observe(viewModel.getPhotoShareVisible(), (Boolean it) -> {
                boolean result = it != null && it;
                updateShareItem(ShareType.SHARE_PHOTO, result);
            });
            observe(viewModel.getWhiteboardEnabled(), (Boolean it) -> {
                boolean result = it != null && it;
                setShareEnabled(ShareType.SHARE_WHITE_BOARD, result);
            });

            //白板处理中状态
            observe(viewModel.getWhiteboardProgressing(), (Boolean whiteBoardProgressing) -> {
                ShareItem shareItem = findShareItem(ShareType.SHARE_WHITE_BOARD);
                if (shareItem != null) {
                    // An example: when progressing is true and receiving is true, the spinner
                    // stays off, so a progress state is shown only while the whiteboard is not
                    // being received.
                    shareItem.setProgressing(whiteBoardProgressing != null && whiteBoardProgressing && !viewModel.isWhiteboardReceiving());
                    adapter.notifyItemChanged(shareItems.indexOf(shareItem));
                }
            });
        }
    }

    /**
     * The declaration order sets the display order through sortShareItems.
     */
    public enum ShareType {
        SHARE_SCREEN,//屏幕
        SHARE_PHOTO, //图片
        SHARE_WHITE_BOARD//白板
    }

    /**
     * A non-static inner class, so each item holds a reference to its dialog. enabled starts true
     * and progressing starts false until the observers push values.
     */
    public class ShareItem {
        private ShareType shareType;
        private boolean enabled = true;
        private boolean progressing = false;

        public ShareItem(ShareType shareType) {
            this.shareType = shareType;
        }

        /**
         * Leaves shareType null. It must be set through setShareType before the item joins
         * shareItems, because sortShareItems calls ordinal() on it.
         */
        public ShareItem() {
        }

        public ShareType getShareType() {
            return shareType;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isProgressing() {
            return progressing;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setProgressing(boolean progressing) {
            this.progressing = progressing;
        }

        public void setShareType(ShareType shareType) {
            this.shareType = shareType;
        }

        @Override
        public String toString() {
            return "ShareItem{" +
                    "shareType=" + shareType +
                    ", enabled=" + enabled +
                    ", progressing=" + progressing +
                    '}';
        }
    }
}
