package com.garvatix.messenger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.fenmeza.audio.AndroidAudioPlayer;
import com.fenmeza.audio.AndroidVoiceRecorder;
import com.garvatix.messenger.fragments.MessagesFragment;

import fabrica.AppEvents;
import fabrica.C;
import fabrica.mockup.api.MockupCloudStorageAPI;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.utils.staticfile.StaticFileManager;
import fabrica.voice.VoiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Example host of the messenger: MessagesFragment full screen on the in-process social mockup,
 * for the session key in the intent's "sessionKey" extra. Voice messages use the game's file
 * cache, C.staticFileManager, made and initialised here as the game does, and upload to the mockup's
 * static files. Close ends the example.
 */
public class MessengerExampleActivity extends FragmentActivity implements MessagesFragment.MessagesFragmentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file cache works through libGDX's files and preferences, and its uploads name the app's
		// package, which the game gives; without it, the example gives them on the app's own storage.
		if (Gdx.app == null) {
			Gdx.files = new AndroidFiles(getAssets(), getFilesDir().getAbsolutePath());
			Gdx.app = (Application) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{Application.class, AppEvents.class}, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					return method.getName().equals("getPreferences") ? new AndroidPreferences(getSharedPreferences((String) args[0], MODE_PRIVATE))
							: method.getName().equals("getAppPackage") ? getPackageName() : null;
				}
			});
			C.appEvents = (AppEvents) Gdx.app;
		}
		// Voice messages are kept on the same backend as the mail, the in-process mockup.
		C.cloudStorageAPI = new MockupCloudStorageAPI();
		C.staticFileManager = new StaticFileManager("com.fenmeza/Client/StaticFileCache/");
		C.staticFileManager.initialize();
		FragmentManager fragmentManager = getSupportFragmentManager();
		MessagesFragment fragment = (MessagesFragment) fragmentManager.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = MessagesFragment.newInstance(getIntent().getStringExtra("sessionKey"));
			fragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
		}
		// Close pops the fragment off the back stack, and the example ends with it.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) finish();
			}
		});
		// Set on every start: the fragment keeps its APIs only in memory.
		fragment.setApis(new VoiceManager(new AndroidVoiceRecorder(this), new AndroidAudioPlayer(this)), new MockupSocialAPI(), C.staticFileManager);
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
