/*
 * Labels a day separator row by looking at the entry after it through ConversationAdapter.
 */
package com.garvatix.messenger.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvatix.messenger.R;

import fabrica.social.api.response.body.MailInfo;
import fabrica.voice.VoiceManager;

import java.util.concurrent.TimeUnit;

public class ConversationDateDelimiterViewHolder extends RecyclerView.ViewHolder implements ConversationAdapter.MailInfoReceiver {
    TextView dateView;
    public ConversationDateDelimiterViewHolder(View itemView) {
        super(itemView);
            dateView =  (TextView) itemView.findViewById(R.id.dateDelim);
    }

    @Override
    public void processMailInfo(int position, MailInfo mailInfo, ConversationAdapter adapter, VoiceManager manager) {
            // The separator sits above the message it introduces, so the next entry gives its
            // time; with none after it the label is "today".
            MailInfo m = adapter.getMailInfoAt(position + 1);
            if (m == null) {
                dateView.setText("today");
            } else {
                MailInfo first = adapter.getMailInfoAt(0);
                // Counts whole days back from the newest entry at index 0: a gap of 50 hours gives
                // 2 and "2 days ago", while 30 hours gives "1 day ago".
                long days = TimeUnit.DAYS.convert(first.timestamp - m.timestamp, TimeUnit.MILLISECONDS);
                dateView.setText("" + days + " day" + ( days > 1 ? "s": "") + " ago");
            }
        }
}
