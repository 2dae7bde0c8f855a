/*
 * Runs the game as an Android fragment activity and answers the game's AppEvents calls. onCreate
 * sets up a landscape, immersive full-screen window, in-app billing, social sign-in helpers, push
 * messaging, ads, audio and analytics. Purchases enter through two listeners: the inventory query
 * that follows billing setup, and the purchase flow whose result onActivityResult hands to the
 * helper. Both feed consumePurchases, which reports each purchase to the server on a worker thread
 * and then consumes the accepted ones through the helper on the UI thread. The purchase-success
 * receiver is registered in onCreate and onResume and removed in onPause and onDestroy. onDestroy
 * sets mHelper to null, and the billing listeners check for that before doing anything.
 */
package com.fenmeza;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabIllegalStateException;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.tapjoy.TJConnectListener;
import com.fenmeza.ad.AdvertisementManager;
import com.fenmeza.ad.AndroidInterstitialAd;
import com.fenmeza.ad.VideoAdPlayerAndroid;
import com.fenmeza.audio.AndroidAudioPlayer;
import com.fenmeza.audio.AndroidVoiceRecorder;
import com.fenmeza.gcm.GcmManager;
import com.fenmeza.iab.AndroidCurrencyPackManager;
import com.fenmeza.sns.connect.FacebookConnect;
import com.fenmeza.sns.connect.GooglePlusConnect;
import com.fenmeza.sns.connect.SnsConnect;
import com.fenmeza.sns.connect.SocialAPIException;

import fabrica.Api;
import fabrica.AppEvents;
import fabrica.C;
import fabrica.DeviceException;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.currency.PackType;
import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.client.ClientCloudStorageAPI;
import fabrica.credit.client.ClientBillingCallbackAPI;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.hud.HudConfig;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.client.ClientSocialAPI;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.CreditUtils;
import fabrica.utils.staticfile.StaticFileManager;
import fabrica.video.VideoAdManager;
import fabrica.voice.VoiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FabricaActivity extends FragmentActivity implements
        AppEvents, AndroidFragmentApplication.Callbacks, TJConnectListener {
    /**
     * Set to true only by prepareFullscreenSupport, and only on API 19 or later.
     * updateFullScreenFlags and the visibility listener both read it to decide which flags the
     * decor view should carry.
     */
    private boolean fullScreenEnabled;
    /**
     * The decor view flags captured before full screen is first applied. updateFullScreenFlags
     * restores them when fullScreenEnabled is false.
     */
    private int initialSystemUiVisibility;

    /**
     * Log tag supplied by the subclass constructor and used by every Log call here except the
     * sign-in trace.
     */
    protected final String tag;
    /**
     * Null until initInAppBilling runs, and null again after onDestroy disposes it. Each billing
     * listener returns early when it sees null, so late callbacks do nothing.
     */
    private IabHelper mHelper = null;
    /**
     * Request code passed to launchPurchaseFlow; onActivityResult forwards every result to the
     * helper together with its code.
     */
    static final int RC_REQUEST = 10001;
    /**
     * Holds one entry per pack. initInAppBilling seeds each value with null, and the inventory
     * query replaces it with the store's formatted price string; until then onRequestPackPrice
     * returns null.
     */
    protected Map<PackType, String> prices = new HashMap<>();


    private GooglePlusConnect gpConnect = null;
    private FacebookConnect facebookConnect = null;
    private AdvertisementManager adManager = null;
    private GcmManager gcmManager = null;


    /**
     * Non-null exactly while the receiver is registered. registerPurchaseSuccessIntentFilter uses
     * this to avoid registering twice, and the unregister paths use it to avoid unregistering
     * twice.
     */
    private PurchaseSuccessIntentReceiver purchaseSuccessReceiver;
    /**
     * Last reminder key acted upon, kept so that repeated broadcasts carrying the same key are
     * handled only once.
     */
    private String currentPurchaseReminderKey = null;

    /**
     * When false, getSnsConnect returns no Google Plus connection. It is cleared while the
     * accounts permission is requested and set again only when that permission is granted.
     */
    private boolean canReadAccounts = true;

    private static final int REQUEST_READ_ACCOUNTS = 1;

    /**
     * Handles the purchase-success broadcast and passes each new reminder key on to
     * onReceivingPurchaseSuccessReminder.
     */
    private class PurchaseSuccessIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String purchaseReminderKey = null;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                purchaseReminderKey = extras.getString("purchaseReminderKey");
                // Example: the key "A" arrives and is stored, and the reminder runs; a second
                // broadcast with "A" returns here. An intent that has extras but no key also
                // returns, while an intent with no extras at all skips this check and reaches the
                // reminder with a null key.
                if (purchaseReminderKey == null || purchaseReminderKey.equals(currentPurchaseReminderKey)) {
                    return;
                } else {
                    currentPurchaseReminderKey = purchaseReminderKey;
                }
            }

            Log.i(tag, "Purchase success intent received in the main activity, purchaseReminderKey = " + purchaseReminderKey);
            onReceivingPurchaseSuccessReminder();
        }
    }

    /**
     * Subclasses pass the tag that all logging in this class uses.
     */
    public FabricaActivity(String tag) {
        this.tag = tag;
    }

    /**
     * Called once the inventory query started after billing setup finishes. It fills prices and
     * collects every purchase that is still owned, so that consumePurchases can credit it.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                // Only the response code -1008 shows a dialog; every other failure returns
                // silently, leaving prices null.
                if (result.getResponse() == -1008) {
                    complain("Failed to query inventory: " + result);
                }
                return;
            } else {
                Log.d(tag, "Query inventory was successful.");

                // Packs the store returned no details for keep their null price.
                for (PackType pack : C.currencyPackManager.getGameCurrencyPacks()) {
                    if (inventory.hasDetails(pack.productId)) {
                        SkuDetails skuDetails = inventory.getSkuDetails(pack.productId);
                        prices.put(pack, skuDetails.getPrice());
                    }
                }

                for (PackType pack : C.currencyPackManager.getPremiumCurrencyPacks()) {
                    if (inventory.hasDetails(pack.productId)) {
                        SkuDetails skuDetails = inventory.getSkuDetails(pack.productId);
                        prices.put(pack, skuDetails.getPrice());
                    }
                }

                // Both pack groups are merged so that owned purchases of either currency are found
                // in a single pass.
                List<PackType> allPackTypes = new ArrayList<>();
                allPackTypes.addAll(Arrays.asList(C.currencyPackManager.getGameCurrencyPacks()));
                allPackTypes.addAll(Arrays.asList(C.currencyPackManager.getPremiumCurrencyPacks()));

                final List<Purchase> purchases = new ArrayList<Purchase>();
                for (PackType pack : allPackTypes) {
                    Purchase purchase = inventory.getPurchase(pack.productId);
                    // Only purchases whose state is 0 are collected; pack IDs the user does not
                    // own return null and are skipped.
                    if (purchase != null && purchase.getPurchaseState() == 0) {
                        purchases.add(purchase);
                    }
                }

                // consumePurchases is started from the UI thread, and it spawns its own worker
                // thread for the server calls.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        consumePurchases(purchases);
                    }
                });
            }
        }
    };

    /**
     * Receives the result of launchPurchaseFlow after onActivityResult passes it to the helper.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                // Response -1005 fails without a dialog; any other failure shows one. Both cases
                // are logged.
                if (result.getResponse() != -1005) {
                    complain("Error purchasing: " + result);
                }
                Log.d(tag, "Error purchasing: " + result);
                return;
            } else {
                // The purchase is wrapped in a one-element list so that it follows the same path
                // as purchases found by the inventory query.
                final List<Purchase> purchases = new ArrayList<Purchase>();
                purchases.add(purchase);

                Log.d(tag, "Purchase successful.");
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        consumePurchases(purchases);
                    }
                });
            }
        }
    };

    /**
     * Called after consumeAsync finishes; it only logs how many purchases and results came back.
     */
    IabHelper.OnConsumeMultiFinishedListener onConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases,
                List<IabResult> results) {
            Log.d(tag, "Consume finished: " + results.size() + ", purchase: " + purchases.size());
        }
    };

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the following steps matters. C.currencyPackManager must be set before
        // initInAppBilling reads the pack lists, and adManager must exist before onStart, which
        // runs after onCreate, calls it.
        super.onCreate(savedInstanceState);

        // On API levels above 8 the screen may flip between the two landscape directions; older
        // levels get fixed landscape.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        prepareFullscreenSupport();

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        C.currencyPackManager = new AndroidCurrencyPackManager();

        // A single try covers all four steps, so an exception in one of them leaves the fields
        // assigned after it null. The rest of onCreate still runs.
        try {
			this.initInAppBilling();
			this.gpConnect = new GooglePlusConnect(this);
			this.gcmManager = new GcmManager(this);

			try {
				// Loading is attempted, and any Throwable, including a class that cannot be found,
				// is ignored; facebookConnect is constructed either way.
				Class.forName("com.facebook.internal.Validate");
			} catch (Throwable ignored) {

			}
			this.facebookConnect = new FacebookConnect(this);

		} catch(Exception e) {
			e.printStackTrace();
		}

        // These assignments happen regardless of whether billing or social setup succeeded.
        Api.social = new ClientSocialAPI();
        C.cloudStorageAPI = new ClientCloudStorageAPI();

        setupAudioPlayer();
        C.staticFileManager = new StaticFileManager("com.fenmeza/Client/StaticFileCache/");

        this.configHud();

        AndroidInterstitialAd adMobAd = new AndroidInterstitialAd(this);
        // The interstitial ad is owned by adManager, which displayAd, back-press handling and the
        // lifecycle callbacks below all go through.
        adManager = new AdvertisementManager(this, adMobAd);

        // Registers a video ad player, built for this activity from fixed configuration values,
        // with VideoAdManager; onOpenPackStore plays it for free packs.
        VideoAdManager.setVideoAdPlayer(VideoAdPlayerAndroid.get(this, "version:2.1,store:google", "ADCOLONY_APP_ID_PLACEHOLDER", ApiKeys.AD_COLONY_ZONE_IDS, ""));

        this.SetupAnalytics();
        // onResume calls this again soon afterwards; the null check inside it makes the second
        // call do nothing.
        this.registerPurchaseSuccessIntentFilter();


    };

    /**
     * Handles the result of the accounts permission request made in onConnectToSocialNetwork. A
     * grant only sets canReadAccounts back to true; the connect attempt is not restarted here, so
     * the game has to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_READ_ACCOUNTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.canReadAccounts = true;
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * The two connect callbacks from TJConnectListener have no effect.
     */
    @Override
    public void onConnectSuccess() {
    }

    @Override
    public void onConnectFailure() {
    }

    /**
     * Applies immersive full screen on API 19 or later and keeps it in force. Older levels return
     * with fullScreenEnabled still false, so the window is left as it was.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void prepareFullscreenSupport() {
        if (android.os.Build.VERSION.SDK_INT < 19) {
            // not supported
            return;
        }

        // remember the initial system UI visibility
        initialSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        fullScreenEnabled = true;

        updateFullScreenFlags();

        // register for listening to system UI visibility changes
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Example: the system drops both the immersive-sticky and hide-navigation
                        // flags while fullScreenEnabled is true, so the test gives false != true.
                        // The flags are then reapplied in a posted runnable, after the current
                        // visibility change has been delivered.
                        if (((visibility & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) != 0) != fullScreenEnabled) {
                            // the fullscreen state no longer matches;
                            // schedule the fullscreen flags to be set again
                            getWindow().getDecorView().post(new Runnable() {
                                @Override
                                public void run() {
                                    updateFullScreenFlags();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        // The receiver only listens while the activity is in the foreground; onResume registers it
        // again.
        super.onPause();
        VideoAdManager.onPause();
        if (this.purchaseSuccessReceiver != null) {
            unregisterReceiver(this.purchaseSuccessReceiver);
            this.purchaseSuccessReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerPurchaseSuccessIntentFilter();
        VideoAdManager.onResume();
    }

    /**
     * Tears down billing before the remaining parts of the activity.
     */
    @Override
    protected void onDestroy() {
        if (mHelper != null) {
            try {
                // Any Throwable from dispose is logged and swallowed, and mHelper is nulled
                // regardless, so pending listeners see null and stop.
                mHelper.dispose();
            } catch (Throwable e) {
                Log.e(tag, "Unable to destory IAB helper");
            }
            mHelper = null;
        }
        adManager.onDestroy();
        if (this.purchaseSuccessReceiver != null) {
            unregisterReceiver(this.purchaseSuccessReceiver);
            this.purchaseSuccessReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Sets static HUD options that the game reads: purchase suggestions are shown and the optional
     * shop tabs are hidden.
     */
    private void configHud() {
        HudConfig.showPurchaseSuggestion = true;
        HudConfig.showOptionalShopTabs = false;
    }

    /**
     * Builds the list of pack IDs, creates the billing helper and starts its asynchronous setup.
     * If setup succeeds, it queries the inventory, which fills prices through
     * mGotInventoryListener.
     */
    private void initInAppBilling() {
        ArrayList<String> skus = new ArrayList<String>();

        for (PackType pack : C.currencyPackManager.getGameCurrencyPacks()) {
            skus.add(pack.productId);
            // Seeding every pack with null means that prices holds a key for each pack even before
            // the store replies.
            prices.put(pack, null);
        }

        for (PackType pack : C.currencyPackManager.getPremiumCurrencyPacks()) {
            skus.add(pack.productId);
            prices.put(pack, null);
        }

        // The app's public licence key is assembled from pieces at runtime.
        StringBuilder base64EncodedPublicKey = new StringBuilder();
        base64EncodedPublicKey.append("MKlu+wdW3ztgDKkOEk0JYwP6tnIf88YRO5x9lmwjrVUr2wQO2mSDkedy74DIBhu9+z2JoyqQIXePFIwAkaG0TdL7q5PsyAUtlSDKr0gXybEzoPLFuD");
        base64EncodedPublicKey.append("0lGvEJnnLmA8Xu2QDjPuH002LmYRV8tgoImZf555L76K/QqgE5+t9AB3seXtNQFZ+FI8KU6+l72Q10zTNi+KqDltQoCvEY4kmxuYmdHfnyKJnMHSWe");
        base64EncodedPublicKey.append("CclKq387zZTe38DiZZ7tFqDx53jlgk8jTrZ9BkB1cqhwIDAQAB");
        // insert at index 0 places this piece ahead of the three pieces appended above, so the key
        // reads in the order insert, append, append, append.
        base64EncodedPublicKey.insert(0,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjskkiGy1Qgd6ikm82biYZBPx+fstJiLwDup/ZzoZ7utTnOXQySJ8QOzSMpR7pnwIWaC/Dd");

        mHelper = new IabHelper(this, base64EncodedPublicKey.toString());

        // enable debug logging outside of the production environment.
        mHelper.enableDebugLogging(GameSettings.SERVER_ENVIRONMENT == ServerEnvironment.Production ? false : true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    if (result.getResponse() != -1001) {
                        complain("Problem setting up in-app billing: " + result);
                    }
                    return;
                } else {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(tag, "Setup successful. Querying inventory.");

                    // Have we been disposed of in the meantime?
                    if (mHelper == null) return;

                    try {
                        // Passing true asks for item details, which is what lets
                        // mGotInventoryListener read a price for each ID in skus.
                        mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
                    } catch (IabIllegalStateException e1) {
                        Log.e(tag, "OnIabSetupFinishedListener error", e1);
                    }
                }
            }
        });
    }

    /**
     * Does nothing if adManager was never created.
     */
    @Override
    public void displayAd() {
        if (adManager != null) {
            this.adManager.displayInterstitial();
        }
    }

    @Override
    public void onNavigate(Screen fromScreen, Screen toScreen) {
    }

    /**
     * AnalyticsManager and adManager are told about every start and stop, in step with the
     * activity lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();

        AnalyticsManager.onStart();

        this.adManager.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsManager.onStop();
        this.adManager.onStop();
    }

    @Override
    public void onBackPressed() {
        // adManager gets the back press first, for example to close a showing ad; only when it
        // returns false does the activity handle it.
        if (!this.adManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onUnhandledError(Throwable throwable) {

        // A DeviceException shows a dialog that finishes the activity, but that only happens later
        // on the UI thread. Every other throwable is rethrown wrapped in an
        // IllegalStateException.
        if(throwable instanceof DeviceException) {

            this.onDeviceError((DeviceException)throwable);
            return;

        }

        throw new IllegalStateException(throwable);
    }

    /**
     * Opens the help page through ACTION_VIEW in whichever app can browse it. startActivity throws
     * ActivityNotFoundException if no app handles the intent.
     */
    @Override
    public void onOpenHelp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://www.game-site.example/support"));
        startActivity(intent);
    }

    /**
     * Same intent pattern as onOpenHelp, pointed at the forum page.
     */
    @Override
    public void onOpenForums() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://community.studio.example/c/game-forum"));
        startActivity(intent);
    }

    /**
     * Same intent pattern as onOpenHelp, pointed at the main site.
     */
    @Override
    public void onOpenSite() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://www.game-site.example"));
        startActivity(intent);
    }

    /**
     * Shows a modal alert whose single OK button only dismisses it; nothing else happens on
     * dismissal.
     */
    void complain(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    /**
     * Both calls have no effect in this activity.
     */
    @Override
    public void exit() {
    }

    @Override
    public void startMessenger() {
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which this treats as
     * unavailable, the same as a network that exists but is not connected.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * The dialog is built and shown on the UI thread, so this may be called from any thread. Every
     * way of dismissing it, whether OK, back or touch outside, ends in finish().
     */
    @Override
    public void onDeviceError(final DeviceException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alertDialog = new AlertDialog.Builder(FabricaActivity.this)
                        .setMessage(exception.getMessage())
                        .setNeutralButton("OK", null)
                        .create();

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                alertDialog.show();
            }
        });
    }

    /**
     * Returns null for any pack whose price has not arrived from the inventory query.
     */
    @Override
    public String onRequestPackPrice(PackType pack) {
        return prices.get(pack);
    }

    /**
     * Runs on the UI thread because it may show a dialog or start the purchase flow. With no
     * logged-in user key it only asks the user to log in. A free pack plays a video ad, and only
     * when the pack is premium currency and an ad is ready. A paid pack starts the purchase flow.
     */
    @Override
    public void onOpenPackStore(final PackType pack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gameKey = "GAME_KEY_PLACEHOLDER";
                String purchaserKey = C.sessionManager.getUserInfo().userKey;
                String currencyKey;
                if (pack.currencyType == CreditEnums.CurrencyType.GameCurrency) {
                    currencyKey = "GAME_CURRENCY_KEY_PLACEHOLDER";
                } else {
                    currencyKey = "PREMIUM_CURRENCY_KEY_PLACEHOLDER";
                }

                if (purchaserKey == null) {
                    complain("Please login before purchasing.");
                } else {
                    // The tuple becomes the purchase's developer payload, which consumePurchases
                    // later reads back from each purchase and sends to the server.
                    String gameUserCurrencyKeyTuple = CreditUtils.assembleGameUserCurrencyKeyTuple(gameKey, purchaserKey, currencyKey);
                    if (pack.isFreePack) {
                        if (pack.currencyType != CreditEnums.CurrencyType.GameCurrency && pack.currencyType == CreditEnums.CurrencyType.PremiumCurrency) {
                            if (VideoAdManager.isReady().isReady) {
                                VideoAdManager.play();
                            }
                        }
                    } else {
                        openPurchaseDialog(gameUserCurrencyKeyTuple, pack.productId);
                    }
                }
            }
        });
    }

    /**
     * Does nothing if billing was never set up or has been disposed. An IabIllegalStateException
     * means another purchase flow is still running, and the user is asked to wait.
     */
    private void openPurchaseDialog(String payload, String productId) {
        if (mHelper == null) {
            return;
        }

        try {
            mHelper.launchPurchaseFlow(FabricaActivity.this, productId, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (IabIllegalStateException e1) {
            complain("Please wait until previous purchase request is complete.");
        }
    }

    /**
     * Every activity result is handed to each helper that exists, and each one receives the
     * request code so it can pick out its own results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }

        if (gpConnect != null) {
            gpConnect.onActivityResult(requestCode, resultCode, data);
        }

        if (facebookConnect != null) {
            facebookConnect.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * For each purchase, asks the server to credit it. Only the purchases the server accepts are
     * consumed in the store, and the credit total is passed to C.onPurchase. A purchase the server
     * rejects, or one that throws, stays owned, so the next inventory query after billing setup
     * collects it again.
     */
    private void consumePurchases(final List<Purchase> purchases) {
        if(purchases.size() == 0) {
        	return;
        }
        // The server calls block, so they run on a new thread rather than on the UI thread that
        // called this method.
        new Thread() {
            @Override
            public void run() {
                final List<Purchase> consumed = new ArrayList<Purchase>();
                int totalCreditsPurchased = 0;
                for (Purchase purchase : purchases) {
                    String gameUserCurrencyKeyTuple = purchase.getDeveloperPayload();
                    try {
                        ClientBillingCallbackAPI creditApi = new ClientBillingCallbackAPI(C.mockCreditApi);
                        // Sends the payload, product ID and purchase token that the server needs
                        // to credit this purchase.
                        APIResponse<Void> response = creditApi.consumeCreditsFromGooglePlay(gameUserCurrencyKeyTuple, purchase.getSku(), purchase.getToken());
                        if (response.getStatus() == APIResponse.Status.OK) {
                            consumed.add(purchase);

                            PackType pack = C.currencyPackManager.findByProductId(purchase.getSku());
                            // Example: two accepted purchases whose packs give 100 and 500 credits
                            // make the total 600. An accepted purchase whose product ID matches no
                            // pack is still consumed but adds no credits.
                            if (pack != null) {
                                totalCreditsPurchased += pack.credits;
                                AnalyticsManager.event("P.Consume." + pack.productId, 0, "gameUserCurrencyKeyTuple",
                                        gameUserCurrencyKeyTuple,
                                        "productId", pack.productId,
                                        "creditAmount", pack.credits,
                                        "source", CreditEnums.CreditSource.GooglePlay.toString());

                                // A successful credited purchase switches ads off and records that
                                // an in-game purchase was made.
                                adManager.setEnabled(false);
                                adManager.setInGamePurchasePerformed();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (consumed.size() > 0) {
                    // consumeAsync is started from the UI thread; onConsumeMultiFinishedListener
                    // only logs the result.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHelper.consumeAsync(consumed, onConsumeMultiFinishedListener);
                        }
                    });
                }

                // C.onPurchase is called once with the sum for the whole batch, not once per
                // purchase, and only when at least one pack was credited.
                if (totalCreditsPurchased > 0) {
                    C.onPurchase(totalCreditsPurchased);
                }
            }
        }.start();
    }

    /**
     * Called by PurchaseSuccessIntentReceiver for each new reminder key; it is public, so other
     * code can trigger it directly.
     */
    public void onReceivingPurchaseSuccessReminder() {

        Log.i(this.tag, "onReceivingPurchaseSuccessReminder");

        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    private void registerPurchaseSuccessIntentFilter() {
        // already registered (onCreate and onResume both call this)
        if (this.purchaseSuccessReceiver != null) {
            return;
        }

        // Listens for a single custom broadcast action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gamestudio.app.android.purchasesuccess");

        this.purchaseSuccessReceiver = new PurchaseSuccessIntentReceiver();
        registerReceiver(this.purchaseSuccessReceiver, intentFilter);
    }

    /**
     * On API 23 or later, connecting to Google Plus without the GET_ACCOUNTS permission only
     * requests that permission and returns without calling the callback. Otherwise it signs in,
     * retrieves an access token, links the account through the social API and reports the outcome
     * through the callback. Every failure calls callback.onFailure, and most of them also log an
     * analytics event.
     */
    @Override
    public void onConnectToSocialNetwork(final SocialEnums.SocialNetworkSite site, final String sessionKey, final SocialNetworkConnectCallback callback) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                site == SocialEnums.SocialNetworkSite.GooglePlus &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // Cleared so that getSnsConnect offers no Google Plus connection until
            // onRequestPermissionsResult records a grant.
            this.canReadAccounts = false;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.GET_ACCOUNTS}, REQUEST_READ_ACCOUNTS);
        } else {
            final SnsConnect conn = this.getSnsConnect(site);
            // A null connection means either an unknown site, Google Plus without account access,
            // or a helper that failed to be created in onCreate.
            if (conn == null) {
                callback.onFailure(new Exception("Failed to get permission to access " + site.name() + " account."));
            } else {
                conn.signInAndExecute(new SnsConnect.SnsConnectCallback() {
                    @Override
                    public void onSnsConnectionFailed() {
                        callback.onFailure(new SocialAPIException("Failed to connect to social network"));
                        AnalyticsManager.event("E.SnsConnectCb.Conn.Failed", 0);
                    }

                    @Override
                    public void onSnsConnected(final SnsConnect conn) {
                        Log.v("SignIn", "onConnectToSocialNetwork.onSnsConnected");
                        conn.retrieveAccessToken(new SnsConnect.AccessTokenRetrievalCallback() {
                            @Override
                            public void onRetrievalSucceeded(final String accessToken) {
                                final String userKey = conn.getUserKey();
                                if (userKey != null && accessToken != null) {

                                    // The server call blocks, and it runs on whatever thread
                                    // delivered the token callback.
                                    APIResponse<ConnectToSnsAccountResponseBody> connectResponse =
                                            Api.social.userAPI().connectToSnsAccount(
                                                    getOperatingSystemPlatform(),
                                                    getDeviceId_2(),
                                                    site,
                                                    userKey,
                                                    accessToken,
                                                    sessionKey);

                                    if (connectResponse.getStatus() == APIResponse.Status.ERROR) {
                                        callback.onFailure(new SocialAPIException("Failed to connect to SNS account! " + Long.toString(connectResponse.getErrorCode()) + " " + connectResponse.getMessage()));
                                        AnalyticsManager.event("E.SocialAPI.ConnToSnsAcc.Failed", 0, "status", connectResponse.getStatus(), "errorCode", Long.toString(connectResponse.getErrorCode()), "errorMessage", connectResponse.getMessage());
                                    } else {

                                        final ConnectToSnsAccountResponseBody responseBody = connectResponse.getBody();

                                        // The success path runs on the game's thread. snsSite is
                                        // saved before the callback fires, so that
                                        // inviteSocialNetworkFriends can later tell which network
                                        // to use.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                Preferences settings = C.getPreferences("settings");
                                                if (settings != null) {
                                                    settings.putString("snsSite", site.name()).flush();
                                                }

                                                callback.onSuccess(responseBody.getChannelInfo(), responseBody.getSessionKey());
                                            }
                                        });
                                    }
                                } else {
                                    // When both the user key and the token are null, one failure
                                    // callback and two analytics events result.
                                    callback.onFailure(new SocialAPIException("Failed to get key query paramenters!"));
                                    if (userKey == null) {
                                        AnalyticsManager.event("E.AccsTokenCb.NullUserKey", 0);
                                    }
                                    if (accessToken == null) {
                                        AnalyticsManager.event("E.AccsTokenCb.NullAccessToken", 0);
                                    }
                                }
                            }

                            @Override
                            public void onRetrievalFailed() {
                                callback.onFailure(new SocialAPIException("Failed to retrieve SNS access token!"));
                                AnalyticsManager.event("E.AccessTokenRetrCb.Failed", 0);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Example: GooglePlus returns gpConnect only while canReadAccounts is true; Facebook always
     * returns facebookConnect, which may itself be null; any other site returns null.
     */
    private SnsConnect getSnsConnect(SocialEnums.SocialNetworkSite site) {
        SnsConnect conn = null;

        if (site == SocialEnums.SocialNetworkSite.GooglePlus) {
            if (this.canReadAccounts) {
                conn = gpConnect;
            }
        } else if (site == SocialEnums.SocialNetworkSite.Facebook) {
            conn = facebookConnect;
        }
        return conn;
    }

    /**
     * Sets up the voice manager with an Android recorder and player. The hardware volume keys then
     * control the music stream rather than the ringer.
     */
    private void setupAudioPlayer() {
        C.voiceManager = new VoiceManager(new AndroidVoiceRecorder(this), new AndroidAudioPlayer(this));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Logs one event when the launch intent came from a notification carrying a message key, and
     * one event whose name ends with the app's version name.
     */
    private void SetupAnalytics() {
        Bundle bundle = this.getIntent().getBundleExtra("extraData");
        if (bundle != null) {

            String key = bundle.getString("messageKey");
            if (key != null) {

                AnalyticsManager.event("App.InvokedByNotification", 0, "messageKey", key);
            }
        }

        Context context = this.getApplicationContext();

        // If the package lookup fails, "NA" is used, giving the event name "Game.Ver.NA".
        String gameVersion = "NA";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            gameVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        AnalyticsManager.event("Game.Ver." + gameVersion, 0);
    }

    @Override
    public void onDisconnectFromSocialNetwork(String sessionKey, SocialEnums.SocialNetworkSite snsSite, SocialNetworkDisconnectCallback callback) {

        // The server disconnect is attempted first; the local sign-out happens only if the server
        // did not report an error.
        APIResponse<Void> response = Api.social.userAPI().disconnectFromSnsAccount(sessionKey);
        if (response.getStatus() == APIResponse.Status.ERROR) {
            callback.onFailure(new SocialAPIException("Failed to disconnect from SNS account!"));
            AnalyticsManager.event("E.SocialAPI.DiscSns.Failed", 0, "errorCode", Long.toString(response.getErrorCode()), "errorMessage", response.getMessage());
        } else {
            SnsConnect conn = this.getSnsConnect(snsSite);

            // A site with no connection object still counts as a success once the server
            // disconnect has worked.
            if (conn != null) {
                conn.signOut();
            }

            callback.onSuccess();
        }
    }

    @Override
    public SocialEnums.OSPlatform getOperatingSystemPlatform() {

        return SocialEnums.OSPlatform.Android;
    }

    @Override
    public String getDeviceId_2() {

        // Returns the Settings.Secure ANDROID_ID string for this device, which is sent along with
        // SNS connect requests.
        return Settings.Secure.getString(this.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getLanguageCode() {

        // Returns the language name as displayed in the default locale, for example English for an
        // English locale, not a two-letter code.
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Applies either the immersive flag set or the saved initial flags, depending on
     * fullScreenEnabled. It is safe to call repeatedly, and on levels below 19 it does nothing.
     */
    @TargetApi (19)
    private void updateFullScreenFlags() {
        if (android.os.Build.VERSION.SDK_INT < 19) {
            // not supported
            return;
        }

        if (fullScreenEnabled) {
            // enable full screen
            int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // Sticky immersive mode combined with hidden navigation and status bars lets bars
            // shown by a swipe hide themselves again; the layout flags keep the content laid out
            // full size.
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } else {
            // disable full screen
            getWindow().getDecorView().setSystemUiVisibility(initialSystemUiVisibility);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time the window gains focus.
        if (hasFocus) {
            updateFullScreenFlags();
        }
    }

    /**
     * Chooses the network from the snsSite preference saved after a successful connect. With no
     * saved site, an unrecognised value or a missing helper, nothing happens.
     */
    @Override
    public void inviteSocialNetworkFriends() {
        Preferences settings = C.getPreferences("settings");
        String snsSite = settings.getString("snsSite");
        if (gpConnect != null && snsSite != null && snsSite.equals(SocialEnums.SocialNetworkSite.GooglePlus.name())) {
            gpConnect.inviteFriends();
        } else if (facebookConnect != null && snsSite != null && snsSite.equals(SocialEnums.SocialNetworkSite.Facebook.name())) {
            facebookConnect.inviteFriends();
        }
    }

    @Override
    public void initializeCloudMessaging(String userKey) {
        // Does nothing once gcmManager reports that the registration ID has already been uploaded.
        if (!this.gcmManager.gcmRegistrationIdUploaded()) {
            this.gcmManager.retrieveAndUploadRegistrationId(userKey);
        }
    }

    @Override
    public long getTime() {
        // Milliseconds since boot, including time spent asleep; this value never goes backwards,
        // unlike wall-clock time.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public String getAppPackage() {
        String pkgName = null;
        Context ctx = getApplicationContext();
        pkgName = ctx.getPackageName();
        return pkgName;
    }
}
