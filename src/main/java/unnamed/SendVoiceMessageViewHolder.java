/*
 * Binds one sent voice-message row. createCurrentView builds the view once, and init rebinds it
 * for each message shown, so every visual state is set on both branches. Playback goes through the
 * inherited playVoiceEngine, which plays by list position and records the playing message id. Each
 * bind reads that id to choose between the animated and the static icon.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.ui.chat.vh.send.SendVoiceViewHolder;

import java.util.List;

/**
 * Row of a voice message the user sent: its length, playing on tap, and its text once converted.
 */
public final class SendVoiceMessageViewHolder extends SendVoiceViewHolder {

    private TextView voiceView;
    private TextView wordsView;

    @Override
    public View createCurrentView(Context context) {
        // The duration label sits above the converted text; createRow wraps this column into the
        // row, and the list uses its result.
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        voiceView = new TextView(context);
        voiceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        content.addView(voiceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        wordsView = new TextView(context);
        content.addView(wordsView);
        return createRow(context, true, content);
    }

    @Override
    public void init(final Context context, final int position, List<ConversationMessage> messages, Boolean showSelect) {
        final ConversationMessage message = messages.get(position);
        bindRow(context, position, messages, showSelect);
        // The duration is followed by a double quote, so a duration of 7 shows as 7".
        voiceView.setText(message.getDuration() + "\"");
        setVoiceViewLength(context, message, voiceView);
        // A row counts as playing only when the engine exists, is playing and its recorded id
        // equals this message's id. Every other row gets the static icon, which also resets a
        // recycled row that was showing the animation.
        boolean playingThis = playVoiceEngine != null && playVoiceEngine.isPlaying()
                && playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id();
        if (playingThis) {
            AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.mx_voice_from_icon_anim);
            voiceView.setCompoundDrawablesWithIntrinsicBounds(null, null, animation, null);
            animation.start();
        } else {
            voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_icon_others_voice4, 0);
        }
        // With no engine a tap does nothing. Tapping the playing message stops it. Tapping any
        // other message stops whatever is playing, plays this position and records its id, which
        // later binds read.
        rowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playVoiceEngine == null) {
                    return;
                }
                playVoiceEngine.setNeedLoop(false);
                if (playVoiceEngine.isPlaying() && playVoiceEngine.getPlayingVoiceMessageId() == message.getMessage_id()) {
                    playVoiceEngine.stopPlayVoice();
                } else {
                    if (playVoiceEngine.isPlaying()) {
                        playVoiceEngine.stopPlayVoice();
                    }
                    playVoiceEngine.playVoice(position);
                    playVoiceEngine.setPlayingVoiceMessageId(message.getMessage_id());
                }
            }
        });
        // The text shows only when the convert state is 2 and the words are non-empty. Otherwise
        // the view is hidden, so a recycled row keeps no earlier message's text.
        if (message.getVoiceConvertState() == 2 && !TextUtils.isEmpty(message.getVoiceConvertWords())) {
            wordsView.setText(message.getVoiceConvertWords());
            wordsView.setVisibility(View.VISIBLE);
        } else {
            wordsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setImgbtnView(Boolean showSelect, Boolean selected) {
        setRowSelected(showSelect, selected);
    }
}
