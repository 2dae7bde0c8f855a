/*
 * Binds an audio message row: sender label, duration, time and a play button. A click starts
 * MessagesFragment's offSoundPlayer, wraps the mail content and extra data in a Media and passes
 * it to the VoiceManager supplied by ConversationAdapter. A message counts as outgoing when its
 * sender key equals the adapter's user key.
 */
package com.garvatix.messenger.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvatix.messenger.R;
import com.garvatix.messenger.fragments.MessagesFragment;

import fabrica.api.message.Media;
import fabrica.social.api.response.body.MailInfo;
import fabrica.utils.audio.AudioPlayCallback;
import fabrica.voice.VoiceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationAudioViewHolder extends RecyclerView.ViewHolder implements ConversationAdapter.MailInfoReceiver {

    /**
     * Shared by every holder; formats as 24-hour hours and minutes in the default time zone.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    private static AudioPlayCallback audioCallback ;
    TextView timeText, senderUsernameText, audioDurationText;
    ImageButton playbackAudioButton;

    public ConversationAudioViewHolder(View itemView) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.timeText);
        senderUsernameText = (TextView) itemView.findViewById(R.id.senderName);
        audioDurationText = (TextView) itemView.findViewById(R.id.audioMessageDurationTextView);
        playbackAudioButton = (ImageButton) itemView.findViewById(R.id.playAudioButton);
    }

    @Override
    public void processMailInfo(int position, final MailInfo mailInfo, ConversationAdapter adapter, final VoiceManager manager ) {

        // The listener is replaced on each bind so a recycled row plays the message it now shows.
        playbackAudioButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        MessagesFragment.offSoundPlayer.start();
                        Media media = new Media(mailInfo.mailContent,mailInfo.extraData);
                        manager.play(media,null);

                    }
                });
        Log.v("Audio",mailInfo.senderKey + " " + adapter.getUserKey());
        boolean isOutgoingMessage = mailInfo.senderKey.equals(adapter.getUserKey());
        senderUsernameText.setText(isOutgoingMessage ? "me" : mailInfo.senderUsername);
        // White is set first because rows are recycled; without it a row once used for an outgoing
        // message would stay yellow.
        senderUsernameText.setTextColor(Color.WHITE);
        if(isOutgoingMessage) {
            senderUsernameText.setTextColor(Color.YELLOW);
        }
        // extraData is shown as the length in seconds, for example "12 seconds".
        audioDurationText.setText(mailInfo.extraData + " seconds");
        timeText.setText(formatter.format(new Date(mailInfo.timestamp)));
    }
}
