/*
 * Binds a text message row with its content, sender label and HH:mm time, using yellow text for
 * the user's own messages and white for others.
 */
package com.garvatix.messenger.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvatix.messenger.R;

import fabrica.social.api.response.body.MailInfo;
import fabrica.voice.VoiceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConversationViewHolder extends RecyclerView.ViewHolder implements ConversationAdapter.MailInfoReceiver {

    /**
     * One formatter shared by all rows, using the default time zone.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    TextView timeText, messageText, senderUsernameText;

    public ConversationViewHolder(View itemView) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.timeText);
        messageText = (TextView) itemView.findViewById(R.id.messageText);
        senderUsernameText = (TextView) itemView.findViewById(R.id.senderName);
    }

    @Override
    public void processMailInfo(int position, MailInfo mailInfo, ConversationAdapter adapter, VoiceManager manager) {
        // Outgoing means the sender key equals the user key set on the adapter; such rows show
        // "me" instead of the sender username.
        boolean isOutgoingMessage = mailInfo.senderKey.equals(adapter.getUserKey());
        messageText.setText(mailInfo.mailContent);
        senderUsernameText.setText(isOutgoingMessage ? "me" : mailInfo.senderUsername);
        timeText.setText(formatter.format(new Date(mailInfo.timestamp)));
        // Both colours are reset to white before the check because holders are reused, so a row
        // that last showed an outgoing message would otherwise stay yellow.
        messageText.setTextColor(Color.WHITE);
        senderUsernameText.setTextColor(Color.WHITE);
        if(isOutgoingMessage) {
            messageText.setTextColor(Color.YELLOW);
            senderUsernameText.setTextColor(Color.YELLOW);
        }
    }
}
