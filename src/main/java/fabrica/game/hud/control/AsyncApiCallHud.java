/*
 * Shows a full-screen dimmed overlay with a spinning progress circle while a call runs off the GL
 * thread, or red wrapped error text if the call fails. Both execute variants reset the overlay to
 * its loading state, start the work in the background and post the result back through
 * Gdx.app.postRunnable, so all UI changes happen on the render thread. act hides the circle
 * whenever the error text is shown and animates it. A tap closes the overlay only while an error
 * is on screen.
 */
package fabrica.game.hud.control;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.api.response.APIResponse;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressCircle;
import fabrica.i18n.Translate;
import fabrica.utils.AsyncApiCall;
import fabrica.utils.AsyncCall;

public class AsyncApiCallHud extends UIGroup {
    private UIProgressCircle asyncProgress;
    private UILabel errorLabel;

    public AsyncApiCallHud() {
        // Makes the group receive taps, which the onTap listener below needs in order to close an
        // error.
        touchable = true;

        UIImage asyncBg = add(new UIImage(Assets.hud.white));
        asyncBg.color(10, 10, 10);
        asyncBg.opacity = 0.85f;

        asyncProgress = add(new UIProgressCircle(Assets.hud.progressEnergy));
        asyncProgress.setSize(100, 100);
        asyncProgress.x.center();
        asyncProgress.y.center();

        errorLabel = add(new UILabel("", Assets.font.normal));
        errorLabel.setSize(500, 400);
        errorLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        errorLabel.vAlignment = UILabel.VAlignment.CENTER;
        errorLabel.x.center();
        errorLabel.y.center();
        errorLabel.color(255, 75, 75);
        errorLabel.wrap = true;
        errorLabel.visible = false;

        // Starts hidden; only the execute variants or showError make it visible.
        visible = false;
        listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Taps during loading do nothing; once an error is shown, a tap closes the
                // overlay.
                if (errorLabel.visible) visible = false;
            }
        };
    }

    @Override
    protected void act(float dt) {
        super.act(dt);

        // Re-checked every frame, so showError hides the circle without touching it directly.
        asyncProgress.visible = !errorLabel.visible;

        // Position counts down by the frame time and wraps from below 0 back to 1, so one sweep
        // takes about one second whatever the frame rate.
        asyncProgress.position -= dt;
        if (asyncProgress.position < 0) asyncProgress.position = 1;
    }

    /**
     * call.execute runs on C.backgroundExecutor. An ERROR status leaves the overlay open with the
     * error text; any other status runs onComplete on the GL thread and then hides the overlay.
     */
    public <T> void execute(final AsyncApiCall<T> call) {
        visible = true;
        // Clears any error left by an earlier call so the new call starts with the spinner from a
        // full circle.
        errorLabel.visible = false;
        asyncProgress.visible = true;
        asyncProgress.position = 1;

        // execute async api request
        C.backgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // runs on background thread: net stuff
                final APIResponse<T> response = call.execute();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // runs on main gl thread: UI stuff
                        if (response.getStatus() == APIResponse.Status.ERROR) {
                            showError(response);
                        } else {
                            call.onComplete(response);
                            visible = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the text exactly as given, with no translation lookup.
     */
    public void showError(String message) {
        visible = true;
        errorLabel.setText(message);
        errorLabel.visible = true;
    }

    public void showError(APIResponse<?> response) {
        visible = true;
        // The response message is used as a translation key when Translate knows it; otherwise the
        // raw message is shown.
        if(Translate.contains(response.getMessage()))
            errorLabel.setText(Translate.translate(response.getMessage()));
        else
            errorLabel.setText(response.getMessage());
        errorLabel.visible = true;
    }

    /**
     * Plain variant: execute and onSuccess run on a new thread, and hiding the overlay or handling a
     * failure is posted back to the GL thread.
     */
    public void execute(final AsyncCall call) {
        visible = true;
        errorLabel.visible = false;
        asyncProgress.visible = true;
        asyncProgress.position = 1;

        // execute async
        Thread thread = new Thread() {
            public void run() {
                // execute on separate thread
                try {
                    call.execute();
                    call.onSuccess();
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            visible = false;
                        }
                    });
                } catch (final Exception e) {
                    // An exception from either execute or onSuccess ends up here. onFailure runs
                    // on the GL thread and the overlay is hidden without any error text.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            call.onFailure(e);
                            visible = false;
                        }
                    });
                }
            }
        };
        thread.start();
    }
}
