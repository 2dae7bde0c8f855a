package com.garvatix.messenger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.fenmeza.audio.AndroidAudioPlayer;
import com.fenmeza.audio.AndroidVoiceRecorder;
import com.garvatix.messenger.fragments.MessagesFragment;

import fabrica.C;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.voice.VoiceManager;

/**
 * Example host of the messenger: MessagesFragment full screen on the in-process social mockup,
 * for the session key in the intent's "sessionKey" extra. Voice messages use the game's file
 * cache, C.staticFileManager, which FabricaActivity sets up.
 */
public class MessengerExampleActivity extends FragmentActivity implements MessagesFragment.MessagesFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fragmentManager = getSupportFragmentManager();
		MessagesFragment fragment = (MessagesFragment) fragmentManager.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = MessagesFragment.newInstance(getIntent().getStringExtra("sessionKey"));
			fragmentManager.beginTransaction().add(android.R.id.content, fragment).commit();
		}
		// Set on every start: the fragment keeps its APIs only in memory.
		fragment.setApis(new VoiceManager(new AndroidVoiceRecorder(), new AndroidAudioPlayer(this)), new MockupSocialAPI(), C.staticFileManager);
	}

	@Override
	public void onAddFriendRequested() {
		Toast.makeText(this, "Add friends", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAddClanRequested() {
		Toast.makeText(this, "Join a clan", Toast.LENGTH_SHORT).show();
	}
}
