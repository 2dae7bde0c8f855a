package com.fenmeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.fenmeza.audio.AndroidAudioPlayer;
import com.fenmeza.audio.AndroidVoiceRecorder;
import com.fenmeza.iab.AndroidCurrencyPackManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import fabrica.Api;
import fabrica.C;
import fabrica.FabricaApplication;
import fabrica.api.currency.PackType;
import fabrica.main.SplashScreen;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.social.api.response.body.UserInfo;
import fabrica.social.client.ClientSocialAPI;

/**
 * The activity the manifest starts, under Robolectric; its billing is the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FabricaActivityTest.ShadowAndroidGraphics.class, FabricaActivityTest.ShadowAndroidGL20.class,
	FabricaActivityTest.ShadowSplashScreen.class})
public class FabricaActivityTest {
	/** The JVM has no OpenGL ES: the game's view is made, and never drawn. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	/** Nor libGDX's natives: the GL calls of the game's create() do nothing... */
	@Implements(AndroidGL20.class)
	public static class ShadowAndroidGL20 {
	}

	/** ...and its first screen, which draws the splash with GL, stays empty. */
	@Implements(SplashScreen.class)
	public static class ShadowSplashScreen {
		@Implementation
		protected void __constructor__() {
		}
	}

	private FabricaAndroid activity;
	private PackType pileOfCoins;

	@Before
	public void start() {
		GdxNativesLoader.disableNativesLoading = true;
		activity = Robolectric.buildActivity(FabricaAndroid.class).setup().get();
		pileOfCoins = C.currencyPackManager.findByProductId("coin.pile.v0");
	}

	@Test
	public void startsTheGameAndItsServices() {
		assertTrue(Gdx.app.getApplicationListener() instanceof FabricaApplication);
		assertSame(activity, C.appEvents);
		assertTrue(Api.social instanceof ClientSocialAPI);
		assertTrue(C.currencyPackManager instanceof AndroidCurrencyPackManager);
		assertTrue(C.voiceManager.recorder instanceof AndroidVoiceRecorder);
		assertTrue(C.voiceManager.player instanceof AndroidAudioPlayer);
		assertNotNull(C.staticFileManager);
		assertNotNull(C.cloudStorageAPI);
		// The store sent no details, so the pack shows no price.
		assertNull(activity.onRequestPackPrice(pileOfCoins));
	}

	@Test
	public void theGameReadsItsDataFromTheApkOnASecondStart() {
		// The first start makes the file cache in local storage, com.fenmeza/Client/StaticFileCache/.
		createGame();
		activity = Robolectric.buildActivity(FabricaAndroid.class).setup().get();
		createGame();
		assertTrue(C.directory.child("Splash.jpg").exists());
		assertTrue(C.directory.child("dnas.dat").exists());
	}

	@Test
	public void buyingWhileLoggedOutAsksToLogIn() {
		ReflectionHelpers.setField(C.sessionManager, "userInfo", new UserInfo());
		activity.onOpenPackStore(pileOfCoins);
		assertEquals("Please login before purchasing.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void anUnpaidPurchaseIsReportedAndNotCredited() {
		Api.social = new MockupSocialAPI();
		C.sessionManager.handshake();
		assertNotNull(C.sessionManager.getUserInfo().userKey);
		activity.onOpenPackStore(pileOfCoins);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.startsWith("Error purchasing: ") && message.contains("coin.pile.v0 not paid"));
	}

	/** What the GL thread would do first: the game's create(), for the fragment of the latest start. */
	private static void createGame() {
		Gdx.gl20 = new AndroidGL20();
		Gdx.app.getApplicationListener().create();
	}
}
