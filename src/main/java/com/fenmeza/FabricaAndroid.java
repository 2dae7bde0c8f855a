package com.fenmeza;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import fabrica.FabricaApplication;
import fabrica.utils.staticfile.StaticFileManager;

/**
 * The activity the manifest starts: FabricaActivity with the game in a libGDX fragment, whose
 * callbacks are the activity's.
 */
public class FabricaAndroid extends FabricaActivity {

	public FabricaAndroid() {
		super("Fabrica");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GameFragment()).commit();
		}
	}

	/**
	 * Runs FabricaApplication on the game's data in the APK's assets (com.fenmeza/Client/), the
	 * activity as its AppEvents and the hosts of GameSettings.
	 */
	public static class GameFragment extends AndroidFragmentApplication {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FabricaActivity activity = (FabricaActivity) getActivity();
			boolean debug = GameSettings.SERVER_ENVIRONMENT != ServerEnvironment.Production;
			boolean isLowMemory = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
			StaticFileManager.setStaticFileHostUrl(GameSettings.STATIC_FILE_API_URL);
			return initializeForView(new FabricaApplication("fenmeza", "com.fenmeza/Client/", FabricaApplication.StorageType.Internal,
				GameSettings.SOCIAL_API_URL, GameSettings.CREDIT_API_URL, debug, isLowMemory, activity));
		}
	}
}
