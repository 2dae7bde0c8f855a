/*
 * Client-side clan cache and lookups against the social clan API. search, getRank and uncached
 * findByClanId run on new threads, store fetched clans in a shared id map guarded by its own
 * monitor, and hand results back through a callback posted to the application thread with
 * Gdx.app.postRunnable. It also holds the player's current clan and the last clan creation
 * response.
 */
package fabrica.game.clan;

import com.badlogic.gdx.Gdx;

import fabrica.Api;
import fabrica.api.message.ClanCreateResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;

import java.util.HashMap;
import java.util.List;

public class ClientClanManager {

    /**
     * Shared with background threads; every read and write goes through synchronized (clans).
     */
    private HashMap<Integer, ClanInfo> clans;
    /**
     * Replaced by loadCurrentClan after an OK response, or directly by setCurrentClan.
     */
    private ClanWithMemberInfo currentClan;

    private ClanCreateResponse clanCreationResponse;

    public interface ClanCallback {
        void onReceived(ClanInfo clanInfo);
    }

    public interface ClansCallback {
        void onClanListReceived(List<ClanInfo> clanList);
    }

    public ClientClanManager() {
        clans = new HashMap<Integer, ClanInfo>();
    }

    public void search(final String text, final ClansCallback callback) {
        new Thread() {
            @Override
            public void run() {
                final APIResponse<List<ClanInfo>> search = Api.social.clanAPI().search(text);
                // A non-OK response ends the thread without a word, and the callback is not
                // called.
                if(search.getStatus() == APIResponse.Status.OK) {
                    synchronized (clans) {
                        for (ClanInfo clanInfo : search.getBody()) {
                            clans.put(clanInfo.getId(), clanInfo);
                        }
                    }

                    // Posted so that the callback runs on the application thread, not on this
                    // worker.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onClanListReceived(search.getBody());
                        }
                    });
                }
            }
        }.start();
    }

    public void getRank(final ClansCallback callback) {
        new Thread() {
            @Override
            public void run() {
                // Same flow as search: cache the returned clans, then post the list to the
                // callback.
                final APIResponse<List<ClanInfo>> top20 = Api.social.clanAPI().top20();
                if(top20.getStatus() == APIResponse.Status.OK) {
                    synchronized (clans) {
                        for (ClanInfo clanInfo : top20.getBody()) {
                            clans.put(clanInfo.getId(), clanInfo);
                        }
                    }

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            callback.onClanListReceived(top20.getBody());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Blocks the calling thread on the API; a non-OK response keeps the previous current clan.
     */
    public void loadCurrentClan(String sessionKey) {
        ClanAPI clanAPI = Api.social.clanAPI();
        APIResponse<ClanWithMemberInfo> clanWithMemberInfoResponse = clanAPI.getClanWithMemberInfo(sessionKey);
        if (clanWithMemberInfoResponse.getStatus() == APIResponse.Status.OK) {
            currentClan = clanWithMemberInfoResponse.getBody();
        }
    }

    public void setCurrentClan(ClanWithMemberInfo currentClan) {
        this.currentClan = currentClan;
    }

    public ClanWithMemberInfo getCurrentClan() {
        return currentClan;
    }

    public void findByClanId(final int id, final String sessionKey, final ClanCallback callback) {
        final ClanInfo cached;
        synchronized (clans) {
            cached = clans.get(id);
        }
        if(cached != null) {
            // A cache hit calls back at once on the caller's thread, before this method returns.
            callback.onReceived(cached);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final APIResponse<ClanInfo> response = Api.social.clanAPI().getInfo(id, sessionKey);
                    // The body is checked for null as well as the status, because its id becomes
                    // the map key.
                    if(response.getStatus() == APIResponse.Status.OK && response.getBody() != null) {
                        synchronized (clans) {
                            clans.put(response.getBody().getId(), response.getBody());
                        }

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.onReceived(response.getBody());
                            }
                        });
                    } else {
                        // On failure the callback gets null, and it runs on this worker thread
                        // rather than being posted.
                        callback.onReceived(null);
                    }
                }
            }).start();
        }
    }

    /**
     * Plain holder: stores the response for a later getClanCreateResponse call.
     */
    public void setClanCreationResponse(ClanCreateResponse data) {
        clanCreationResponse = data;
    }

    public ClanCreateResponse getClanCreateResponse() {
        return clanCreationResponse;
    }
}
