package com.garvatix.messenger.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatix.messenger.R;

import fabrica.social.api.response.body.MailChannelInfo;
import fabrica.social.constants.SocialEnums;

public class ChannelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ChannelAdapter.ChannelClickedListener listener;
    private TextView channelName;
    private ImageView channelIcon;
    private Button pendingMessagesCount;
    private int pendingMessages;
    private MailChannelInfo channelInfo;

    public ChannelHolder(View itemView, ChannelAdapter.ChannelClickedListener listener) {
        super(itemView);
        this.listener = listener;

        channelName = (TextView) itemView.findViewById(R.id.channelTextView);
        channelIcon = (ImageView) itemView.findViewById(R.id.channelIcon);
        pendingMessagesCount = (Button) itemView.findViewById(R.id.pendingMessagesCount);
        itemView.setOnClickListener(this);
    }

    public void setChannelInfo(MailChannelInfo mailChannelInfo) {
        this.channelInfo = mailChannelInfo;
        // Holders are recycled, so hide the badge first. Otherwise a channel with no unread mail
        // would show the previous row's count.
        pendingMessagesCount.setVisibility(View.INVISIBLE);
        if (mailChannelInfo.numUnreadMails > 0) {
            // Seeds the counter that increasePendinmessages adds to. For example, 3 unread
            // followed by one increase shows "4".
            this.pendingMessages = (int) mailChannelInfo.numUnreadMails;
            pendingMessagesCount.setText("" + mailChannelInfo.numUnreadMails);
            pendingMessagesCount.setVisibility(View.VISIBLE);
        }
        // Only Personal and Group set the icon and name. Only Personal sets the text colour.
        if(mailChannelInfo.mailCategory == SocialEnums.MailCategory.Personal) {
            channelIcon.setImageResource(R.drawable.chan_user);
            channelName.setText(mailChannelInfo.channelName);
            channelName.setTextColor(Color.rgb(240,240,240));
        } else if (mailChannelInfo.mailCategory == SocialEnums.MailCategory.Group) {
            channelIcon.setImageResource(R.drawable.chan_clan);
            channelName.setText(mailChannelInfo.channelName);
        }
    }
    @Override
    public void onClick(View channelRow) {
        if(listener != null) {
            listener.onChannelClicked(channelInfo,channelRow);
            pendingMessagesCount.setVisibility(View.INVISIBLE);
            pendingMessages = 0;
        }
    }
    public MailChannelInfo getChannelInfo() {
        return channelInfo;
    }
    /**
     * Shows the badge even if it was hidden, counting on from the last seeded or cleared value.
     */
    public void increasePendinmessages () {
        pendingMessages++;
        pendingMessagesCount.setVisibility(View.VISIBLE);
        pendingMessagesCount.setText(""+pendingMessages);
    }
}
