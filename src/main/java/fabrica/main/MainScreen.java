package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.assets.MainAssets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;
import fabrica.session.ConnectionStatus;
import fabrica.session.SessionManager;
import fabrica.utils.BaseScreen;

/**
 * The main menu. Play (or Tutorial) runs the handshake off the render thread; once it succeeds
 * the session starts into the connected channel behind a TravelingScreen, which opens the
 * GameScreen. Connection errors come back here and are shown under the menu.
 */
public class MainScreen extends BaseScreen implements SessionManager.Listener {
	private final UILabel statusLabel;
	/** Set while this screen's handshake runs, so only its own handshake starts a session. */
	private boolean connecting;
	/** An error text is showing; a later empty error (the disconnection after it) keeps it. */
	private boolean failed;

	public MainScreen() {
		if (Assets.hud == null) { // In case the assets are not loaded
			Assets.create();
		}
		if (Assets.main == null) {
			Assets.main = new MainAssets();
		}

		stage.add(new UIImage(new TextureRegionDrawable(Assets.main.background)));

		UIImage logo = stage.add(new UIImage(Assets.hud.gameLogo));
		logo.setSize(300, 100);
		logo.y.top(40);
		logo.x.center();

		addButton(Assets.hud.iconPlay, "MainScreen.Play", 90, new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				play(false);
			}
		});
		addButton(Assets.hud.iconTutorial, "MainScreen.Tutorial", 0, new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				play(true);
			}
		});
		addButton(Assets.hud.iconForums, "MainScreen.Forums", -90, new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				C.appEvents.onOpenForums();
			}
		});

		UIImage news = stage.add(new UIImage(Assets.hud.panelLatestNews));
		news.setSize(300, 260);
		news.x.right(40);
		news.y.center();
		UILabel newsLabel = news.add(new UILabel(Translate.translate("MainScreen.News"), Assets.font.light));
		newsLabel.wrap = true;
		newsLabel.height.fill();
		newsLabel.vAlignment = UILabel.VAlignment.TOP;
		newsLabel.margin(15);

		statusLabel = stage.add(new UILabel("", Assets.font.normal, true));
		statusLabel.height.set(60);
		statusLabel.y.bottom(30);

		C.sessionManager.addListener(this);
	}

	private void addButton(Drawable icon, String text, float offsetY, UIListener listener) {
		UIButton button = stage.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
		button.setSize(280, 80);
		button.x.center();
		button.y.set(offsetY, Position.CENTER);
		UIImage image = button.add(new UIImage(icon, 50, false));
		image.x.left(15);
		image.y.center();
		button.add(new UILabel(Translate.translate(text), Assets.font.normal, true));
		button.listener = listener;
	}

	private void play(boolean tutorial) {
		if (!connecting) {
			connecting = true;
			failed = false;
			C.quests.setTutorial(tutorial);
			// The handshake is a blocking API call.
			C.backgroundExecutor.submit(new Runnable() {
				@Override
				public void run() {
					C.sessionManager.handshake();
				}
			});
		}
	}

	@Override
	public void render(float dt) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.render(dt);
	}

	@Override
	public void hide() {
		C.sessionManager.removeListener(this);
		super.hide();
	}

	@Override
	public void onConnectionStatusChanged(ConnectionStatus status) {
		if (connecting) {
			statusLabel.setText(Translate.translate("ConnectionStatus." + status.name()));
			if (status == ConnectionStatus.HandshakeSuccessfull) {
				connecting = false;
				String channel = C.sessionManager.getConnectedChannel().getChannelName();
				C.navigate(new TravelingScreen(Translate.translate("Channel." + channel)));
				// Connecting blocks until the server answers or refuses.
				C.backgroundExecutor.submit(new Runnable() {
					@Override
					public void run() {
						C.sessionManager.startNewSession();
					}
				});
			}
		}
	}

	@Override
	public void onConnectionError(ConnectionStatus status, String error) {
		connecting = false;
		if (error != null && error.length() > 0) {
			statusLabel.setText(error);
		} else if (!failed) {
			statusLabel.setText(Translate.translate("ConnectionStatus." + status.name()));
		}
		failed = true;
	}
}
