/*
 * Shows a list of MailChannelInfo entries in a RecyclerView, one R.layout.channels row each, and
 * passes the click listener given at construction to every ChannelHolder it creates so rows can
 * report clicks. The list is set from outside and can be read back through its getter.
 */
package com.garvatix.messenger.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvatix.messenger.R;

import fabrica.social.api.response.body.MailChannelInfo;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelHolder> {
    public interface ChannelClickedListener {
        void onChannelClicked(MailChannelInfo channelInfo, View channelRow);
    }
    List<MailChannelInfo> channelInfos;
    private ChannelClickedListener listener;

    public ChannelAdapter(ChannelClickedListener listener) {
        this.listener = listener;
    }
    /**
     * Keeps the given list by reference and does not notify the view of the change.
     */
    public void setChannelInfos(List<MailChannelInfo> infos) {
        channelInfos = infos;
    }
    public List<MailChannelInfo> getChannelInfos() {
        return channelInfos;
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.channels, viewGroup, false);
        return new ChannelHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ChannelHolder viewHolder, int i) {
        MailChannelInfo mailChannelInfo = channelInfos.get(i);
        viewHolder.setChannelInfo(mailChannelInfo);
    }

    @Override
    public int getItemCount() {
        // A null list, before any set call, shows as zero rows.
        return channelInfos == null ? 0 : channelInfos.size();
    }
}
