/*
 * Shows the destination name and a live connection status line while a session connects, then
 * moves on to the game or back to the main screen. The screen listens to C.sessionManager from
 * construction until hide. Each status change sets the status label to a translated
 * "ConnectionStatus.<name>" text, and Initialized also creates the GameScreen for C.session and
 * navigates to it. A connection error sends the player to a new MainScreen and passes the error on
 * to it.
 */
package fabrica.main;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UILabel;
import fabrica.game.GameScreen;
import fabrica.i18n.Translate;
import fabrica.session.ConnectionStatus;
import fabrica.session.SessionManager;
import fabrica.utils.BaseScreen;

public class TravelingScreen extends BaseScreen implements SessionManager.Listener {
    private final UILabel statusLabel;
    private UILabel destinationLabel;

    public TravelingScreen(String destination) {
        if (Assets.hud == null) { // In case the assets are not loaded
            Assets.create();
        }
        statusLabel = new UILabel("", Assets.font.normal);
        statusLabel.x.center();
        statusLabel.y.set(20, Position.BOTTOM);
        statusLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        stage.add(statusLabel);

        destinationLabel = new UILabel(destination, Assets.font.normal);
        destinationLabel.x.center();
        destinationLabel.y.center();
        destinationLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        stage.add(destinationLabel);
        // The listener is registered while this screen is shown.
        C.sessionManager.addListener(this);
    }
    @Override
    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.render(dt);
    }

    @Override
    public void show() {
        Gdx.input.setCatchBackKey(true);
        super.show();
    }

    @Override
    public void hide() {
        // A hidden traveling screen must not open another GameScreen on a later Initialized.
        C.sessionManager.removeListener(this);
        super.hide();
    }

    @Override
    public void onConnectionStatusChanged(ConnectionStatus status) {
        // handle network connectivity raised from registered event listener
        if (status == ConnectionStatus.None) {
            // For None, the label shows device connectivity rather than session state, for example
            // "ConnectionStatus.Offline" when no network is available.
            if(!C.appEvents.isNetworkAvailable()){
                statusLabel.setText(Translate.translate("ConnectionStatus.Offline"));
            } else {
                statusLabel.setText(Translate.translate("ConnectionStatus.Online"));
            }
        }

        // Every status other than None ends in the same lookup, so Connecting shows
        // "ConnectionStatus.Connecting". Only Initialized also leaves this screen.
        if (status == ConnectionStatus.Connecting || status == ConnectionStatus.Authorized || status == ConnectionStatus.Initializing || status == ConnectionStatus.Initialized) {
            statusLabel.setText(Translate.translate("ConnectionStatus." + status.name()));
            if (status == ConnectionStatus.Initialized) {
                C.game = new GameScreen(C.session);
                C.navigate(C.game);
            }
        } else if (status == ConnectionStatus.Online) {
            statusLabel.setText(Translate.translate("ConnectionStatus." + status.name()));
        } else if (status != ConnectionStatus.None) {
            statusLabel.setText(Translate.translate("ConnectionStatus." + status.name()));
        }
    }

    @Override
    public void onConnectionError(ConnectionStatus status, String message) {
        // show connection error message
        statusLabel.setText(message);
        // fall back to main screen, which shows the error (it registers too late to be notified)
        MainScreen mainScreen = new MainScreen();
        C.navigate(mainScreen);
        // The status and message are passed on by a direct call after navigation, and an analytics
        // event then records the status under "Error.Connection".
        mainScreen.onConnectionError(status, message);
        AnalyticsManager.event("Error.Connection", 0, "status", status);
    }
}
