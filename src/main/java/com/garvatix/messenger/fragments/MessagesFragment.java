/*
 * Runs a messaging screen with a list of mail channels beside the conversation of the selected
 * one, backed by a mail API called on background threads. `initialize` loads the channels, adds
 * placeholder entries and opens the first real channel through `setCurrentChannel`, which resets
 * paging and shows page 0. Scrolling to the end of the conversation pages further back with
 * `fetchMoreMessages`. Text is sent with `sendMessage`, and holding the button records audio that
 * is uploaded and then sent. The current channel, page index and fetch gate are shared between
 * threads and guarded by the fragment's monitor, and every view change is posted to the
 * main-thread `handler`.
 */
package com.garvatix.messenger.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatix.messenger.R;
import com.garvatix.messenger.adapters.ChannelAdapter;
import com.garvatix.messenger.adapters.ChannelHolder;
import com.garvatix.messenger.adapters.ConversationAdapter;

import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.social.api.MailAPI;
import fabrica.social.api.SocialAPI;
import fabrica.social.api.response.body.ListMailChannelsResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailChannelInfo;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.ErrorCode;
import fabrica.utils.staticfile.FileUploadCallback;
import fabrica.utils.staticfile.StaticFileManager;
import fabrica.voice.VoiceManager;

import java.io.IOException;
import java.util.List;

/**
 * `setApis` must be called before `onActivityCreated`, because `initialize` calls `mailAPI` at
 * once and `onCreateView` hands `voiceManager` to the conversation adapter.
 */
public class MessagesFragment extends Fragment {

    private static final String SESSION_KEY = "sessionKey";

    /**
     * Static, so the sound players are shared by every instance and each `onCreate` releases the
     * previous pair before creating new ones.
     */
    public static MediaPlayer onSoundPlayer;
    public static MediaPlayer offSoundPlayer;

    private VoiceManager voiceManager;
    private MailAPI mailAPI;
    private StaticFileManager staticFileManager;
    private MessagesFragmentListener listener;

    private String sessionKey;

    private RecyclerView channelsRecyclerView;
    private RecyclerView messagesRecyclerView;
    private ConversationAdapter conversationAdapter;
    private ChannelAdapter channelAdapter;
    private TextView messageTextView;
    private TextView channelName;
    private ImageButton recordOrSendButton;
    private LinearLayout inputLayout;
    private View selectedChannelView;

    private Handler handler;

    /**
     * The index of the last page loaded for `currentChannel`, so the next fetch asks for this
     * value plus one.
     */
    private int currentPanelIndex = 0;
    private volatile MailChannelInfo currentChannel;

    /**
     * Stops overlapping page requests. It is cleared when a fetch starts and set again only after
     * a non-empty page arrives, or when a channel is reloaded.
     */
    private volatile boolean canFetchMore = true;

    /**
     * The session key travels in the arguments bundle, and `onCreate` reads it back into
     * `sessionKey`.
     */
    public static MessagesFragment newInstance(String sessionKey) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString(SESSION_KEY, sessionKey);
        fragment.setArguments(args);
        return fragment;
    }

    public void setApis(VoiceManager voiceManager, SocialAPI socialAPI, StaticFileManager staticFileManager) {

        this.voiceManager = voiceManager;
        this.mailAPI = socialAPI.mailAPI();
        this.staticFileManager = staticFileManager;
    }

    /**
     * Loads page 0 of a channel off the UI thread, using `senderKey` when present and otherwise
     * `recipientKey` as the peer. Shared state changes only when the request succeeds, so a failed
     * load leaves the previous channel current.
     */
    private void setCurrentChannel(final MailChannelInfo channelInfo) {

        new Thread() {
            @Override
            public void run() {

                APIResponse<ListMailsResponseBody> response = mailAPI.listMailSubjects(channelInfo.mailCategory, channelInfo.senderKey != null ? channelInfo.senderKey : channelInfo.recipientKey, 0, sessionKey);

                if (response.getStatus() == APIResponse.Status.OK) {

                    // Page index, channel and fetch gate change together under the lock, so a
                    // `fetchMoreMessages` running at the same time sees either the old set or the
                    // new one.
                    synchronized (MessagesFragment.this) {
                        currentPanelIndex = 0;
                        currentChannel = channelInfo;
                        canFetchMore = true;
                    }

                    final List<MailInfo> mailInfos = response.getBody().getMailInfoList();

                    // Marks mail read up to the last entry of the page, and skips the call on an
                    // empty page because that has no key.
                    if (mailInfos.size() > 0) {

                        mailAPI.markMailsAsRead(mailInfos.get(mailInfos.size() - 1).mailKey, sessionKey);
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            inputLayout.setVisibility(View.VISIBLE);
                            channelName.setText(currentChannel.channelName);

                            if (selectedChannelView != null) {
                                selectedChannelView.setBackgroundResource(R.drawable.bordered_background_highlighted);
                            } else {

                                // With no selected view yet, as on the first automatic load, the
                                // first visible channel row is highlighted. It matches the channel
                                // loaded, since index 0 is always a server channel.
                                selectedChannelView = channelsRecyclerView.getChildAt(0);

                                if (selectedChannelView != null)
                                    selectedChannelView.setBackgroundResource(R.drawable.bordered_background_highlighted);
                            }

                            // A second post runs the adapter swap on a later pass of the main
                            // loop, after the header and highlight updates above.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    conversationAdapter.setMailInfoList(mailInfos);
                                    conversationAdapter.notifyDataSetChanged();
                                    messagesRecyclerView.scrollToPosition(0);
                                }
                            });
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Copies the channel and page index under the lock before the request, so the response can be
     * checked against them afterwards.
     */
    private void fetchMoreMessages() {

        final MailChannelInfo channel;
        final int panelIndex;

        synchronized (this) {
            canFetchMore = false;
            channel = currentChannel;
            panelIndex = currentPanelIndex;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Requests the page after the last one loaded. For example, with
                // `currentPanelIndex` at 2 it asks for page 3.
                APIResponse<ListMailsResponseBody> response = mailAPI.listMailSubjects(channel.mailCategory, channel.senderKey != null ? channel.senderKey : channel.recipientKey, panelIndex + 1, sessionKey);

                if (response.getStatus() == APIResponse.Status.OK) {

                    synchronized (MessagesFragment.this) {
                        // A page for a channel that has since been switched or reloaded is dropped.
                        if (channel != currentChannel || panelIndex != currentPanelIndex)
                            return;

                        // Advances the page only inside the lock after the staleness check, so two
                        // responses can't both claim the same page.
                        currentPanelIndex++;
                    }
                    final List<MailInfo> mailInfos = response.getBody().getMailInfoList();

                    if (mailInfos.size() > 0) {

                        mailAPI.markMailsAsRead(mailInfos.get(mailInfos.size() - 1).mailKey, sessionKey);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because the user may switch
                                // channels between the post and its run.
                                if (channel == currentChannel)
                                    conversationAdapter.addMails(mailInfos);
                            }
                        });

                        // An empty page or a failed request leaves the gate closed, so scrolling
                        // stops fetching until `setCurrentChannel` resets it.
                        canFetchMore = true;
                    }
                }
            }
        }).start();
    }

    private void initialize() {

        // One button does two jobs. With text typed, a release sends it; with no text, pressing
        // starts a recording and release or cancel stops it.
        recordOrSendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean consumed = true;

                // The text check comes before the stop branch, so a release with text sends the
                // text and never calls `stopRecording`.
                if (event.getAction() == MotionEvent.ACTION_UP && !TextUtils.isEmpty(messageTextView.getText())) {

                    sendMessage(messageTextView.getText().toString());
                    messageTextView.setText("");

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    onSoundPlayer.start();

                    try {
                        // Waits 500 ms on the touch-handling thread after the start sound before
                        // recording begins. An interrupt returns early and no recording starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return consumed;
                    }

                    final SocialEnums.MediaType mediaType = SocialEnums.MediaType.Audio;
                    String fileExt = voiceManager.recorder.getAudioFileExtension();

                    try {

                        String filePath = staticFileManager.getNextTemporaryFilePath(mediaType, fileExt);

                        // The upload callback receives the stored file's key and its `extraData`,
                        // which is passed on as the clip's duration when composing the audio mail.
                        boolean started = voiceManager.recorder.startRecording(filePath, new FileUploadCallback() {

                            @Override
                            public void onSuccess(StaticFileUploadResponseBody responseBody) {

                                String fileKey = responseBody.fileKey;
                                String duration = responseBody.extraData;

                                // Runs on the callback's thread, so the network call is made there
                                // and only the view updates are posted to `handler`.
                                final APIResponse<MailInfo> response = mailAPI.composeMail(currentChannel.mailCategory, SocialEnums.ContentCategory.Audio, fileKey, duration, currentChannel.senderKey != null ? currentChannel.senderKey : currentChannel.recipientKey, false, false, sessionKey);

                                if (response.getStatus() == APIResponse.Status.OK) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onSoundPlayer.start();
                                            conversationAdapter.addMail(response.getBody());
                                            messagesRecyclerView.scrollToPosition(0);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastIfAttached("Server error: " + response.getMessage());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(final ErrorCode errorCode) {
                                // Called from the upload's thread too: the toast is shown on the UI thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastIfAttached("Server error: " + errorCode.toString());
                                    }
                                });
                            }
                        });

                        if (!started)
                            Toast.makeText(getActivity(), "Recording failed!", Toast.LENGTH_SHORT).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Recording failed!", Toast.LENGTH_SHORT).show();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    voiceManager.recorder.stopRecording();

                } else {
                    // Other actions, such as move, are left unconsumed.
                    consumed = false;
                }

                return consumed;
            }
        });

        messageTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Swaps the button image to match what a release will do: send when text is
                // present, record when the field is empty.
                if (!TextUtils.isEmpty(messageTextView.getText()))
                    recordOrSendButton.setBackgroundResource(R.drawable.social_send_now);
                else
                    recordOrSendButton.setBackgroundResource(R.drawable.button_record);
            }
        });

        messageTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean consumed = false;
                // The Done key sends non-empty text and is consumed even when the field is empty,
                // so it never falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (!TextUtils.isEmpty(messageTextView.getText())) {
                        sendMessage(messageTextView.getText().toString());
                        messageTextView.setText("");
                    }

                    consumed = true;
                }

                return consumed;
            }
        });

        // Must exist before the thread below starts, because every background result is posted
        // through it.
        handler = new Handler(getActivity().getMainLooper());

        new Thread() {
            @Override
            public void run() {

                final APIResponse<ListMailChannelsResponseBody> response = mailAPI.listMailChannels(sessionKey);

                if (response.getStatus() == APIResponse.Status.OK) {

                    final List<MailChannelInfo> channelInfoList = response.getBody().getChannelInfoList();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            channelAdapter.setChannelInfos(channelInfoList);
                            channelAdapter.notifyDataSetChanged();
                            conversationAdapter.setUserKey(response.getBody().getRecipientKey());

                            boolean hasClan = false;

                            for (int i = 0; i < channelInfoList.size(); ++i) {

                                // Any Group channel whose recipient key isn't "GLOBAL" counts as a
                                // clan, and then the clan placeholder is not added.
                                if (channelInfoList.get(i).mailCategory == SocialEnums.MailCategory.Group && !channelInfoList.get(i).recipientKey.equals("GLOBAL")) {
                                    hasClan = true;
                                    break;
                                }
                            }

                            MailChannelInfo friendInfo = new MailChannelInfo();
                            friendInfo.channelName = "Add friends!";
                            friendInfo.recipientKey = "#FRIEND";
                            friendInfo.mailCategory = SocialEnums.MailCategory.Personal;
                            // With no server channels the placeholders go in at index 0.
                            final boolean hasChannels = !channelInfoList.isEmpty();
                            // Placeholders go at index 1 behind the first server channel. Server
                            // list [A, B] becomes [A, F, B], then [A, C, F, B] when a clan entry
                            // is added; an empty list becomes [F], then [C, F].
                            channelInfoList.add(hasChannels ? 1 : 0, friendInfo);

                            if (!hasClan) {

                                MailChannelInfo clanInfo = new MailChannelInfo();
                                clanInfo.channelName = "Join a clan!";
                                clanInfo.recipientKey = "#CLAN";
                                clanInfo.mailCategory = SocialEnums.MailCategory.Group;
                                channelInfoList.add(hasChannels ? 1 : 0, clanInfo);
                            }

                            // Passed to the adapter again because the list now holds the
                            // placeholders, but `notifyDataSetChanged` is not called a second time
                            // here.
                            channelAdapter.setChannelInfos(channelInfoList);

                            // When server channels exist, index 0 is one of them, never a
                            // placeholder, because both placeholders go in at index 1.
                            if (hasChannels)
                                setCurrentChannel(channelInfoList.get(0));
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new instance releases the static players left by the previous one before replacing
        // them.
        if (onSoundPlayer != null)
            onSoundPlayer.release();
        if (offSoundPlayer != null)
            offSoundPlayer.release();
        onSoundPlayer = MediaPlayer.create(getActivity(), R.raw.radio_on);
        offSoundPlayer = MediaPlayer.create(getActivity(), R.raw.radio_off);

        if (getArguments() != null) {
            sessionKey = getArguments().getString(SESSION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        channelsRecyclerView = (RecyclerView) view.findViewById(R.id.channelsRecyclerView);
        messagesRecyclerView = (RecyclerView) view.findViewById(R.id.messagesRecyclerView);
        messageTextView = (TextView) view.findViewById(R.id.sendMessageTextView);
        recordOrSendButton = (ImageButton) view.findViewById(R.id.sendMessageButton);
        channelName = (TextView) view.findViewById(R.id.channelName);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reversed, so adapter position 0 sits at the bottom and `scrollToPosition(0)` shows it
        // after each load or send.
        layoutManager.setReverseLayout(true);
        messagesRecyclerView.setLayoutManager(layoutManager);
        messagesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        channelsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        channelsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        conversationAdapter = new ConversationAdapter(getActivity(), voiceManager);
        messagesRecyclerView.setAdapter(conversationAdapter);

        messagesRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // Fetches once the highest adapter position is on screen, at the top because the
                // layout is reversed. For example, 5 visible rows starting at position 15 of 20
                // give 20 ≥ 20. `canFetchMore` stops repeat calls while a page is in flight.
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && canFetchMore)
                    fetchMoreMessages();
            }
        });

        inputLayout = (LinearLayout) view.findViewById(R.id.inputLayout);

        channelAdapter = new ChannelAdapter(new ChannelAdapter.ChannelClickedListener() {
            @Override
            public void onChannelClicked(MailChannelInfo channelInfo, View channelView) {

                // Clears the old highlight before the branch, so a click on a placeholder also
                // leaves no channel highlighted.
                if (selectedChannelView != null)
                    selectedChannelView.setBackgroundResource(R.drawable.bordered_background);

                // Placeholder rows are told apart by their recipient keys and go to the host
                // activity instead of loading mail. Only a real channel updates
                // `selectedChannelView`.
                if (channelInfo.recipientKey.equals("#CLAN"))
                    listener.onAddClanRequested();
                else if (channelInfo.recipientKey.equals("#FRIEND")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAddFriendRequested();
                        }
                    });
                } else {
                    selectedChannelView = channelView;
                    setCurrentChannel(channelInfo);
                }
            }
        });

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen by popping the host's back stack, which assumes this fragment
                // was added to it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        channelsRecyclerView.setAdapter(channelAdapter);

        return view;
    }

    /**
     * Shows a short toast, unless the fragment was detached while a request was in flight.
     */
    private void toastIfAttached(String text) {
        Activity activity = getActivity();
        if (activity != null)
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Composes a text mail to the current channel's peer on a new thread. On success the returned
     * mail is added to the conversation; otherwise the server message is shown.
     */
    private void sendMessage(final String message) {

        new Thread() {

            @Override
            public void run() {

                final APIResponse<MailInfo> response = mailAPI.composeMail(currentChannel.mailCategory, SocialEnums.ContentCategory.Text,
                        message,
                        null, currentChannel.senderKey != null ? currentChannel.senderKey : currentChannel.recipientKey, false, false,
                        sessionKey);

                if (response.getStatus() == APIResponse.Status.OK) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            conversationAdapter.addMail(response.getBody());
                            messagesRecyclerView.scrollToPosition(0);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            toastIfAttached("Server error: " + response.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here rather than in `onCreateView` because it needs both the inflated views and
        // `getActivity()` for the handler's looper.
        initialize();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement `MessagesFragmentListener`, and the cast failure is
            // rethrown with a message naming the activity.
            listener = (MessagesFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MessagesFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared on detach. A clan placeholder click calls `listener` directly, while a friend
        // click calls it in a posted runnable.
        listener = null;
    }

    /**
     * Handles a new mail for a key. If the key belongs to the open channel, that channel is
     * reloaded from page 0; otherwise the first visible channel row with that recipient key gets
     * its pending count raised.
     */
    public void updateChannel(String mailKey) {

        if (currentChannel != null) {

            if (mailKey.equals(currentChannel.senderKey) || mailKey.equals(currentChannel.recipientKey)) {
                setCurrentChannel(currentChannel);
                return;
            }

            // Walks only the rows currently attached to the list, so a channel scrolled out of
            // view gets no count.
            for (int i = 0; i < channelsRecyclerView.getChildCount(); ++i) {

                ChannelHolder child = (ChannelHolder) channelsRecyclerView.getChildViewHolder(channelsRecyclerView.getChildAt(i));

                if (child != null && child.getChannelInfo().recipientKey.equals(mailKey)) {
                    child.increasePendinmessages();
                    break;
                }
            }
        }
    }

    /**
     * Implemented by the host activity to handle clicks on the "Add friends!" and "Join a clan!"
     * placeholder rows.
     */
    public interface MessagesFragmentListener {
        void onAddFriendRequested();

        void onAddClanRequested();
    }
}
