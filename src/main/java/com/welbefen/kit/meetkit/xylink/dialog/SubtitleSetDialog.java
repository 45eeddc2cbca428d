/*
 * Shows a dialog where the user picks their own language and a subtitle language, and keeps both
 * choices as small integer indices. onViewCreated reads the stored strings from the
 * activity-scoped FeedbackViewModel, maps them to indices and checks the matching buttons in three
 * radio groups. Those groups are a portrait subtitle list, a landscape subtitle row and the
 * my-language group. The change listeners keep the portrait and landscape subtitle groups in step.
 * On confirm, languageToKey turns both indices back into keys for the SubtitleSetListener. onStart
 * lays out the window for the current orientation, which needs the binding that onCreateView
 * creates.
 */
package com.welbefen.kit.meetkit.xylink.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.welbefen.kit.R;
import com.welbefen.kit.databinding.DialogSubtitleSetLayoutBinding;
import com.welbefen.kit.meetkit.xylink.utils.DensityUtils;
import com.welbefen.kit.meetkit.xylink.utils.StringUtils;

import java.util.Locale;
import java.util.logging.Logger;

import unnamed.FeedbackViewModel;

public class SubtitleSetDialog extends DialogFragment {

    /**
     * Callback for the two footer buttons; the dialog never dismisses itself, so the implementer
     * decides what happens after either call.
     */
    public interface SubtitleSetListener {
        void onCancel();

        /**
         * Both arguments are keys from languageToKey, so each is one of "NO_LANGUAGE", "Chinese",
         * "English" or "DOUBLE".
         */
        void onConfirm(String selectMyLanguage, String selectSubtitle);
    }

    private static final String TAG = "SubtitleSetDialog";
    private final Logger logger = Logger.getLogger(TAG);
    private DialogSubtitleSetLayoutBinding binding;
    private FeedbackViewModel viewModel;
    /**
     * Set to 1 or 2 when the view is created; later it becomes the position of the checked child
     * in rgMyLanguage.
     */
    private int myLanguageIndex;
    /**
     * Uses 0 to 3 in the languageToKey order, and serves both as a child position in
     * rgSubtitleLanguage and as a view id in rgSubtitleLanguageLand.
     */
    private int subtitleLanguageIndex;
    private SubtitleSetListener listener;

    /**
     * Needs binding and both indices set. An index past a group's child count would make
     * getChildAt or findViewById return null.
     */
    private void syncRadioButtons() {
        RadioButton radioButton = binding.rgSubtitleLanguageLand.findViewById(subtitleLanguageIndex);
        binding.rgSubtitleLanguageLand.clearCheckState();
        radioButton.setChecked(true);

        RadioButton first = (RadioButton) binding.rgSubtitleLanguage.getChildAt(subtitleLanguageIndex);
        first.setChecked(true);

        RadioButton second = (RadioButton) binding.rgMyLanguage.getChildAt(myLanguageIndex);
        second.setChecked(true);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateWindowLayout() {
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.35f;
            // The margin of myLanguageEnglish is changed on this object in either branch and
            // written back after the branch.
            RadioGroup.LayoutParams radioParams = (RadioGroup.LayoutParams) binding.myLanguageEnglish.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                binding.getRoot().setBackground(getResources().getDrawable(R.drawable.dialog_bg_set_subtitle));
                params.gravity = Gravity.BOTTOM;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;

                binding.rgSubtitleLanguage.setVisibility(View.VISIBLE);
                binding.rgSubtitleLanguageLand.setVisibility(View.GONE);
                binding.rgMyLanguage.setOrientation(LinearLayout.VERTICAL);
                radioParams.leftMargin = DensityUtils.dp2px(5.0f);

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                binding.getRoot().setBackground(getResources().getDrawable(R.drawable.language_dialog_bg_full_corners_style));
                params.gravity = Gravity.CENTER;
                params.width = DensityUtils.dp2px(375.0f);

                binding.rgSubtitleLanguage.setVisibility(View.GONE);
                // The landscape row becomes visible in a task posted 10 ms later on rgMyLanguage's
                // queue, not in this pass.
                binding.rgMyLanguage.postDelayed(() -> binding.rgSubtitleLanguageLand.setVisibility(View.VISIBLE), 10);

                binding.rgMyLanguage.setOrientation(LinearLayout.HORIZONTAL);
                radioParams.leftMargin = DensityUtils.dp2px(70.0f);
            }

            binding.myLanguageEnglish.setLayoutParams(radioParams);
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, so both are set here.
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void setListener(SubtitleSetListener listener) {
        this.listener = listener;
    }

    /**
     * <strong>Fragment</strong>被绑定到<strong>Activity</strong>时调用
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * 配置变化时调用
     *
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 创建时调用
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the model to the hosting activity lets this dialog read values stored by other
        // users of the same activity; the cast requires that activity to be a ViewModelStoreOwner.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity(), new ViewModelProvider.NewInstanceFactory()).get(FeedbackViewModel.class);
    }

    /**
     * @param inflater           填充视图的LayoutInflater对象
     * @param container          fragment视图容器
     * @return onCreate与onActivityCreated中间会创建fragment视图，在此，若创建了视图，则需要返回，否则不返回
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_subtitle_set_layout, container, true);
        return binding.getRoot();
    }

    /**
     * 显示视图时调用
     */
    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so binding exists here, and each restart re-applies
        // the layout for the orientation at that moment.
        updateWindowLayout();
    }

    /**
     * 当视图创建完成的时候调用(完成初始化)
     */
    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no stored language, the default locale decides: "zh_CN" contains "zh" and gives 1
        // (Chinese), "en_US" gives 2 (English). A stored value other than "English" also gives 1.
        String languageName = viewModel.getMyLanguage();
        if (StringUtils.isEmpty(languageName)) {
            Locale currentLocale = Locale.getDefault();
            if (currentLocale.toString().contains("zh") || currentLocale.equals(Locale.SIMPLIFIED_CHINESE) || currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
                myLanguageIndex = 1;
            } else { //默认英文
                myLanguageIndex = 2;
            }
        } else if ("English".equals(languageName)) {
            myLanguageIndex = 2;
        } else { //默认中文
            myLanguageIndex = 1;
        }

        // A null or unrecognised value falls to 0, which languageToKey maps to "NO_LANGUAGE".
        String subtitleLanguage = viewModel.getSubtitleLanguage();
        if ("Chinese".equals(subtitleLanguage)) {
            subtitleLanguageIndex = 1;
        } else if ("English".equals(subtitleLanguage)) {
            subtitleLanguageIndex = 2;
        } else if ("DOUBLE".equals(subtitleLanguage)) {
            subtitleLanguageIndex = 3;
        } else {
            subtitleLanguageIndex = 0;
        }

        // Runs before the listeners are attached, so the initial checks do not reach the change
        // handlers below.
        syncRadioButtons();

        binding.rgMyLanguage.setOnCheckedChangeListener((rgMyLanguage, checkedId) -> {
            RadioButton button = rgMyLanguage.findViewById(checkedId);
            if (button != null) {
                // The position of the checked child becomes the index, so the order of children in
                // the layout must match languageToKey.
                myLanguageIndex = rgMyLanguage.indexOfChild(rgMyLanguage.findViewById(checkedId));
                button.setChecked(true);
            }
        });

        binding.rgSubtitleLanguage.setOnCheckedChangeListener((rgSubtitleLanguage, checkedId) -> {
            RadioButton button = rgSubtitleLanguage.findViewById(checkedId);
            if (button != null) {
                subtitleLanguageIndex = rgSubtitleLanguage.indexOfChild(button);
                button.setChecked(true);

                // Mirrors the choice into the landscape row, where the child position doubles as
                // the button id. The row is cleared first so that only that button stays checked.
                RadioButton quickButton = binding.rgSubtitleLanguageLand.findViewById(subtitleLanguageIndex);
                binding.rgSubtitleLanguageLand.clearCheckState();
                quickButton.setChecked(true);
            }
        });

        // 横屏下按钮的id即为其序号
        binding.rgSubtitleLanguageLand.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);
            if (radioButton != null) {
                subtitleLanguageIndex = checkedId;
                radioButton.setChecked(true);

                // The landscape id is used as a position in the portrait list, keeping both groups
                // on the same choice.
                RadioButton child = (RadioButton) binding.rgSubtitleLanguage.getChildAt(subtitleLanguageIndex);
                child.setChecked(true);
            }
        });

        //取消按钮
        binding.txtCancel.setOnClickListener(clickedView -> {
            // The listener is used without a null check, so setListener has to be called before
            // the dialog is shown.
            listener.onCancel();
        });
        //确定按钮
        binding.txtSure.setOnClickListener(clickedView -> {
            // For example, myLanguageIndex 2 and subtitleLanguageIndex 3 give "English" and
            // "DOUBLE".
            String selectMyLanguage = languageToKey(myLanguageIndex);
            String selectSubtitle = languageToKey(subtitleLanguageIndex);
            logger.info("selectMyLanguage: " + selectMyLanguage + " selectSubtitle ->" + selectSubtitle);
            listener.onConfirm(selectMyLanguage, selectSubtitle);
        });
    }

    /**
     * 当fragment被附加到activity时调用
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reverses the mapping used in onViewCreated: 0 gives "NO_LANGUAGE", 1 "Chinese", 2 "English"
     * and 3 "DOUBLE". Any other index also falls back to "NO_LANGUAGE".
     */
    private String languageToKey(int index) {
        if (index == 0) {
            return "NO_LANGUAGE";
        } else if (index == 1) {
            return "Chinese";
        } else if (index == 2) {
            return "English";
        } else if (index == 3) {
            return "DOUBLE";
        } else {
            return "NO_LANGUAGE";
        }
    }
}
