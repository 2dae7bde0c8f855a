/*
 * Shows a player's social network account panel, chosen at construction by whether
 * C.getConnectedSocialNetwork() returns None: a notice that leads to a registration form with
 * social sign-in buttons, or a single sign-out button. Registration runs on C.backgroundExecutor.
 * On success, both registration and social sign-in replace the cached session key and stop the
 * current session. Sign-out runs on a new thread and finishes through
 * socialNetworkDisconnectCallback, which clears the stored site and session. Status changes only
 * set a flag, and act() turns that flag into a refreshView() call on the next frame.
 */
package fabrica.game.hud.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.Api;
import fabrica.AppEvents;
import fabrica.C;
import fabrica.api.response.APIResponse;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.g2d.UITextField;
import fabrica.game.hud.control.SocialNetworkButton;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A UIGroup whose children are replaced wholesale when the panel changes; it does not rebuild
 * itself from status, so the panel shown stays the one built at construction or by the OK tap.
 */
class SocialNetworkHud extends UIGroup {

    /**
     * Only Connected changes what refreshView does; the other values are stored by setStatus and
     * read back through getStatus.
     */
    public enum Status {
        Disconnected,
        Connected,
        Disconnecting,
        Connecting,
        Loading,
        Error,
        ConfirmLoadPreviousSession;
    }

    private Status status;
    private String lastErrorMessage;
    /**
     * Set by setStatus, checked every frame in act and cleared by refreshView, so status changes
     * made off the render thread reach the view one frame later.
     */
    private boolean requestRefreshView;
    /**
     * Assigned only by createConnectedPanel, so it stays null in the disconnected layout;
     * refreshView dereferences it only when status is Connected.
     */
    private SocialNetworkButton signOutButton;
    /**
     * Read from the "settings" preference "snsSite", defaulting to "None"; valueOf throws
     * IllegalArgumentException if the stored text is not an exact constant name.
     */
    private SocialEnums.SocialNetworkSite previousSocialNetworkSite;

    /**
     * The connected or disconnected panel is built before previousSocialNetworkSite is read.
     * createConnectedPanel therefore sees that field as null here and takes its Facebook branch.
     * The final refreshView then sets the button's site from C.getConnectedSocialNetwork().
     */
    SocialNetworkHud() {
        if (C.getConnectedSocialNetwork() == SocialEnums.SocialNetworkSite.None)
        {
            status = Status.Disconnected;
            createInfoPanel();
        }
        else
        {
            status = Status.Connected;
            createConnectedPanel();
        }

        previousSocialNetworkSite = SocialEnums.SocialNetworkSite
            .valueOf(C.getPreferences("settings").getString("snsSite", "None"));

        refreshView();
    }

    /**
     * Safe to call from callback threads because it only writes two fields; the visible update
     * waits for act.
     */
    public void setStatus(Status status) {
        this.status = status;
        requestRefreshView = true;
    }

    /**
     * First screen when no network is connected: a wrapped status message and an OK button that
     * swaps this group's contents for the registration form.
     */
    private void createInfoPanel() {
        UILabel statusLabel = add(new UILabel(Translate.translate("CharacterHud.Status.Disconnected"), Assets.font.normal));
        statusLabel.margin(20);
        statusLabel.y.top(120);
        statusLabel.wrap = true;

        UIButton okButton = add(new UIButton(Assets.hud.panel, Assets.hud.panel));
        okButton.y.bottom(10);
        okButton.height.set(50);
        UILabel label;
        okButton.add(label = new UILabel(Translate.translate("Hud.Ok"), Assets.font.normal));
        label.hAlignment = BitmapFont.HAlignment.CENTER;
        okButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Removes the notice and the OK button first, so the form replaces them instead of
                // stacking under them.
                clear();
                createDisconnectedPanel();
            }
        };
    }

    /**
     * Rows stack top to bottom: username, email, password, confirm password, register button,
     * caption, the two network buttons, then the status label. The status label is created early
     * so the listeners can capture it, but it is added last so it appears below the buttons.
     */
    private void createDisconnectedPanel() {
        final UIStack snsButtonsStack = add(new UIStack());
        snsButtonsStack.y.top(15);

        final UITextField usernameField = snsButtonsStack.add(new UITextField(Assets.font.normal,
                Assets.hud.panelText, Assets.hud.panelTextFocus));
        usernameField.setPlaceholder(Translate.translate("MainScreen.Username") );
        usernameField.margin(20,0,20,0);


        final UITextField garvatixEmail = snsButtonsStack.add(new UITextField(Assets.font.normal,
                Assets.hud.panelText, Assets.hud.panelTextFocus));
        garvatixEmail.setPlaceholder(Translate.translate("MainScreen.Email"));
        garvatixEmail.margin(20,0,20,0);


        final UITextField garvatixPassword = snsButtonsStack.add(new UITextField(Assets.font.normal,
                Assets.hud.panelText, Assets.hud.panelTextFocus));
        garvatixPassword.setPasswordMode(true);
        garvatixPassword.setPlaceholder(Translate.translate("MainScreen.Password"));
        garvatixPassword.margin(20,0,20,0);

        final UITextField garvatixConfirmPassword = snsButtonsStack.add(new UITextField(Assets.font.normal,
                Assets.hud.panelText, Assets.hud.panelTextFocus));
        garvatixConfirmPassword.setPasswordMode(true);
        garvatixConfirmPassword.setPlaceholder(Translate.translate("MainScreen.Password"));
        garvatixConfirmPassword.margin(20,0,20,0);

        UIButton signInButton = snsButtonsStack.add(new UIButton(Assets.hud.panel, Assets.hud.panel));
        UILabel registerLabel = signInButton.add(new UILabel(Translate.translate("CharacterHud.Register"), Assets.font.normal));
        registerLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        registerLabel.y.center();

        signInButton.height.set(70);
        signInButton.y.top(0);


        // Starts disabled and dimmed to 0.2 opacity; only the validator below can enable it.
        signInButton.enabled = false;
        final UILabel statusLabel = new UILabel("Status", Assets.font.normal);
        statusLabel.visible = false;
        final UIButton finalButton = signInButton;
        finalButton.opacity = 0.2f;

        // Runs on every key typed in any of the four fields. The button is enabled when email and
        // password are non-empty and the confirmation equals the password; username is not
        // checked. Example: password "abc" with confirm "ab" gives a mismatch, so the button is
        // disabled and the label shows. With both password fields empty they match, but the button
        // still stays disabled.
        UIListener validator = new UIListener() {
            @Override
            public void onKeyTyped(UIControl sender, char chr) {
                boolean passwordMatches = garvatixConfirmPassword.getText()
                        .equals(garvatixPassword.getText());
                finalButton.enabled = !StringUtils.isNullOrEmpty(garvatixEmail.getText())
                        && !StringUtils.isNullOrEmpty(garvatixPassword.getText())
                        && passwordMatches;

                if (finalButton.enabled)
                    finalButton.opacity = 1f;
                else {
                    finalButton.opacity = 0.2f;
                }

                if (!passwordMatches) {
                    statusLabel.setText("Password does not match");
                }

                // Hides the message as soon as the two passwords match again.
                statusLabel.visible = !passwordMatches;


            }
        };

        usernameField.listener = validator;
        garvatixEmail.listener = validator;
        garvatixPassword.listener = validator;
        garvatixConfirmPassword.listener = validator;

        signInButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {

                if (garvatixEmail.getText().contains("@") && garvatixEmail.getText().contains(".")) {
                    // Locks the whole form while the request runs to block repeat taps; only the
                    // error path below unlocks it.
                    snsButtonsStack.enabled = false;
                    snsButtonsStack.opacity = 0.3f;

                    C.backgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {

                            String snsCredentials = usernameField.getText() + "|" + garvatixEmail.getText() + "|" + garvatixPassword.getText();

                            APIResponse<ConnectToSnsAccountResponseBody> apiResponse = null;
                            try {
                                apiResponse = Api.social.userAPI().connectToSnsAccount(
                                        C.appEvents.getOperatingSystemPlatform(),
                                        C.appEvents.getDeviceId_2(),
                                        SocialEnums.SocialNetworkSite.Deonn,
                                        garvatixEmail.getText().replace("@", "_"),
                                        URLEncoder.encode(snsCredentials, "UTF-8"),
                                        C.sessionManager.getCachedSessionKey());
                            } catch (UnsupportedEncodingException e) {
                                //Never happens
                            }

                            // On an error status the form is unlocked and the label shows the
                            // numeric code and the server message, so the user can retry.
                            if (apiResponse.getStatus() == APIResponse.Status.ERROR)
                            {
                                statusLabel.setText("Failed to connect to SNS account! " + Long.toString(apiResponse.getErrorCode()) + " " + apiResponse.getMessage());
                                statusLabel.visible = true;
                                snsButtonsStack.enabled = true;
                                snsButtonsStack.opacity = 1f;
                                return;
                            }

                            final ConnectToSnsAccountResponseBody responseBody = apiResponse.getBody();
                            // Writes Garvatix as "snsSite" and flushes before the session change,
                            // so the next HUD built reads it into previousSocialNetworkSite.
                            C.getPreferences("settings").putString("snsSite", SocialEnums.SocialNetworkSite.Garvatix.name()).flush();
                            // The session key swap and session stop are posted with
                            // Gdx.app.postRunnable so they run on the render thread rather than
                            // the executor thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    C.sessionManager.resetSessionKey(responseBody.getSessionKey());
                                    C.sessionManager.stopCurrentSession();
                                }
                            });
                        }
                    });
                } else
                {
                    statusLabel.setText("Invalid Email");
                    statusLabel.visible = true;
                }


            }
        };

        UILabel label;
        snsButtonsStack.add(label = new UILabel(Translate.translate("SocialNetworkHud.SocialButtons"), Assets.font.normal));
        label.color(Color.WHITE);
        label.hAlignment = BitmapFont.HAlignment.CENTER;
        label.vAlignment = UILabel.VAlignment.CENTER;



        snsButtonsStack.layout();
        // Create buttons
        UIGroup stack = snsButtonsStack.add(new UIGroup());
        // A 160 by 60 box for two 80-wide buttons side by side: Facebook at x 0 and GooglePlus
        // placed at left 80.
        stack.setSize(160, 60);
        stack.x.center();

        SocialNetworkButton fbButton, gpButton;

        fbButton = stack.add(new SocialNetworkButton(SocialEnums.SocialNetworkSite.Facebook, ""));
        fbButton.width.set(80);
        fbButton.margin(0, 10, 0, 0);
        fbButton.centerIcon();

        // Shared by both network buttons. onSuccess records the time under "lastSnsUpdate" in the
        // "fenmeza" preferences, then swaps the session key and stops the session on whatever
        // thread invokes it. onFailure instead posts its label update to the render thread.
        final AppEvents.SocialNetworkConnectCallback snsConnectCallback =
            new AppEvents.SocialNetworkConnectCallback() {
            @Override
            public void onSuccess(ChannelInfo connectedChannelInfo, String sessionKeyForTheSnsAccount) {
                C.getPreferences("fenmeza").putLong("lastSnsUpdate", System.currentTimeMillis()).flush();
                C.sessionManager.resetSessionKey(sessionKeyForTheSnsAccount);
                C.sessionManager.stopCurrentSession();
            }

            @Override
            public void onFailure(final Exception e) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        statusLabel.setText(e.getMessage());
                        statusLabel.visible = true;
                    }
                });
            }
        };

        // Passes the current cached session key along with the chosen site, so the connection is
        // made for the signed-in account.
        fbButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.appEvents.onConnectToSocialNetwork(
                    SocialEnums.SocialNetworkSite.Facebook,
                    C.sessionManager.getCachedSessionKey(),
                    snsConnectCallback);
            }
        };

        gpButton = stack.add(new SocialNetworkButton(SocialEnums.SocialNetworkSite.GooglePlus, ""));
        gpButton.width.set(80);
        gpButton.x.left(80);
        gpButton.margin(0, 10, 0, 0);
        gpButton.centerIcon();

        statusLabel.hAlignment = BitmapFont.HAlignment.CENTER;
        snsButtonsStack.add(statusLabel);

        gpButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                C.appEvents.onConnectToSocialNetwork(
                    SocialEnums.SocialNetworkSite.GooglePlus,
                    C.sessionManager.getCachedSessionKey(),
                    snsConnectCallback);
            }
        };
    }

    /**
     * The button icon follows previousSocialNetworkSite: GooglePlus gets its own icon, and every
     * other value, including None and null, gets the Facebook one.
     */
    private void createConnectedPanel() {
        if (previousSocialNetworkSite == SocialEnums.SocialNetworkSite.GooglePlus)
        {
            signOutButton = new SocialNetworkButton(SocialEnums.SocialNetworkSite.GooglePlus,
                Translate.translate("CharacterHud.SignOut"));
        }
        else
        {
            signOutButton = new SocialNetworkButton(SocialEnums.SocialNetworkSite.Facebook,
                Translate.translate("CharacterHud.SignOut"));
        }

        signOutButton.height.set(70);
        signOutButton.y.top(0);

        signOutButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Start disconnecting the network
                setStatus(Status.Disconnecting);

                // The disconnect call runs on a fresh thread per tap, and its result arrives
                // through socialNetworkDisconnectCallback.
                new Thread() {
                    @Override
                    public void run() {
                        C.appEvents.onDisconnectFromSocialNetwork(
                            C.sessionManager.getCachedSessionKey(),
                            C.getConnectedSocialNetwork(),
                            socialNetworkDisconnectCallback);
                    }
                }.start();
            }
        };

        add(signOutButton);
    }

    /**
     * On success the status becomes Disconnected, then the render thread runs these steps in
     * order: clear the user's site, store "None" as "snsSite", clear the session cache, save the
     * session key, and stop the session.
     */
    private AppEvents.SocialNetworkDisconnectCallback socialNetworkDisconnectCallback =
        new AppEvents.SocialNetworkDisconnectCallback() {
            @Override
            public void onSuccess() {

                setStatus(Status.Disconnected);

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        C.sessionManager.getUserInfo().socialNetworkSite = SocialEnums.SocialNetworkSite.None;
                        C.getPreferences("settings").putString("snsSite", "None").flush();
                        C.sessionManager.clearCache();
                        C.sessionManager.saveSessionKey();
                        C.sessionManager.stopCurrentSession();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // Failure keeps the exception message in lastErrorMessage and sets Error; the
                // session is left untouched.
                setStatus(Status.Error);
                lastErrorMessage = e.getMessage();
            }
        };

    /**
     * The refresh runs before super.act, so children act on the updated button state in the same
     * frame.
     */
    @Override
    protected void act(float dt) {
        if (requestRefreshView) {
            refreshView();
        }

        super.act(dt);
    }

    /**
     * Only clears the flag and, when Connected, resyncs the sign-out button's site with
     * C.getConnectedSocialNetwork(). It never switches between panels.
     */
    void refreshView() {
        requestRefreshView = false;

        if (status == Status.Connected) {
            SocialEnums.SocialNetworkSite site = C.getConnectedSocialNetwork();

            signOutButton.setSocialNetworkSite(site);
        }
    }

    /**
     * May lag behind what is drawn by one frame, since setStatus updates this field immediately
     * but the view only on the next act.
     */
    public Status getStatus() {
        return status;
    }
}
