/*
 * Shows a conversation in a RecyclerView with three row kinds: day separators, text messages and
 * other (audio) messages. setMailInfoList takes a list with the newest message at index 0 and
 * inserts separator entries into it. getItemViewType then picks 0, 1 or 2 for each entry, and
 * onCreateViewHolder builds the matching holder. Binding hands each entry, its index, this adapter
 * and the VoiceManager to that holder, which reads the user key and neighbouring entries back
 * through this adapter.
 */
package com.garvatix.messenger.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvatix.messenger.R;

import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.voice.VoiceManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<MailInfo> infoList;
    private VoiceManager manager;
    private String userKey;

    public void setUserKey (String key) {
        this.userKey = key;
    }
    public String getUserKey() {
        return userKey;
    }
    public ConversationAdapter(Context context, VoiceManager manager ) {
        this.context = context;
        this.manager = manager;
    }
    public MailInfo getMailInfoAt (int position) {
        // Returns null instead of throwing for out-of-range positions, so holders can probe
        // neighbours such as position + 1.
        return position < 0 || position >= infoList.size() ? null : infoList.get(position);
    }
    public void setMailInfoList (List<MailInfo> list) {
        this.infoList = list;
        // An empty MailInfo (timestamp 0) is inserted as a date separator at each day boundary
        if(infoList.size() > 1) {
            long lastTimeStamp = infoList.get(0).timestamp;
            for ( int i =0; i < infoList.size(); i++) {
                MailInfo info = infoList.get(i);
                // Time is measured from the message that opened the current group, not by calendar
                // day: with index 0 at time T and the next message at T minus 30 hours, days is 1,
                // so a separator goes in at that index; the loop then meets the same message at i
                // + 1 with days 0 and moves on.
                long days = TimeUnit.DAYS.convert(lastTimeStamp - info.timestamp, TimeUnit.MILLISECONDS);
                if ( days > 0 ) {
                    lastTimeStamp = info.timestamp;
                    infoList.add(i,new MailInfo());
                }
            }
        }
    }
    public void addMail(MailInfo mailInfo) {
        if(infoList != null) {
            // New mail goes to index 0, the newest end, without a separator check.
            infoList.add(0,mailInfo);
            notifyDataSetChanged();
        }
    }
    public void addMails(List<MailInfo> moreMails) {
        if(infoList != null) {
            // Appended after the last entry; no separators are inserted for them.
            infoList.addAll(moreMails);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        MailInfo mail = infoList.get(position);
        // A zero timestamp marks a separator, and any content category other than Text gets the
        // audio layout.
        return  mail.timestamp == 0 ? 0
                : mail.contentCategory == SocialEnums.ContentCategory.Text ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder mailInfoReceiver = null;
        switch (i) {
            case 0:
                View dateLayout = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.card_date,viewGroup, false);
                mailInfoReceiver = new ConversationDateDelimiterViewHolder(dateLayout);
                break;
            case 1:
                View messageLayout = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.message_card, viewGroup,false);
                mailInfoReceiver = new ConversationViewHolder(messageLayout);
                break;
            case 2:
                View audioLayout = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.message_audio, viewGroup,false);
                mailInfoReceiver = new ConversationAudioViewHolder(audioLayout);
                break;

        }
        return mailInfoReceiver;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder conversationViewHolder, int index) {
        MailInfo mailInfo = infoList.get(index);
        ((MailInfoReceiver)conversationViewHolder).processMailInfo(index,mailInfo,this,manager);


    }
    @Override
    public int getItemCount() {
        return infoList == null ? 0 : infoList.size();
    }
    public interface MailInfoReceiver {
        void processMailInfo(int index,MailInfo mailInfo,ConversationAdapter adapter, VoiceManager manager);
    }

}
