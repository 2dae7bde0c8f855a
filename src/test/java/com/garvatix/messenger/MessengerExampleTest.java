/*
 * Drives MessengerExampleActivity under Robolectric against the social mockup, starting it with
 * the guest session key. Each test builds the activity through start and then polls with waitFor,
 * which sleeps and drains the main looper until a condition holds, because the fragment calls the
 * mockup on worker threads. The first test checks the channel order, sending a text mail and
 * paging without duplicates. The second records audio by touching the send button, checks the
 * uploaded mail and its playback, then checks that a press shorter than a second adds no mail.
 */
package com.garvatix.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.garvatix.messenger.adapters.ChannelAdapter;
import com.garvatix.messenger.adapters.ConversationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import fabrica.C;
import fabrica.social.api.response.body.MailChannelInfo;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The messenger example on the social mockup, for its seeded guest session.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerExampleTest {
	@Test
	public void listsMailChannelsAndShowsASentMessageAsTheUsersOwnOnce() throws Exception {
		MessengerExampleActivity activity = start();

		// The guest leads the clan "mdk" and has the three seeded friends; the fragment adds a row.
		final RecyclerView channels = (RecyclerView) activity.findViewById(R.id.channelsRecyclerView);
		List<String> names = new ArrayList<String>();
		for (MailChannelInfo channel : ((ChannelAdapter) channels.getAdapter()).getChannelInfos()) {
			names.add(channel.channelName);
		}
		// The clan channel comes first, then the added row, then the friends, and the assertion is
		// on that exact order.
		assertEquals("[mdk, Add friends!, KoolGuy, KoolGal, KoolKid]", names.toString());
		// The first channel, mdk, is expected to be the one opened at start.
		assertEquals("mdk", ((TextView) activity.findViewById(R.id.channelName)).getText().toString());

		TextView input = (TextView) activity.findViewById(R.id.sendMessageTextView);
		input.setText("Hello clan");
		// The done action on the input sends the text; no button is pressed.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		final RecyclerView messages = (RecyclerView) activity.findViewById(R.id.messagesRecyclerView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.getChildCount() > 0;
			}
		});
		TextView text = (TextView) messages.getChildAt(0).findViewById(R.id.messageText);
		assertEquals("Hello clan", text.getText().toString());
		// The sent mail belongs to the session user, so its row is expected to read "me" rather
		// than a username.
		assertEquals("me", ((TextView) messages.getChildAt(0).findViewById(R.id.senderName)).getText().toString());

		// The list, shown to its end, asks for the next page (two mockup calls of 500 ms): it adds no
		// mail twice.
		for (int i = 0; i < 40; i++) {
			// Forty rounds of 50 ms give about two seconds, enough for the two 500 ms mockup calls
			// to finish and have their results posted.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ConversationAdapter conversation = (ConversationAdapter) messages.getAdapter();
		Set<String> mailKeys = new HashSet<String>();
		for (int i = 0; i < conversation.getItemCount(); i++) {
			// HashSet.add returns false for a key already seen, which fails the test with the
			// mail's content in the message.
			assertTrue(conversation.getMailInfoAt(i).mailContent + " shown twice", mailKeys.add(conversation.getMailInfoAt(i).mailKey));
		}
	}

	@Test
	public void aRecordingOfASecondIsSentAsAnAudioMailAndAShorterOneIsNot() throws Exception {
		// Robolectric reports permissions as denied unless granted, so RECORD_AUDIO is granted
		// before the activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Every sound plays for a second; the sources asked for are kept.
		final List<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				// MediaInfo(1000, 0) means a 1000 ms duration and no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		MessengerExampleActivity activity = start();
		final ConversationAdapter conversation = (ConversationAdapter) ((RecyclerView) activity.findViewById(R.id.messagesRecyclerView)).getAdapter();
		// The count before recording, which the wait below and the final assertion compare
		// against.
		final int mails = conversation.getItemCount();
		View record = activity.findViewById(R.id.sendMessageButton);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The recorder was given the cache's last temporary file; the shadowed MediaRecorder writes none.
		String path = C.staticFileManager.get(SocialEnums.MediaType.Audio, (C.getPreferences("settings").getLong("nextFileIndex", 0) - 1) + ".mp4");
		// An empty file is enough for the upload to find something at that path.
		new FileOutputStream(path).close();
		// Holding for a second makes the recording long enough to be sent, unlike the quick press
		// at the end of the test.
		Thread.sleep(1000);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return conversation.getItemCount() > mails;
			}
		});
		// The new mail is expected at index 0, the same position the sent text took in the first
		// test.
		MailInfo mail = conversation.getMailInfoAt(0);
		assertEquals(SocialEnums.ContentCategory.Audio, mail.contentCategory);
		// The one-second hold is expected to produce extraData of "1".
		assertEquals("1", mail.extraData);
		// Its play button plays the uploaded file.
		final DataSource file = DataSource.toDataSource(activity, Uri.fromFile(new File(C.staticFileManager.get(SocialEnums.MediaType.Audio, mail.mailContent))));
		((RecyclerView) activity.findViewById(R.id.messagesRecyclerView)).getChildAt(0).findViewById(R.id.playAudioButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// contains matches through DataSource equality against the sources the media
				// player asked for.
				return played.contains(file);
			}
		});

		// DOWN and UP sent back to back make a recording far shorter than a second.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// This waits as long as the sent recording was held, then drains the looper, so a mail
		// that was going to appear would have been added.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The count is still only one above the start: the short recording added nothing.
		assertEquals(mails + 1, conversation.getItemCount());
	}

	/** The example for the seeded guest session, once its input shows. */
	private static MessengerExampleActivity start() throws Exception {
		// The sessionKey extra selects the mockup's seeded guest session.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessengerExampleActivity.class)
			.putExtra("sessionKey", "DEBUG_SESSION_KEY");
		final MessengerExampleActivity activity = Robolectric.buildActivity(MessengerExampleActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.inputLayout).getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	/** The fragment calls the mockup on worker threads and posts the results to the main looper. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 polls of 50 ms, about ten seconds; each round drains the main looper so that
		// posted results run.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more, so the test fails if the condition never held within the limit.
		assertTrue(condition.call());
	}
}
