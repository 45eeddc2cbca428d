/*
 * Provides a press-and-hold dictation panel that puts speech-recognizer output into an editable
 * text field. Holding the voice area asks for RECORD_AUDIO; once it is granted, recording starts
 * and the panel switches to its recording look, and releasing the area stops the recognizer. Each
 * JSON result is parsed to text, merged with earlier segments by sequence number and inserted into
 * voiceBaseText at the cursor position saved when recording began. setViewShow switches among
 * three states (idle, recording, editing) by toggling the hint, the buttons, the press circle and
 * the provision text. Clear, cancel, finish and content clicks are reported through
 * SpeechCallback, so the host must call setCallBackListener, and also setPermissionRequest before
 * a press can start recording.
 */
package com.welbefen.kit.internal.im.view;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.KitCommonUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ResourceUtils;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AccountHolder;

/**
 * Inflates its own layout in every constructor, so the child views and the recognizer exist as
 * soon as the view is built.
 */
public class SpeechInputView extends LinearLayout {
    /**
     * setViewShow switches on these values; any other value changes no visibility and only moves
     * the cursor.
     */
    public static final int STATE_EDITING = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    private View contentView;
    private RelativeLayout voiceLayout;
    private ConversationEditText contentEditText;
    private TextView clearButton;
    private View cancelButton;
    private TextView finishButton;
    private TextView hintView;
    private ImageView waveView;
    /**
     * Set when recording starts and when the press ends; stopRecording compares them to detect
     * presses shorter than 1000 ms.
     */
    private long startTimeMillis;
    private long endTimeMillis;
    /**
     * Set for recognizer error codes 20001 to 20003 and reset to false after each start of
     * listening.
     */
    private boolean networkError;
    private View pressView;
    private TextView technicalProvisionView;
    private SpeechRecognizer recognizer;
    /**
     * Recognized text keyed by each result's "sn" value; handleResult concatenates the values in
     * map order to rebuild the whole utterance.
     */
    private HashMap<String, String> resultSegments;
    /**
     * Text already in the field before the current dictation; setVoiceContent inserts new results
     * into it and replaces it with the final text.
     */
    private String voiceBaseText = "";
    private SpeechCallback callback;
    /**
     * Without this, ACTION_DOWN does nothing, so recording can never start.
     */
    private PermissionRequest permissionRequest;
    private Context context;
    /**
     * Selection start captured when listening begins; it is the insertion point into
     * voiceBaseText.
     */
    private int cursorPosition;
    private View divideView;

    /**
     * On API 10 and below the input type is set to TYPE_NULL; on newer versions the keyboard is
     * suppressed by calling the method reflectively with false.
     */
    public void disableSoftInput() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.contentEditText.setInputType(InputType.TYPE_NULL);
        } else {
            // Hidden EditText methods differ between platform versions, so both are tried
            try {
                // getMethod finds only public methods; if the name is absent, the
                // NoSuchMethodException is swallowed and the second attempt still runs.
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(contentEditText, false);
            } catch (Exception e) {
            }
            try {
                Method setSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(contentEditText, false);
            } catch (Exception e) {
            }
        }
    }

    public void setCallBackListener(SpeechCallback callback) {
        this.callback = callback;
    }

    /**
     * onResult receives only the newest segment's text, not the merged text; onContentClick fires
     * only when the trimmed field text is non-empty; onFinish gets the trimmed text before the
     * field is cleared.
     */
    public interface SpeechCallback {
        public void onClear();
        public void onResult(String text, boolean isLast);
        public void onCancel();
        public void onFinish(String text);
        public void onContentClick(String baseText);
    }

    public void setContentEditTextInvisible() {
        if (contentEditText != null) {
            contentEditText.setVisibility(INVISIBLE);
        }
    }

    public void setDivideViewShownStatus(int visibility) {
        if (divideView != null) {
            divideView.setVisibility(visibility);
        }
    }

    public SpeechInputView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SpeechInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SpeechInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void setPermissionRequest(PermissionRequest permissionRequest) {
        this.permissionRequest = permissionRequest;
    }

    private int counter = 0;

    /**
     * The layout is inflated without a parent and then added with match-parent width and
     * wrap-content height, so those params replace any set on the layout root.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.mx_speech_input_layout, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        contentEditText = (ConversationEditText) contentView.findViewById(R.id.et_voice_content);
        voiceLayout = (RelativeLayout) contentView.findViewById(R.id.rl_voice);
        clearButton = (TextView) contentView.findViewById(R.id.tv_voice_empty);
        cancelButton = contentView.findViewById(R.id.tv_voice_cancel);
        finishButton = (TextView) contentView.findViewById(R.id.tv_voice_finish);
        hintView = (TextView) contentView.findViewById(R.id.tv_hint);
        waveView = (ImageView) contentView.findViewById(R.id.view_wave);
        pressView = contentView.findViewById(R.id.speech_input_press_view);
        technicalProvisionView = (TextView) contentView.findViewById(R.id.tv_technical_provision);
        // The press circle is tinted with the current theme colour, so it follows skin changes
        // made before the view is built.
        GradientDrawable drawable = ThemeUtils.changeCircleShapeDrawableColor(getContext(), R.drawable.mx_common_circle_shape, MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext()));
        pressView.setBackground(drawable);
        divideView = contentView.findViewById(R.id.divideView);
        contentEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String baseText = contentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(baseText)) {
                    callback.onContentClick(baseText);
                }
            }
        });
        initRecognizer();
        setupListeners();
    }

    /**
     * The speech utility is registered only when the app id string resource is non-empty, but the
     * recognizer is created in either case; if it comes back null, the grant handler shows a toast
     * instead of recording.
     */
    private void initRecognizer() {
        String xunfeiAppId = ResourceUtils.getStringByName(context, "xunfei_appid");
        if (!TextUtils.isEmpty(xunfeiAppId)) {
            SpeechUtility.createUtility(context, "appid=" + xunfeiAppId);
        }
        // LinkedHashMap keeps first-insertion order, and a repeated sn overwrites its value
        // without moving it, so a revised segment replaces its text in place.
        resultSegments = new LinkedHashMap<>();
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        applyRecognizerParameters();
    }

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int errCode) {
        }
    };

    /**
     * Expects {"ws":[{"cw":[{"w":...}]},...]} and takes the first candidate of each word; for ws
     * entries "he" and "llo" it returns "hello". On a parse error it returns whatever was appended
     * before the failure, possibly "".
     */
    private String parseResultJson(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject jsonStr = new JSONObject(tokener);
            JSONArray ws = jsonStr.getJSONArray("ws");
            int len = ws.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = ws.getJSONObject(i);
                JSONArray objAry = obj.getJSONArray("cw");
                JSONObject subObj = objAry.getJSONObject(0);
                String words = subObj.getString("w");
                text.append(words);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    /**
     * The result string is parsed twice: once for the text and once for "sn", which optString
     * turns into "" when absent.
     */
    private void handleResult(RecognizerResult results, boolean isLast) {
        String text = parseResultJson(results.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Segments are keyed by their sequence number so that later results replace earlier ones
        resultSegments.put(sn, text);

        // For segments sn 1 "hello" and sn 2 "world", the field gets "helloworld" while the
        // callback still gets only "world".
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : resultSegments.keySet()) {
            resultBuffer.append(resultSegments.get(key));
        }
        setVoiceContent(resultBuffer.toString(), isLast);

        if (isLast) {
            // Cleared after the last result so the next recording starts with no segments.
            resultSegments.clear();
        }
        callback.onResult(text, isLast);
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // The state after speech ends depends only on whether the field holds non-blank text.
            if (!TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                setViewShow(STATE_EDITING);
            } else {
                setViewShow(STATE_IDLE);
            }
            MXLog.e("VoiceBottomDialog", "说完了");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            handleResult(results, isLast);
        }

        @Override
        public void onError(SpeechError error) {
            // Only codes 20001 to 20003 inclusive are treated as network failures and shown as a
            // toast; other errors are ignored here.
            if (error.getErrorCode() >= 20001 && error.getErrorCode() < 20004) {
                networkError = true;
                KitCommonUtils.showToast(getContext(), getContext().getString(R.string.mx_label_network_not_avaliable), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
        }
    };

    private void setupListeners() {
        // Returning true consumes every event of the gesture, so ACTION_UP and ACTION_CANCEL reach
        // this listener after ACTION_DOWN.
        voiceLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (permissionRequest != null) {
                            // Recording starts only inside onGranted, not directly on ACTION_DOWN.
                            permissionRequest.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    if (null == recognizer) {
                                        KitCommonUtils.showToast(context, "初始化失败", Toast.LENGTH_SHORT);
                                        return;
                                    }
                                    startTimeMillis = System.currentTimeMillis();
                                    setViewShow(STATE_RECORDING);
                                    // Parameters are set again before every start so each session
                                    // runs with the same settings.
                                    applyRecognizerParameters();
                                    int ret = recognizer.startListening(recognizerListener);
                                    if (ret != 0) {
                                        KitCommonUtils.showToast(context, "听写失败,错误码=" + ret, Toast.LENGTH_SHORT);
                                    }
                                    networkError = false;
                                    // The cursor position is read after listening starts;
                                    // setVoiceContent uses it as the insertion point for every
                                    // result of this session.
                                    cursorPosition = contentEditText.getSelectionStart();
                                }

                                @Override
                                public void onDenied(List<String> deniedPermissions) {

                                }

                                @Override
                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                    PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                }
                            });

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // CANCEL is handled like UP, so recording also stops when a parent takes
                        // over the gesture.
                        stopRecording();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Clearing resets the field, the base text and the stored segments together, so the next
        // dictation does not rebuild old text.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                contentEditText.setText("");
                voiceBaseText = "";
                setViewShow(STATE_IDLE);
                resultSegments.clear();
                callback.onClear();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });

        // The callback runs before the reset so it receives the text; afterwards, the base text,
        // the segments and the field are emptied and the panel is idle.
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = contentEditText.getText().toString().trim();
                callback.onFinish(text);
                resultSegments.clear();
                voiceBaseText = "";
                contentEditText.setText("");
                setViewShow(STATE_IDLE);
            }
        });
    }

    private void applyRecognizerParameters() {
        if (recognizer == null) return;
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", "cloud");
        // JSON results are required by parseResultJson and by the "sn" lookup in handleResult.
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("vad_bos", "6000");
        recognizer.setParameter("vad_eos", "6000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("audio_format", "wav");
    }

    /**
     * The state is chosen from the current field text before stopping, so the buttons update
     * immediately on release.
     */
    private void stopRecording() {
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            setViewShow(STATE_IDLE);
        } else {
            setViewShow(STATE_EDITING);
        }
        this.endTimeMillis = System.currentTimeMillis();
        if (this.recognizer == null) return;
        // A press released 600 ms after start with the finish button hidden shows the too-short
        // toast; stopListening is still called either way.
        if (this.endTimeMillis - this.startTimeMillis < 1000 && finishButton.getVisibility() != VISIBLE) {
            KitCommonUtils.showToast(getContext(), getContext().getString(R.string.mx_toast_msg_too_short), Toast.LENGTH_SHORT);
        }
        recognizer.stopListening();
    }

    /**
     * Only the hint view, the three buttons, the press circle, the provision text and the field
     * hint change between states; the field text itself is left alone.
     */
    public void setViewShow(int state) {

        switch (state) {
            case STATE_IDLE:
                contentEditText.setHint("");
                hintView.setVisibility(VISIBLE);
                cancelButton.setVisibility(VISIBLE);
                clearButton.setVisibility(GONE);
                finishButton.setVisibility(GONE);
                pressView.setVisibility(INVISIBLE);
                technicalProvisionView.setVisibility(INVISIBLE);
                break;
            case STATE_RECORDING:
                contentEditText.setHint(getContext().getString(R.string.mx_conversation_sppech_input_hint));
                hintView.setVisibility(INVISIBLE);
                cancelButton.setVisibility(GONE);
                clearButton.setVisibility(GONE);
                finishButton.setVisibility(GONE);
                pressView.setVisibility(VISIBLE);
                // The provision text is shown only when its string resource is non-empty, and
                // otherwise hidden while recording.
                String technicalProvisionStr = ResourceUtils.getStringByName(getContext(), "mx_speech_input_technical_provision_text");
                if (!TextUtils.isEmpty(technicalProvisionStr)) {
                    technicalProvisionView.setText(technicalProvisionStr);
                    technicalProvisionView.setVisibility(VISIBLE);
                } else {
                    technicalProvisionView.setVisibility(INVISIBLE);
                }
                break;
            case STATE_EDITING:
                contentEditText.setHint("");
                contentEditText.requestFocus();
                hintView.setVisibility(INVISIBLE);
                cancelButton.setVisibility(GONE);
                clearButton.setVisibility(VISIBLE);
                finishButton.setVisibility(VISIBLE);
                pressView.setVisibility(INVISIBLE);
                technicalProvisionView.setVisibility(INVISIBLE);
                break;
        }

        // Moves the cursor to the length of the trimmed text so typing continues after the
        // content.
        String baseText = contentEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(baseText)) {
            contentEditText.setSelection(baseText.length());
        }
    }

    /**
     * Besides changing visibility, this empties the field and the base text and returns to idle,
     * so showing the panel again starts fresh.
     */
    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
        contentEditText.setText("");
        voiceBaseText = "";
        setViewShow(STATE_IDLE);
    }

    /**
     * With voiceBaseText "abcdef", cursorPosition 3 and voice "XY", the field becomes "abcXYdef"
     * with the cursor at 5; if cursorPosition is past the base text's end, the voice is appended
     * and the cursor goes to the end.
     */
    public void setVoiceContent(String voice, boolean isLast) {
        if (!TextUtils.isEmpty(voice)) {
            int content_length;
            // Recognized text is inserted at the cursor position recorded when recording started
            if (cursorPosition <= voiceBaseText.length()) {
                String baseTextBeforeCursor = voiceBaseText.substring(0, cursorPosition);
                String baseTextAfterCursor = voiceBaseText.substring(cursorPosition);
                content_length = (baseTextBeforeCursor + voice).length();
                voice = baseTextBeforeCursor + voice + baseTextAfterCursor;
            } else {
                voice = voiceBaseText + voice;
                content_length = voice.length();
            }
            contentEditText.setText(voice);
            contentEditText.setSelection(content_length);
        }
        // On the last result, a non-empty voice string leads to editing and an empty one to idle.
        if (isLast) {
            if (!TextUtils.isEmpty(voice)) {
                setViewShow(STATE_EDITING);
            } else {
                setViewShow(STATE_IDLE);
            }
            // The final trimmed field text becomes the new base, so the next dictation inserts
            // into everything recognized so far.
            voiceBaseText = contentEditText.getText().toString().trim();
        }
    }

    /**
     * Non-empty text becomes the base text and is put into the emptied field through
     * AccountHolder.insertText; null or empty input clears both.
     */
    public void setBaseText(String baseText) {
        if (!TextUtils.isEmpty(baseText)) {
            this.voiceBaseText = baseText;
            contentEditText.setText("");
            AccountHolder.insertText(contentEditText, baseText, 99999);
        } else {
            this.voiceBaseText = "";
            contentEditText.setText("");
        }
    }
}
