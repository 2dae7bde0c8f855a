/*
 * Runs the in-game screen: each render frame updates the entities, physics, camera, selection and
 * tutorial rings, HUD overlays and the player's movement, then sends the player's position to the
 * session when it changes. A tap on the scene background goes through tap, selectItemsInLocation
 * and pickSelection, which either select an entity or fall back to moving the player to the tapped
 * point. The movement state is shared between tap, movePlayer, handleDrop and updatePlayer:
 * nextMove, lastMove, nextAction, moveSendFinalPos and the reach state in C.context. Rendering
 * does nothing until C.context has a player, and the first frame that finds one runs
 * onPlayerInitialized. After dispose, render, hide and dispose itself do nothing further.
 */
package fabrica.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import fabrica.C;
import fabrica.PurchaseListener;
import fabrica.Settings;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Marker;
import fabrica.api.action.Move;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.Group;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIBlinker;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIEffect;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UILayer;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStage;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.game.hud.DirectionHelper;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.GameHud;
import fabrica.game.hud.SceneHud;
import fabrica.game.hud.TapHelper;
import fabrica.game.hud.chat.ChatbarHud;
import fabrica.game.hud.control.DamageEffectLabel;
import fabrica.game.hud.sidebar.SidebarHud;
import fabrica.game.hud.target.SelectedHud;
import fabrica.i18n.Translate;
import fabrica.main.MainScreen;
import fabrica.objective.ObjectiveHelperEvent;
import fabrica.objective.ObjectiveItem;
import fabrica.session.ClientSession;
import fabrica.session.ConnectionStatus;
import fabrica.session.SessionManager;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;
import fabrica.utils.ScreenToWorld;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Main game screen.
 */
public class GameScreen implements Screen, PurchaseListener, SessionManager.Listener {

    /**
     * Radius in world units around a tap within which entities become pick candidates; tap also
     * uses 75% of it (1.5) as the distance within which tapping the same entity again triggers its
     * fast action.
     */
    public static final float PICK_RANGE = 2.0f;

    /**
     * pickSelection only selects a candidate whose distanceToOrder is at most this value, and
     * selectNearPlayer gathers candidates within this radius of the player.
     */
    private static final float SELECT_RANGE = 4.0f;
    /**
     * Enemies or the tutorial-marked entity that lie beyond the pick range but closer than this
     * still become primary candidates in selectItemsInLocation, so a tap can reach distant
     * enemies.
     */
    private static final float SELECTION_LONG_RANGE = 10.0f;
    /**
     * Health percentage at or below which updateBloodPanel draws the low-health corner overlay; it
     * also sets how fast and how large that overlay grows.
     */
    public static final float LOW_HEALTH_WARN_PERCENT = 50.0f;
    /**
     * Grows while an entity is selected and drives the pulse and spin of the selection ring; it
     * resets to 0 whenever nothing is selected.
     */
    private float selectionTime;
    /**
     * Cleared at the start of every render frame, then set again by updateSelectionMark from the
     * context's current selection.
     */
    public LocalEntity selectionMarkEntity;
    /**
     * When set, the render loop marks the entity nearest the player that this filter accepts as
     * the tutorial target.
     */
    public MarkedEntityFilter markedEntityFilter;
    /**
     * Chosen again every frame in the entity loop; selectItemsInLocation treats it like an enemy,
     * and pickSelection prefers it when it is within SELECT_RANGE.
     */
    public LocalEntity tutorialMarkEntity;
    private float tutorialMarkTime;
    /**
     * Point the camera eases towards; updateCamera sets it from the player's position every frame.
     */
    public final Vector3 cameraTarget = new Vector3();
    /**
     * Set to 0.3 by tap, counted down in updatePlayer and zeroed by moveToTapPosition.
     */
    private float tapTimer;

    /**
     * Share of the remaining camera gap closed per second; at dt = 1/60 the camera covers 5/60,
     * about 8.3%, of the distance to its target each frame.
     */
    private static final float cameraSpeed = 5.0f;
    private final ClientSession session;
    private LocalEntity player;
    private final Vector3 touchPos = new Vector3();
    /**
     * Throttles how often updatePlayer refreshes nextMove: the refresh runs once 0.1 s has built
     * up.
     */
    private float moveSendTimer;
    /**
     * Asks the next 0.1 s tick to copy the player's position into nextMove once more after
     * movement stops, so the resting position is also sent.
     */
    public boolean moveSendFinalPos;
    /**
     * Current shake offset: x is added on the camera's X axis and y on its Z axis.
     */
    private final Vector2 shakePos = new Vector2(0.0f,0.0f);
    /**
     * Remaining shake time; capped at 1, it also scales the offset, so a shake weakens as it runs
     * out.
     */
    public float cameraShakeTimer;
    /**
     * Counts down between offset changes; a new shake offset is chosen every 0.03 s.
     */
    private float shakeTimer;
    /**
     * Last move handed to the session; updatePlayer sends only when nextMove differs from it.
     */
    private final Move lastMove;
    private final Move nextMove = new Move();
    public GameRenderer renderer;
    public final Decorators decorators;
    /**
     * Remaining frame time still to be fed to the physics world in fixed slices.
     */
    private float step;
    private final Mesh meshForSelection;
    private final Mesh meshForEnemySelection;
    private final Mesh meshForDragSelection;

    /**
     * Candidate buckets that selectItemsInLocation clears and refills on every call; enemies go
     * first in the final list, then primary and secondary entities.
     */
    private final ArrayList<LocalEntity> primarySelection = new ArrayList<LocalEntity>();
    private final ArrayList<LocalEntity> secondarySelection = new ArrayList<LocalEntity>();
    private final ArrayList<LocalEntity> enemySelection = new ArrayList<LocalEntity>();
    /**
     * The same instance is cleared and refilled every frame and then assigned to
     * C.context.groundEntities, so that field always holds this frame's stationary entities with a
     * surface.
     */
    private Array<LocalEntity> tmpGroundEntities = new Array<LocalEntity>(LocalEntity.class);
    Vector2 tmpV2 = new Vector2();
    private final Renderable selectionSprite;
    /**
     * Action waiting until the player is within actionRange of nextActionPos; updatePlayer runs it
     * once, and a new touch down on the scene clears it.
     */
    private Runnable nextAction;
    private final Vector2 nextActionPos = new Vector2();
    private boolean disposed = false;
    /**
     * Time a background touch has been held; past 0.3 s the player is moved towards the finger and
     * the timer restarts.
     */
    private float moveLongPressTimer;
    private final Vector2 keyboardMoveVector = new Vector2();
    private final Renderable nextMoveSprite;
    /**
     * Entities flagged markedToRemove are collected here during the entity loop and handed to
     * C.context.onRemoveEntity only after the loop over entityList has finished.
     */
    private final Array<LocalEntity> removedEntities;
    private final Renderable tutorialSprite;
    /**
     * Number of entities within 60 units of the player this frame; it goes out with each move as
     * entCount.
     */
    private short visibleEntities;
    /**
     * Fade state used by fadeInOrOut: fadeOutTimer counts 1 s down to 0, fadeInTimer accelerates
     * the fade-in, and fadedOut blocks the fade-in after a fade-out until fadeIn is called.
     */
    private float fadeOutTimer;
    private float fadeInTimer;
    private boolean fadedOut;
    private Runnable fadeOutCallback;

    /**
     * Base alpha of the corner overlay; it rises by dt per second up to 0.7 and drops to 0 once
     * health is above the warning level.
     */
    private float bloodPanelOpacity;
    private float bloodPanelPulseTimer;

    public final UIStage stage;
    public final Dragging dragging;
    private UILayer sceneLayer;
    private final UILabel fpsLabel;
    private final SceneHud sceneHud;
    public final SelectedHud selectedHud;
    /**
     * Pool of 10 labels used in turn by executeDamageEffect; the index wraps around with a modulo.
     */
    private final DamageEffectLabel[] damageEffectLabels;
    private int damageEffectLabelIndex;

    public final DamageEffectLabel playerDamageEffectLabel;

    public final DamageEffectLabel playerXpEffectLabel;
    public final DamageEffectLabel playerGameCreditEffectLabel;
    public final GameHud hud;
    public final UILayer topMostLayer;
    public final ChatbarHud chatbarHud;
    public final SidebarHud sidebarHud;
    private UIButton sidebarButton;
    public final TapHelper tapHelper;
    public final DirectionHelper directionHelper;
    private final UIIcon transferIcon;
    /**
     * Pointer index captured on a scene touch down when no control has focus, otherwise -1;
     * updatePlayer polls that pointer to decide whether the finger is still down.
     */
    protected int tapPointer;
    private final Vector2 tapPos = new Vector2();
    private final UILabel faderLabel;
    private final UIImage fader;
    /**
     * Set to 2 s in onPlayerInitialized; while it is positive, render nudges the player slightly
     * each frame.
     */
    private float updatePlayerTerrainTimer;

    /**
     * Sorts by ascending rounded distance and breaks ties with the lower dna.order first; two
     * candidates both at distance 2 with orders 5 and 1000 come out as the order-5 entity first.
     */
    private final Comparator<LocalEntity> pickComparator = new Comparator<LocalEntity>() {
        @Override
        public int compare(LocalEntity o1, LocalEntity o2) {
            // order
            if (o1.distanceToOrder < o2.distanceToOrder) return -1;
            if (o1.distanceToOrder > o2.distanceToOrder) return 1;
            if (o1.dna.order > o2.dna.order) return 1;
            if (o1.dna.order < o2.dna.order) return -1;
            return 0;
        }
    };

    /**
     * Same ordering as pickComparator, except that every enemy comes before every non-enemy
     * regardless of distance; selectItemsInLocation uses it for automatic selections.
     */
    private final Comparator<LocalEntity> pickAutoSelectedComparator = new Comparator<LocalEntity>() {
        @Override
        public int compare(LocalEntity o1, LocalEntity o2) {
            // enemies first
            if(o1.isEnemy() && !o2.isEnemy()) return -1;
            if(!o1.isEnemy() && o2.isEnemy()) return 1;
            // order
            if (o1.distanceToOrder < o2.distanceToOrder) return -1;
            if (o1.distanceToOrder > o2.distanceToOrder) return 1;
            if (o1.dna.order > o2.dna.order) return 1;
            if (o1.dna.order < o2.dna.order) return -1;
            return 0;
        }
    };

    /**
     * The resolution is resized and the font rescaled before any label is built, so every HUD
     * control is created at the current HUD scale. The stage then gets the scene layer (FPS label,
     * SceneHud, selected HUD, damage labels), the GameHud, a top-most layer (chat, sidebar,
     * sidebar button, tap helper, transfer icon) and finally the fader layer. The screen also
     * registers itself as a session listener, which dispose undoes.
     */
    public GameScreen(ClientSession session) {
        C.resolution.resize(C.settings.hudSize.scale);
        Assets.font.rescale();
        C.sessionManager.addListener(this);

        this.session = session;
        lastMove = new Move();
        decorators = new Decorators(C.context.terrain);

        meshForSelection = (Mesh)Assets.components.get("Entities/Selection", "Entities/DefaultModel");
        meshForEnemySelection = (Mesh)Assets.components.get("Entities/EnemySelection", "Entities/DefaultModel");
        meshForDragSelection = (Mesh)Assets.components.get("Entities/MoveSelection", "Entities/DefaultModel");
        selectionSprite = new Renderable();
        selectionSprite.mesh = meshForSelection;
        selectionSprite.layer = Layer.LowAdditive;

        nextMoveSprite = new Renderable();
        nextMoveSprite.mesh = meshForSelection;
        nextMoveSprite.layer = Layer.LowAdditive;

        tutorialSprite = new Renderable();
        tutorialSprite.mesh = meshForSelection;
        tutorialSprite.layer = Layer.LowAdditive;

        renderer = new GameRenderer(C.directory);
        removedEntities = new Array<LocalEntity>(LocalEntity.class);

        stage = new UIStage();
        dragging = new Dragging(this);

        sceneLayer = stage.add(new UILayer());
        fpsLabel = new UILabel("FPS", Assets.font.light);
        fpsLabel.width.set(50);
        fpsLabel.x.set(0, Position.LEFT);
        sceneLayer.add(fpsLabel);
        sceneHud = sceneLayer.add(new SceneHud());
        // Scene background input: a tap selects or moves, touch down and up track the tap pointer,
        // and a drop performs the dragged build or item drop.
        sceneHud.listener = new UIListener(){
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // the world position of the tap is kept in touchPos
                ScreenToWorld.toWorldCoords(renderer.camera, x, Gdx.input.getY(pointer), 0.0f, touchPos);
                // While the joypad is being moved, a tap from the joypad's own pointer is ignored,
                // so steering does not also count as a tap on the world.
                if(C.gameHud.getJoypad().moved) {
                    // ignore the pointer that drives the joypad
                    if(C.gameHud.getJoypad().getTouchPointer() != pointer) {
                        tap(touchPos.x, touchPos.z);
                    }
                } else{
                    tap(touchPos.x, touchPos.z);
                }
                // Makes the next 0.1 s tick send the player's position even if the tap caused no
                // movement.
                moveSendFinalPos = true;
                // close the sidebar
                if(sidebarHud.visible) {
                    onToggleSidebar();
                }
                hud.closeAllDialogs();
            }

            @Override
            public void onTouchDown(UIControl sender, float x, float y, int pointer) {
                // A new touch cancels any action still waiting for the player to arrive; the
                // pointer is tracked only if no UI control holds focus.
                nextAction = null;
                tapPointer = -1;
                if(stage.focused() == null) {
                    tapPointer = pointer;
                }
                super.onTouchDown(sender, x, y, pointer);
            }

            @Override
            public void onTouchUp(UIControl sender, float x, float y, int pointer) {
                tapPointer = -1;
                super.onTouchUp(sender, x, y, pointer);
            }

            @Override
            public void onDrop(UIControl draggable, float x, float y, int pointer) {
                // The drop is handled before dragging stops, while the Dragging control still
                // holds the content, position and amount that handleDrop reads.
                handleDrop(draggable);
                dragging.stop(pointer);
                C.gameHud.onDrop(true);
            }
        };

        selectedHud = sceneLayer.add(new SelectedHud());
        // Ten labels are created up front and reused in turn, so up to ten damage numbers can be
        // shown at once without creating controls during play.
        damageEffectLabels = new DamageEffectLabel[10];
        for (int i=0; i < damageEffectLabels.length; i++) {
            damageEffectLabels[i] = sceneLayer.add(new DamageEffectLabel());
        }
        playerDamageEffectLabel = sceneLayer.add(new DamageEffectLabel());
        playerXpEffectLabel = sceneLayer.add(new DamageEffectLabel());
        playerGameCreditEffectLabel = sceneLayer.add(new DamageEffectLabel());

        hud = stage.add(new GameHud());
        // Assigned right after creation because the chat bar setup a few lines below reads
        // C.gameHud.chatbarButton.
        C.gameHud = hud;
        topMostLayer = stage.add(new UILayer());
        chatbarHud = topMostLayer.add(new ChatbarHud());
        chatbarHud.refreshUnreadMessages();
        chatbarHud.setChatBarButton(C.gameHud.chatbarButton);

        sidebarHud = topMostLayer.add(new SidebarHud());
        // Glass button pinned to the top-right corner at 85 by 85; tapping it logs an analytics
        // event and toggles the sidebar.
        sidebarButton = new UIButton(Assets.hud.buttonGlassUp, Assets.hud.buttonGlassDown);
        sidebarButton.add(new UIImage(Assets.hud.iconSidebarOptions, 50, true));
        sidebarButton.x.set(0, Position.RIGHT);
        sidebarButton.y.set(0, Position.TOP);
        sidebarButton.setSize(85, 85);
        sidebarButton.listener = new UIListener(){
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                AnalyticsManager.event("UIC.GameScreen.PauseButton", 300);
                onToggleSidebar();
            }
        };
        topMostLayer.add(sidebarButton);

        tapHelper = topMostLayer.add(new TapHelper());
        directionHelper = sceneLayer.add(new DirectionHelper());
        transferIcon = topMostLayer.add(new UIIcon());
        transferIcon.visible = false;
        transferIcon.setSize(100,100);

        // On Android the BACK key toggles the sidebar and is consumed, while other keys are passed
        // on. On other platforms TAB toggles the chat bar, and every key is reported as consumed
        // because consume stays true.
        stage.listener = new UIListener(){
            @Override
            public boolean onKeyPressed(UIControl sender, int keycode) {
                boolean consume = true;
                if(Gdx.app.getType() == Application.ApplicationType.Android){
                    if(keycode == Input.Keys.BACK){
                        onToggleSidebar();
                    } else {
                        consume = false;
                    }
                } else {
                    if(keycode == Input.Keys.TAB){
                        onToggleChatbar();
                    }
                }
                return consume;
            }
        };

        stage.stageListener = new UIStage.StageListener(){
            @Override
            public void onStageTouchDown(int x, int y) {

            }

            @Override
            public boolean onError(Throwable e) {
                e.printStackTrace();
                if(e instanceof NullPointerException && (C.game == null || C.session == null || C.context == null)){
                    C.navigate(new MainScreen());
                    return true;
                }
                return false;
            }
        };

        // The caption starts invisible and the fader fully opaque, so the screen stays black until
        // render first reaches fadeInOrOut, which happens only once a player exists.
        faderLabel = new UILabel("", Assets.font.normal, true);
        faderLabel.opacity = 0.0f;

        fader = new UIImage(Assets.hud.white);
        fader.add(faderLabel);
        fader.color(0, 0, 0);
        fader.opacity = 1.0f;
        stage.add(new UILayer()).add(fader);// on top of evrything

        // Lets the BACK key reach the stage listener instead of leaving the app; dispose turns
        // this off again.
        Gdx.input.setCatchBackKey(true);
        AnalyticsManager.event("Game.OnCreate", 0);

        // refresh channel infos
        long now = System.currentTimeMillis();
        // A missing preference defaults to now, so the difference is 0 and no refresh happens; a
        // stored value older than 36,000,000 ms (10 hours) triggers a refresh.
        long lastUpdateTime = C.getPreferences("fenmeza").getLong("lastSnsUpdate", now);
        if(now - lastUpdateTime > 1000 * 60 * 60 * 10)	{ // 10 hours
            C.refreshChannelList();
        }

        // refresh entity labels and objective names
        resetLabels();
        // Only the first objective item is passed to the quest HUD.
        List<ObjectiveItem> objectiveItems = C.quests.getObjectiveItems();
        if (!objectiveItems.isEmpty()) {
            hud.getQuestHud().onObjectiveChanged(objectiveItems.get(0));
        }
    }

    /**
     * Walks the entity list and resets each entity's label. The loop bound checks both the list
     * size and its backing array length, and an index error is treated as an empty slot, so null
     * or missing slots are skipped.
     */
    private void resetLabels() {
        LocalEntity entity = null;
        for(int i=0; i < C.context.entityList.size && i < C.context.entityList.items.length; i++){
            try {
                entity = C.context.entityList.items[i];
            }catch (ArrayIndexOutOfBoundsException e){
                entity = null;
            }
            if(entity != null){
                entity.resetLabel();
            }
        }
    }

    /**
     * The label joins sceneHud, which render clears near the start of every frame.
     */
    public void addLabel(UIControl label){
        sceneHud.add(label);
    }

    /**
     * Swaps the button's highlight for a blinker for 4 seconds on a background thread. If a
     * blinker is already active the call returns, so the blinker is never saved as the highlight
     * to restore. The restore is posted to the render thread from finally, so it also runs if the
     * sleep is interrupted.
     */
    public void blinkButton(final UIButton button){
        if(button != null) {
            final UIEffect originalHighlight = button.highlight;
            if(originalHighlight instanceof UIBlinker) {
                return;
            }
            button.highlight = new UIBlinker(Assets.hud.highlighter);
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        return;
                    }finally {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                button.highlight = originalHighlight;
                            }
                        });
                    }
                }
            }.start();
        }
    }


    @Override
    public void render(float dt)
    {
        if(!disposed) {
            if (session == null || !session.isConnected()) {
                dispose();
                C.navigate(new MainScreen());
                return;
            }

            // Caps the frame time so a stall does not jump the simulation; after a 2 s pause the
            // world advances by 0.25 s, which the physics loop covers with 15 steps of 1/60.
            if (dt > 0.25f) dt = 0.25f;

            GL20 gl = Gdx.gl20;
            gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            gl.glClearColor(0, 0, 0, 1);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            // Both marks are rebuilt this frame, so a stale entity from the previous frame is
            // never drawn or compared.
            selectionMarkEntity = null;
            tutorialMarkEntity = null;

            // player stays null until C.context supplies one, so onPlayerInitialized runs on the
            // first frame that finds a player and not again.
            if (player == null) {
                // wait until the player is added
                if (C.context == null || C.context.player == null) {
                    return;
                }
                onPlayerInitialized();
            } else if (C.context == null) {
                C.navigate(new MainScreen());
                dispose();
                return;
            }

            C.context.updatedQueuedEntities();
            C.context.environment.update(player);

            sceneHud.clear();

            // update decorators visibility
            if (decorators != null) {
                // Decorators the renderer will draw get their collision body created on first
                // sight or reactivated, and bodies of undrawn decorators are deactivated, so only
                // visible decorators collide.
                for (int i = 0; i < decorators.items.length; i++) {
                    Renderable renderable = decorators.items[i];
                    renderer.calculateVisibility(renderable);
                    if (renderer.draw(renderable)) {
                        if (renderable.collide) {
                            if (renderable.body == null) {
                                renderable.createPolygonShape(C.context.world, false, renderable.spatial.angle());
                            }else{
                                renderable.body.setActive(true);
                            }
                        }
                    }else if(renderable.body != null) {
                        renderable.body.setActive(false);
                    }
                }
            }

            tmpGroundEntities.clear();
            // Compared against squared distances (dst2), which keeps the nearest-entity choice
            // without square roots.
            float closestSelectableDst = Float.MAX_VALUE;
            visibleEntities = 0;
            for (int i = 0; i < C.context.entityList.size && i < C.context.entityList.items.length; i++) {
                LocalEntity entity = null;
                try {
                    entity = C.context.entityList.items[i];
                }catch (ArrayIndexOutOfBoundsException e){
                    entity = null;
                }
                if (entity == null) continue;
                // If this entity was already chosen as the tutorial mark earlier in this loop, the
                // mark is dropped, the tap helper is pointed at the entity and the direction
                // helper is cleared.
                if(entity.markedToRemove) {
                    removedEntities.add(entity);
                    if(tutorialMarkEntity == entity){
                        tutorialMarkEntity = null;
                        tapHelper.setTargetEntity(entity);
                        directionHelper.setTargetEntity(null);
                    }
                    continue;
                }

                renderer.calculateVisibility(entity);
                // Only entities within 60 units of the player count towards the entCount sent with
                // moves.
                if(entity.inRange(player.spatial, 60.0f)) {
                    visibleEntities++;
                }

                entity.update(dt);
                // Stationary entities with a positive surface value go to the ground list handed
                // to C.context after this loop.
                if (entity.dna.speed == 0 && entity.dna.surface > 0) {
                    tmpGroundEntities.add(entity);
                }

                // Keeps the filter-accepted entity nearest the player as the tutorial mark; for
                // example, squared distances of 9 and 4 choose the one at 4.
                if(markedEntityFilter != null && markedEntityFilter.canBeMarked(entity)){
                    float dstFromPlayer = player.spatial.position.dst2(entity.spatial.position);
                    if(dstFromPlayer < closestSelectableDst){
                        tutorialMarkEntity = entity;
                        closestSelectableDst = dstFromPlayer;
                    }
                }
            }

            C.notificationManager.update(dt);

            // For the 2 s set in onPlayerInitialized, the player is moved by a tiny fixed offset
            // each frame and its position-changed handler is called.
            if(updatePlayerTerrainTimer > 0){
                updatePlayerTerrainTimer -= dt;
                player.moveLocallyBy(0.001f, 0.0001f);
                player.onPositionChanged();
            }

            if (removedEntities.size > 0) {
                for (int i = 0; i < removedEntities.size; i++) {
                    C.context.onRemoveEntity(removedEntities.items[i]);
                }
                removedEntities.clear();
            }

            C.context.particles.update(dt);

            // step the physics world
            step = dt;
            // Advances physics in 1/60 s slices plus one shorter remainder slice. For dt = 0.04
            // that is steps of 0.0167 and 0.0167, then 0.0067, after which step goes negative and
            // the loop ends.
            while (step > 0) {
                if (step > 1/60f) {
                    C.context.world.step(1/60f, 3, 3);
                } else {
                    C.context.world.step(step, 3, 3);
                }
                step -= 1/60f;
            }

            C.context.groundEntities = tmpGroundEntities;

            // The camera is updated before the rings and the scene render so everything is drawn
            // from this frame's view.
            updateCamera(dt);

            updateSelectionMark(dt);

            // The tutorial ring is drawn only while quests are active; otherwise the tutorial mark
            // chosen above is not drawn.
            if(C.quests.isActive()) {
                updateTutorialMark(dt);
            }

            if(dragging.rendering) {
                dragging.renderEntity();
            }

            renderer.render(C.context.environment);

            updateHud(dt);

            updatePlayer(dt);

            C.quests.render(this, dt);

            if(C.debug) {
                // The debug label text is refreshed once per second, after fpsTimer passes 1 s.
                fpsTimer += dt;
                fpsLabel.visible = true;
                if (fpsTimer > 1) {
                    fpsTimer = 0;
                    fpsLabel.setText(Gdx.graphics.getFramesPerSecond() + " fps "
                                + C.context.world.getBodyCount() + " colliders "
                                + renderer.getLastRenderCount() + " visible "
                                + C.context.entityList.size + " entities");
                }
            }else{
                fpsLabel.visible = false;
            }

            // The 2D stage is drawn after the 3D scene, and updateBloodPanel draws its own batch
            // after the stage so the overlay lies above the HUD.
            stage.render(dt);
            updateBloodPanel(dt);

            // Lights are cleared at the end of every frame, so they have to be added again for the
            // next frame before it renders.
            C.context.environment.lights.clear();
            C.audio.update(dt);
            fadeInOrOut(dt);
        }
	}

    /**
     * Draws one textured corner overlay four times, mirrored by scale signs of plus or minus 1,
     * and insets it by the HUD margins so it stays beside an open chat bar or sidebar. A zombie
     * player always gets the zombie texture at 200 units times the HUD scale. Otherwise the
     * low-health texture appears at or below 50% health, and its size and pulse speed scale with 2
     * - pct / 50: at 50% that is 1 (size 200, pulse rate 2), at 25% it is 1.5 (300, 3), and at 0%
     * it is 2 (400, 4).
     */
    private void updateBloodPanel(float dt){
        float playersHealthPercentage = (player.state.health * 100f) / player.dna.health;
        if(player.isPlayerZombie()){
            bloodPanelOpacity += dt;
            bloodPanelPulseTimer += dt;
            if(bloodPanelOpacity > 0.7f) {
                bloodPanelOpacity = 0.7f;
            }

            float size = 200.0f * C.resolution.scale;
            float hsize = size / 2.0f;
            TextureRegion region = Assets.hud.hudZombieVision;

            // pulse opacity
            stage.spriteBatch.setColor(1.0f, 1.0f, 1.0f, bloodPanelOpacity + MathUtils.cos(bloodPanelPulseTimer * 2.5f) * 0.2f);
            stage.spriteBatch.begin();
            float ml = C.gameHud.marginLeft * C.resolution.scale;
            float mr = C.gameHud.marginRight * C.resolution.scale;
            stage.spriteBatch.draw(region, ml, 0, hsize, hsize, size, size, 1, 1, 0);
            stage.spriteBatch.draw(region, ml, Gdx.graphics.getHeight() - size, hsize, hsize, size, size, 1, -1, 0);
            stage.spriteBatch.draw(region, Gdx.graphics.getWidth() - size - mr, 0, hsize, hsize, size, size, -1, 1, 0);
            stage.spriteBatch.draw(region, Gdx.graphics.getWidth() - size - mr, Gdx.graphics.getHeight() - size, hsize, hsize, size, size, -1, -1, 0);
            stage.spriteBatch.end();
        }else{
            if(playersHealthPercentage <= LOW_HEALTH_WARN_PERCENT) {
                bloodPanelOpacity += dt;
                bloodPanelPulseTimer += 2* dt * (2 - (playersHealthPercentage / LOW_HEALTH_WARN_PERCENT));
                if (bloodPanelOpacity > 0.7f) {
                    bloodPanelOpacity = 0.7f;
                }

                float size = 200.0f * C.resolution.scale * (2 - (playersHealthPercentage / LOW_HEALTH_WARN_PERCENT));
                float hsize = size / 2.0f;
                TextureRegion region = Assets.hud.hudLowHealthVision;

                // pulse opacity
                stage.spriteBatch.setColor(1.0f, 1.0f, 1.0f, bloodPanelOpacity + MathUtils.cos(bloodPanelPulseTimer * 2.5f) * 0.2f);
                stage.spriteBatch.begin();
                float ml = C.gameHud.marginLeft * C.resolution.scale;
                float mr = C.gameHud.marginRight * C.resolution.scale;
                stage.spriteBatch.draw(region, ml, 0, hsize, hsize, size, size, 1, 1, 0);
                stage.spriteBatch.draw(region, ml, Gdx.graphics.getHeight() - size, hsize, hsize, size, size, 1, -1, 0);
                stage.spriteBatch.draw(region, Gdx.graphics.getWidth() - size - mr, 0, hsize, hsize, size, size, -1, 1, 0);
                stage.spriteBatch.draw(region, Gdx.graphics.getWidth() - size - mr, Gdx.graphics.getHeight() - size, hsize, hsize, size, size, -1, -1, 0);
                stage.spriteBatch.end();
            }else{
                // Above the warning level nothing is drawn and both values are reset, so the next
                // warning fades in from zero.
                bloodPanelOpacity = 0;
                bloodPanelPulseTimer = 0;
            }
        }
    }

    /**
     * The selected HUD is rebuilt only when the context's modification stamp differs from the one
     * last seen, not on every frame.
     */
    private void updateHud(float dt) {
        C.context.rechargingSlots.update(dt);

        sidebarButton.checked = sidebarHud.visible;

        if(selectedLastModified != C.context.getSelectedLastModified()) {
            selectedLastModified = C.context.getSelectedLastModified();
            selectedHud.onEntityChanged(C.context.getSelected());
        }
    }

    /**
     * Builds the fade-in caption from the connected channel: a personal channel, a friend's
     * channel with the friend's user name, or a public channel with game mode and server name. In
     * the tutorial, or without a connected channel, the caption uses the context's channel name
     * instead. The method then stores the player, starts the 2 s nudge timer and snaps the camera.
     * Outside the tutorial it highlights the character button when no social network is linked.
     */
    private void onPlayerInitialized(){
        String channelName;
        ChannelInfo channelInfo = C.sessionManager.getConnectedChannel();
        if(channelInfo != null && !C.quests.isTutorial()){
            String channel = Translate.translate("Channel." + channelInfo.getChannelName());
            if(channelInfo.getChannelType() == SocialEnums.ChannelType.Personal){
                channelName = Translate.translateFormat("Travel.Enter.Personal", channel);
            }else if(channelInfo.getChannelType() == SocialEnums.ChannelType.Friend){
                channelName = Translate.translateFormat("Travel.Enter.Friend", channelInfo.getUsername(), channel);
            }else{
                String gameMode = Translate.translate("GameMode." + channelInfo.getGameMode());
                channelName = Translate.translateFormat("Travel.Enter.Public", channel, gameMode, channelInfo.getGameServerName());
            }
        }else{
            channelName = Translate.translate("Channel." + C.context.channelState.channelName);
        }
        fadeIn(0, 0, 0, channelName);

        player = C.context.player;

        updatePlayerTerrainTimer = 2.0f;

        // focus camera on ent
        focusCameraOnPlayer();

        if(C.quests.isTutorial()) {
            C.gameHud.optionsHud.getMapHud().visible = false;
        } else {
            if(C.sessionManager.getUserInfo().socialNetworkSite == SocialEnums.SocialNetworkSite.None){
                C.gameHud.playerCharHud.highlightCharButton();
            }
            C.gameHud.onSocialNetworkSignedIn();
        }
    }

    /**
     * Snaps the camera to the player plus the renderer offset with no easing; it is used when the
     * player first appears and on resume, where the gradual follow would look like a pan.
     */
    private void focusCameraOnPlayer(){
        if (player != null) {
            cameraTarget.set(player.spatial.position);
            Camera cam = renderer.camera;
            cam.position.x = cameraTarget.x + renderer.cameraOffset.x;
            cam.position.y = cameraTarget.y + renderer.cameraOffset.y;
            cam.position.z = cameraTarget.z + renderer.cameraOffset.z;
        }
    }

    /**
     * A fade-out covers the screen linearly over 1 s and runs its callback once when the timer
     * passes zero; fadedOut then stays true, so no fade-in starts until fadeIn is called. The
     * fade-in accelerates: fadeInTimer grows by 0.2 per second, so the opacity follows about 1 -
     * 0.1 t squared and clears after roughly 3.2 s, while the caption fades in over the first
     * second.
     */
    private void fadeInOrOut(float dt) {
        if(fadeOutTimer > 0){
            fadedOut = true;
            fadeOutTimer -= dt;
            if(fadeOutTimer < 0){
                fadeOutTimer = 0;
                if(fadeOutCallback != null) {
                    fadeOutCallback.run();
                    fadeOutCallback = null;
                }
            }
            fader.opacity = 1.0f - fadeOutTimer;
            fader.visible = true;
        } else if(fader.opacity > 0.0f && !fadedOut) {
            fadeInTimer += 0.2f * dt;
            fader.opacity -= fadeInTimer * dt;

            faderLabel.opacity += dt;// label fades in while the fader fades out
            if(faderLabel.opacity > 1){
                faderLabel.opacity = 1;
            }

            if(fader.opacity < 0.0f){
                faderLabel.opacity = 0;
                fadeInTimer = 0;
                fader.opacity = 0.0f;
                fader.visible = false;
            }
        }
    }

    /**
     * Chooses the ring mesh for the selected entity. For a zombie player it is the enemy ring when
     * the entity can be modified and is attackable by the player's group. Otherwise enemies and
     * vulnerable entities get the enemy ring, and draggable, modifiable entities the player owns
     * get the drag ring; in a private channel ownership always counts. Everything else gets the
     * plain ring.
     */
    private void updateSelectionMark(float dt){
        selectionMarkEntity = C.context.getSelected();
        if (selectionMarkEntity != null) {
            if(player.isPlayerZombie()) {
                if(player.canModify(selectionMarkEntity) && Group.match(selectionMarkEntity.dna.attackedBy, player.dna.group)) {
                    selectionSprite.mesh = meshForEnemySelection;
                }else{
                    selectionSprite.mesh = meshForSelection;
                }
            }else {
                if (selectionMarkEntity.isEnemy() || selectionMarkEntity.state.isVulnerable()) {
                    selectionSprite.mesh = meshForEnemySelection;
                } else {
                    boolean hasOwnership;
                    if(C.context.channelState.isPrivate() || C.context.player.state.hasOwnership(selectionMarkEntity.state)){
                        hasOwnership = true;
                    }else{
                        hasOwnership = false;
                    }
                    if(ActionType.match(selectionMarkEntity.dna.actions, ActionType.Drag) && player.canModify(selectionMarkEntity)
                            && hasOwnership) {
                        selectionSprite.mesh = meshForDragSelection;
                    }else{
                        selectionSprite.mesh = meshForSelection;
                    }
                }
            }

            selectionMarkEntity.useEnvironmentLights = false;

            // The ring pulses between 0.9 and 1.1 on X and Z at 10 radians per second, sits 0.1
            // above the entity and spins 45 degrees per second, except the drag ring, which stays
            // at 45 degrees.
            selectionTime += dt;
            float sin = MathUtils.sin(selectionTime * 10.0f);
            float s = 1.0f + sin * 0.1f;

            selectionSprite.spatial.position.set(selectionMarkEntity.spatial.position);
            selectionSprite.spatial.position.y += 0.1f;
            selectionSprite.spatial.scale.set(s, 1.0f, s);
            if(selectionSprite.mesh == meshForDragSelection){
                selectionSprite.spatial.rotation.setFromAxis(0, 1, 0, 45f);
            }else {
                selectionSprite.spatial.rotation.setFromAxis(0, 1, 0, selectionTime * 45);
            }
            selectionSprite.spatial.updateModelMatrix();
            selectionSprite.useEnvironmentLights = false;

            // While reaching a target, the green channel swings between 0.1 and 0.7, so the ring
            // flickers between red and orange; otherwise it stays a steady amber.
            if (C.context.isReaching()) {
                float g = 0.4f + 0.3f * sin;
                selectionSprite.color.set(1.0f, g, 0.1f, 0.75f);
            } else {
                selectionSprite.color.set(1.0f, 0.75f, 0.1f, 0.75f);
            }
            renderer.drawAlways(selectionSprite);
        } else {
            selectionTime = 0;
        }
    }

    /**
     * Draws a green ring with a slower, uniform pulse of 5 radians per second on the tutorial
     * target and points both helpers at it. This happens only when the target is not also the
     * selected entity and quests are shown. Otherwise the timer resets and only the direction
     * helper is cleared.
     */
    private void updateTutorialMark(float dt){
        if(tutorialMarkEntity != null && tutorialMarkEntity != selectionMarkEntity && C.settings.showQuests) {
            tutorialMarkEntity.useEnvironmentLights = false;

            tutorialMarkTime += dt;
            float sin = MathUtils.sin(tutorialMarkTime * 5.0f);
            float s = 1.0f + sin * 0.1f;

            tutorialSprite.spatial.position.set(tutorialMarkEntity.spatial.position);
            tutorialSprite.spatial.position.y += 0.1f;
            tutorialSprite.spatial.scale.set(s, s, s);
            tutorialSprite.spatial.updateModelMatrix();
            tutorialSprite.useEnvironmentLights = false;
            tutorialSprite.color.set(0.5f, 1.0f, 0.5f, 0.9f);
            renderer.drawAlways(tutorialSprite);
            tapHelper.setTargetEntity(tutorialMarkEntity);
            directionHelper.setTargetEntity(tutorialMarkEntity);
        }else{
            tutorialMarkTime = 0;
            directionHelper.setTargetEntity(null);
        }
    }

    private void updateCamera(float dt){
        // follow the position of the player
        cameraTarget.set(player.spatial.position);

        Camera cam = renderer.camera;

		// shake the camera
		if (cameraShakeTimer > 0)
		{
			cameraShakeTimer -= dt;

			// ends the shake
			if (cameraShakeTimer <= 0)
			{
				shakePos.set(0,0);
			}

			// shake the camera
			else
			{
				shakeTimer -= dt;

				// shakePos.x is applied on the X axis, shakePos.y on the Z axis
				if (shakeTimer <= 0)
				{
					// choose a random direction
					if (shakePos.x == 0)
					{
						// Right after a shake starts or ends the offset is zero, so the first
						// offset is full strength on each axis: with 0.5 s left that is plus or
						// minus 0.5.
						shakePos.x = (MathUtils.randomBoolean() ? -1 : 1)*Math.min(cameraShakeTimer,1f);
						shakePos.y = (MathUtils.randomBoolean() ? -1 : 1)*Math.min(cameraShakeTimer,1f);
					}

					// shake the camera around randomly
					else
					{
						// Later offsets are random within plus or minus 0.8 times the remaining
						// time capped at 1, so with 0.5 s left they lie within plus or minus 0.4.
						shakePos.x = MathUtils.random(-0.8f, 0.8f)*Math.min(cameraShakeTimer,1f);
						shakePos.y = MathUtils.random(-0.8f, 0.8f)*Math.min(cameraShakeTimer,1f);
					}

					shakeTimer = 0.03f;
				}

				// little fixed-feeling delay of camera
				cam.position.x += (cameraTarget.x + renderer.cameraOffset.x - (cam.position.x) + shakePos.x) * dt * cameraSpeed;
				cam.position.y += (cameraTarget.y + renderer.cameraOffset.y - (cam.position.y)) * dt * cameraSpeed;
				cam.position.z += (cameraTarget.z + renderer.cameraOffset.z - (cam.position.z) + shakePos.y) * dt * cameraSpeed;
			}
		}

        // little fixed-feeling delay of camera
        else {
            cam.position.x += (cameraTarget.x + renderer.cameraOffset.x - (cam.position.x)) * dt * cameraSpeed;
            cam.position.y += (cameraTarget.y + renderer.cameraOffset.y - (cam.position.y)) * dt * cameraSpeed;
            cam.position.z += (cameraTarget.z + renderer.cameraOffset.z - (cam.position.z)) * dt * cameraSpeed;
        }

        // zoom is applied without delay
        renderer.updateCameraDistanceToTarget(cameraTarget);
    }

    /**
     * Per frame this handles debug keyboard moves, long-press moves, reaching a target, the 0.1 s
     * position refresh, running the pending action, and finally sending the move if it changed
     * since the last send.
     */
    private void updatePlayer(float dt) {
        if(tapTimer > 0){
            tapTimer -= dt;
        }

        // The allowed distance from the server position grows by 2 units per second until it
        // reaches GameContext.MAX_DISTANCE.
        if(C.context.maxDistanceFromServer < GameContext.MAX_DISTANCE){
            C.context.maxDistanceFromServer += dt * 2;
        }

        boolean touched;
        // With a captured tap pointer only that finger counts as held; otherwise any touch does.
        if(tapPointer >= 0) {
            touched = Gdx.input.isTouched(tapPointer);
        }else{
            touched = Gdx.input.isTouched();
        }

        if(C.debug && !chatbarHud.visible) {
            // Debug movement: each key adds a unit diagonal in world X and Z, and opposite keys
            // cancel. W alone aims 1 unit towards negative X and negative Z of the player, and W
            // with A gives (-2, 0).
            keyboardMoveVector.setZero();
            if(Gdx.input.isKeyPressed(Input.Keys.W)){
                keyboardMoveVector.y += -1;
                keyboardMoveVector.x += -1;
            }
            if(Gdx.input.isKeyPressed(Input.Keys.S)){
                keyboardMoveVector.y += 1;
                keyboardMoveVector.x += 1;
            }
            if(Gdx.input.isKeyPressed(Input.Keys.A)) {
                keyboardMoveVector.y += 1;
                keyboardMoveVector.x += -1;
            }
            if(Gdx.input.isKeyPressed(Input.Keys.D)){
                keyboardMoveVector.x += 1;
                keyboardMoveVector.y += -1;
            }
            if(keyboardMoveVector.len2() > 0){
                movePlayer(player.spatial.position.x + keyboardMoveVector.x, player.spatial.position.z + keyboardMoveVector.y, 0, null);
            }
        }

        // Without the joypad, holding a finger on the scene background moves the player towards
        // that point every 0.3 s and cancels any reach; the point is read from the first pointer.
        if(!C.settings.joypad && !stage.isDragging() && sceneHud.hasFocusOnBackground && touched){
            moveLongPressTimer += dt;
            if(moveLongPressTimer > 0.3f) {
                ScreenToWorld.toWorldCoords(renderer.camera, Gdx.input.getX(), Gdx.input.getY(), 0.0f, touchPos);
                movePlayer(touchPos.x, touchPos.z, 0, nextAction);
                moveLongPressTimer = 0;

                C.context.onCancelReach();
            }
        }else{
            moveLongPressTimer = 0;
        }

        boolean requiresPlayerMovement = false;
        // In range, the reach completes at once; out of range, the next 0.1 s tick moves the
        // player towards the target and stops half the reach range short.
        if(C.context.isReaching()) {
            if(player.inRange(C.context.getReachingTarget().spatial, C.context.getReachingRange())){
                C.context.onReachTarget();
            } else {
                requiresPlayerMovement = true;
            }
        }

        moveSendTimer += dt;
        // nextMove only picks up a new position on these ticks, at most every 0.1 s, except when a
        // pending action runs below.
        if(moveSendTimer >= 0.1f) {
            if (requiresPlayerMovement) {
                Vector3 pos = C.context.getReachingTarget().spatial.position;
                movePlayer(pos.x, pos.z, C.context.getReachingRange() / 2, null);
            }

            // if player is moving send the final pos for sure
            if(player.isMoving() || nextAction != null){
                nextMove.x = player.spatial.position.x;
                nextMove.y = player.spatial.position.z;
                moveSendFinalPos = true;
            } else if(moveSendFinalPos){
                moveSendFinalPos = false;
                nextMove.x = player.spatial.position.x;
                nextMove.y = player.spatial.position.z;
            }

            // A tap sets cancelActions, and the check below sends it as true in that same frame.
            // It is reset here at the first 0.1 s tick after it was sent, which then differs from
            // lastMove and sends a second message with false.
            if(lastMove.cancelActions) {
                nextMove.cancelActions = false;
            }
            moveSendTimer = 0;
        }

        // run the pending action once the player is within action range
        if(nextAction != null) {
            // The distance is measured on X and Z only, against the point stored by movePlayer,
            // which is already shortened by any distanceRange.
            float dst = nextActionPos.dst(player.spatial.position.x, player.spatial.position.z);
            if(dst <= player.dna.actionRange){
                nextMove.x = player.spatial.position.x;
                nextMove.y = player.spatial.position.z;
                moveSendFinalPos = true;
                nextAction.run();
                nextAction = null;
            }
        }

        // Sends only when the position or the cancel flag differs from the last sent move, so a
        // player standing still generates no traffic; each send also carries the visible entity
        // count.
        if (nextMove.x != lastMove.x || nextMove.y != lastMove.y || nextMove.cancelActions != lastMove.cancelActions ) {
            lastMove.x = nextMove.x;
            lastMove.y = nextMove.y;
            lastMove.cancelActions = nextMove.cancelActions;
            lastMove.entCount = visibleEntities;
            session.send((byte) 12, lastMove);
        }
    }

    /**
     * Players with zero speed ignore movement requests. A positive distanceRange stops the player
     * that far short of the target: from (0,0) towards (10,0) with 0.5, the player goes to
     * (9.5,0). If the player is already within range, the action runs at once, any pending action
     * is dropped and the player does not move. Otherwise the action is stored with its point, and
     * updatePlayer runs it on arrival.
     */
    public void movePlayer(float x, float y, float distanceRange, Runnable action) {
        if(player.dna.speed != 0) {
            moveSendFinalPos = true;

            // stop short of the target by distanceRange
            if (distanceRange > 0) {
                tmpV2.x = x - player.spatial.position.x;
                tmpV2.y = y - player.spatial.position.z;
                float len = tmpV2.len() - distanceRange;
                if (len > 0) {
                    tmpV2.nor();
                    x = player.spatial.position.x + tmpV2.x * len;
                    y = player.spatial.position.z + tmpV2.y * len;
                }else{
                    if(Log.verbose) Log.v("Player already in distanceRange = " + distanceRange);
                    if(action != null) {
                        action.run();
                    }
                    nextAction = null;
                    return;
                }
            }

            nextAction = action;
            nextActionPos.set(x, y);

            player.moveLocally(x, y);
            moveSendFinalPos = true;
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        // The main-menu assets are released when the game screen is shown, and input is routed to
        // this screen's stage.
        if(Assets.main != null){
            Assets.main.dispose();
            Assets.main = null;
        }
        Gdx.input.setInputProcessor(stage);
        if(C.context != null) {
            C.context.environment.musicState = Environment.MusicState.Normal;
        }
    }

    @Override
    public void hide() {
        // After dispose, hide does nothing, so dispose's music stop and analytics event are not
        // repeated.
        if(!disposed) {
            C.audio.stopMusic(false);
            AnalyticsManager.event("Game.OnPause", 0);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // Snaps the camera on resume so it does not pan in from a stale position.
        focusCameraOnPlayer();
        AnalyticsManager.event("Game.OnResume", 0);
    }

    @Override
	public void dispose() {
        if(!disposed) {
            C.sessionManager.removeListener(this);
            C.audio.stopMusic(false);
            Gdx.input.setCatchBackKey(false);
            disposed = true;
            renderer.dispose();
            stage.dispose();
            if (Log.verbose) Log.v("GameScreen disposed");
            AnalyticsManager.event("Game.OnDispose", 0);
        }
	}

    /**
     * Buckets every other entity that is not vanishing by its horizontal distance, rounded to the
     * nearest whole number: 1.4 rounds to 1 and is within a pick range of 2, while 1.6 rounds to 2
     * and is not. Enemies and the tutorial mark inside pickRange form the enemy bucket, and those
     * beyond it but under 10 are primary. Other entities inside pickRange are primary when
     * dna.order is below 1000 and secondary otherwise; secondary ones are included only when
     * primaryItemsOnly is false.
     */
    public void selectItemsInLocation(float x, float z, float pickRange, boolean primaryItemsOnly){
        enemySelection.clear();
        primarySelection.clear();
        secondarySelection.clear();
        for (int i = 0; i < C.context.entityList.size; i++) {
            LocalEntity entity = C.context.entityList.items[i];

            if (entity != null && entity != player && !entity.isVanishing()) {
                // The entity's own height is passed as the y, so the height difference is zero and
                // only X and Z distance counts.
                entity.distanceToOrder = MathUtils.roundPositive(entity.spatial.position.dst(x, entity.spatial.position.y, z));
                if (entity.isEnemy() || entity == tutorialMarkEntity) {
                    if (entity.distanceToOrder < pickRange) {
                        enemySelection.add(entity);
                    }else if(entity.distanceToOrder < SELECTION_LONG_RANGE){
                        primarySelection.add(entity);
                    }
                } else {
                    if (entity.distanceToOrder < pickRange) {
                        if (entity.dna.order < 1000) {
                            primarySelection.add(entity);
                        } else {
                            secondarySelection.add(entity);
                        }
                    }
                }
            }
        }

        // Add enemies and player entities separately, so enemies always come first in the list
        ArrayList<LocalEntity> normalSelection = new ArrayList<LocalEntity>();
        ArrayList<LocalEntity> selection = new ArrayList<LocalEntity>();

        if (enemySelection.size() > 0) {
            selection.addAll(enemySelection);
            Collections.sort(selection, pickComparator);
        }
        if (primarySelection.size() > 0) {
            normalSelection.addAll(primarySelection);
        }

        if (!primaryItemsOnly && secondarySelection.size() > 0) {
            normalSelection.addAll(secondarySelection);
        }
        // automatically selected items (as supposed to player manually selected)
        if(primaryItemsOnly) {
            // in this selection sort, enemies count so they are prefered instead of normal ents
            Collections.sort(normalSelection, pickAutoSelectedComparator);
        }else{
            // in this case, only the order and distance counts
            Collections.sort(normalSelection, pickComparator);
        }
        selection.addAll(normalSelection);
        // Stores the ordered list in the context; pickSelection, findNearestEnemy and
        // pickNearestEnemy read from it.
        C.context.setSelectionList(selection);
        if (Log.verbose) Log.v("Selected in " + x + ":" + z + " " + primarySelection.size() + " primary, " + secondarySelection.size() + " secondary, " + enemySelection.size() + " enemy");
    }

    /**
     * Takes the first candidate, or the tutorial mark if it is in the list and within
     * SELECT_RANGE, and selects it only if it is within SELECT_RANGE. For example, a tap whose
     * only candidate is an enemy at distance 6 (primary through the long range) selects nothing,
     * so tap falls back to moving. Every call also sets the cancel flag for the next move and
     * cancels any reach.
     */
    private void pickSelection(){
        ArrayList<LocalEntity> selection = C.context.getSelectionList();
        // Select best match of enemies or player entities
        if (selection.size() > 0) {
            LocalEntity entity;
            if(tutorialMarkEntity != null && selection.contains(tutorialMarkEntity)) {
                if(tutorialMarkEntity.distanceToOrder <= SELECT_RANGE) {
                    entity = tutorialMarkEntity;
                } else {
                    entity = selection.get(0);
                }
            }else{
                entity = selection.get(0);
            }
            if (entity.distanceToOrder <= SELECT_RANGE) {
                C.context.setSelected(entity);
                C.context.setSelectedActions();
                if (Log.verbose) Log.v("Selected: " + entity);
            } else {
                if (Log.verbose) Log.v("Selected nothing in range");
                C.context.setSelected(null);
            }
        } else {
            C.context.setSelected(null);
        }
        nextMove.cancelActions = true;
        C.context.onCancelReach();
    }

    /**
     * Starts a 1 s fade from clear to the given colour with the caption fully visible; onComplete
     * runs once when the overlay becomes opaque.
     */
    public void fadeOut(int r, int g, int b, String text, Runnable onComplete){
        fadeOutTimer = 1.0f;
        fader.color(r, g, b);
        fader.opacity = 0.0f;
        fader.visible = true;
        faderLabel.setText(text);
        faderLabel.opacity = 1.0f;
        fadeOutCallback = onComplete;
    }

    /**
     * Shows the given colour fully opaque with the caption hidden and clears fadedOut, so
     * fadeInOrOut then fades the caption in while the overlay fades out.
     */
    public void fadeIn(int r, int g, int b, String text){
        fadedOut = false;
        fadeOutTimer = 0.0f;
        fader.color(r, g, b);
        fader.opacity = 1.0f;
        fader.visible = true;
        faderLabel.opacity = 0;
        faderLabel.setText(text);
    }

    @Override
    public void onPurchased(String data) {
    }

    /**
     * Last context modification stamp seen by updateHud.
     */
    private long selectedLastModified;


    /**
     * Candidates are gathered around touchPos, which the scene listener fills with the same point
     * it passes in, while tapPos keeps the arguments for moveToTapPosition. An empty selection
     * means a move; tapping the same entity again within 1.5 units triggers its fast action.
     */
    public void tap(float x, float y) {
        tapPos.set(x, y);

        C.context.onCancelReach();
        selectItemsInLocation(touchPos.x, touchPos.z, PICK_RANGE, false);
        tapTimer = 0.3f;

        LocalEntity previousSelection = C.context.getSelected();
        pickSelection();
        if (C.context.getSelected() == null) {
            moveToTapPosition();
        } else {
            if(previousSelection == C.context.getSelected() && previousSelection.distanceToOrder <= PICK_RANGE*0.75f ) {
                // re tap for fast action
                C.context.fastAction();
            }
        }
    }

    /**
     * With the joypad on, a tap never moves the player, but it still cancels actions and any
     * reach. In the tutorial, each tap move reports a MOVE event.
     */
    private void moveToTapPosition(){
        if(!C.settings.joypad) {// if we are using the joypad, touching does not move the player
            movePlayer(tapPos.x, tapPos.y, 0, nextAction);
            if(C.quests.isTutorial()){
                C.quests.event(ObjectiveHelperEvent.MOVE);
            }
        }
        nextMove.cancelActions = true;
        C.context.onCancelReach();
        tapTimer = 0;
    }

    /**
     * A drop is refused with a deny sound while the dragged body overlaps any collider. A build
     * marker gets the drop point and the player's rotation and is sent once the player is within
     * 0.5 units of it. An item dragged with event 14 or 38 becomes a drop transfer to the ground
     * (toId 0) of the dragged amount, sent on arrival the same way.
     */
    private void handleDrop(UIControl draggable) {
        if(draggable instanceof Dragging){
            if(C.context.draggingBody.colliders.size() > 0){
                C.audio.deny();
            }else {
                Dragging dragging = (Dragging) draggable;
                Object content = dragging.content;
                if (content instanceof Marker) {
                    final Marker mark = (Marker) content;
                    mark.toX = dragging.pos.x;
                    mark.toY = dragging.pos.z;
                    mark.rotation = C.context.player.state.rotation;
                    movePlayer(mark.toX, mark.toY, 0.5f, new Runnable() {
                        @Override
                        public void run() {
                            session.send((byte) 21, mark);
                        }
                    });
                    AnalyticsManager.event("A.BuildAction", 200, "item", DnaMap.get(mark.recipeDnaId));
                } else if (content instanceof ItemState) {
                    final ItemState item = (ItemState) content;
                    if (dragging.event == 14 || dragging.event == 38) {
                        final Transfer transfer = new Transfer();
                        transfer.action = Transfer.Drop;
                        transfer.itemId = item.firstEntityId;
                        transfer.fromId = item.ownerId;
                        transfer.toId = 0;
                        transfer.toX = dragging.pos.x;
                        transfer.toY = dragging.pos.z;
                        transfer.amount = dragging.amount;
                        movePlayer(transfer.toX, transfer.toY, 0.5f, new Runnable() {
                            @Override
                            public void run() {
                                session.send((byte) 14, transfer);
                            }
                        });
                    }
                    C.gameHud.onDrop(true);
                }
            }
        }
    }

    /**
     * Gathers only primary candidates around the player and sorts them enemies first, but does not
     * select anything; it only refreshes the context's list.
     */
    public void selectNearPlayer(){
        if(player == null || player.spatial == null || player.spatial.position == null){
            return;
        }
        selectItemsInLocation(player.spatial.position.x, player.spatial.position.z, SELECT_RANGE, true);
    }

    /**
     * Walks the selection list in order and returns the first match. A zombie player takes the
     * first entity it can modify that its group can attack; otherwise the match is an enemy, or a
     * player that is vulnerable, since && binds tighter than ||.
     */
    public LocalEntity findNearestEnemy() {
        LocalEntity result = null;
        for(LocalEntity entity : C.context.getSelectionList()) {
            if(player.isPlayerZombie()) {
                // only ents that can be attacked by the player
                if(player.canModify(entity) && Group.match(entity.dna.attackedBy, player.dna.group))
                {
                    return entity;
                }
            }else {
                if (entity.isEnemy() || entity.state.isVulnerable() && entity.isPlayer()) {
                    result = entity;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Acts only when nothing is selected, and considers only the first entry of the selection list
     * with the same rules as findNearestEnemy.
     */
    public void pickNearestEnemy(){
        if(player != null && C.context.getSelected() == null && C.context.getSelectionList().size() > 0) {
            LocalEntity first = C.context.getSelectionList().get(0);
            // player selects to attack
            if(player.isPlayerZombie()) {
                if(player.canModify(first) && Group.match(first.dna.attackedBy, player.dna.group)) {
                    C.context.setSelected(first);
                }
            }else{
                // an enemy, or a vulnerable player
                if (first.isEnemy() || first.state.isVulnerable() && first.isPlayer()) {
                    C.context.setSelected(first);
                }
            }
        }
    }

    /**
     * Blocked in the tutorial with a notification. Opening the chat bar closes the sidebar unless
     * it is counting down to quit, and the chat width becomes the HUD's left margin, which the
     * corner overlay also respects.
     */
    public void onToggleChatbar(){
        if(C.quests.isTutorial()){
            C.gameHud.showQuickNotification(Translate.translate("Notification.TutorialMode"));
        } else{
            if(sidebarHud.visible && !sidebarHud.isInQuitCountdown()){
                onToggleSidebar();// close the sidebar when opening chatbar
            }

            if(!chatbarHud.visible) {
                C.gameHud.marginLeft = chatbarHud.width.value;
                chatbarHud.open();
                C.gameHud.animate(0.1f);
            }else{
                C.gameHud.marginLeft = 0;
                chatbarHud.close();
                C.gameHud.animate(0.1f);
            }
            C.gameHud.onSidebarChanged();
            AnalyticsManager.event("UIC.GameScreen.onToggleChatbar", 300);
        }
    }

    /**
     * Any open chat bar is closed first. The sidebar width becomes the HUD's right margin, and
     * closing is refused while the sidebar is counting down to quit.
     */
    public void onToggleSidebar(){
        if(chatbarHud.visible) {
            onToggleChatbar();
        }
        if(!sidebarHud.visible) {
            C.gameHud.marginRight = sidebarHud.width.value;
            sidebarHud.open();
            C.gameHud.animate(0.1f);
        }else if(!sidebarHud.isInQuitCountdown()) {
            C.gameHud.marginRight = 0;
            sidebarHud.close();
            C.gameHud.animate(0.1f);
        }
        C.gameHud.onSidebarChanged();
        AnalyticsManager.event("UIC.GameScreen.onToggleSidebar", 300);
    }

    /**
     * Reparents the tap helper only when it is not already there, so repeated calls do no
     * remove-and-add work.
     */
    public void setTapHelperToHud(){
        if(tapHelper.parent != topMostLayer) {
            sceneLayer.remove(tapHelper);
            topMostLayer.add(tapHelper);
        }
    }

    public void setTapHelperToGround(){
        if(tapHelper.parent != sceneLayer) {
            topMostLayer.remove(tapHelper);
            sceneLayer.add(tapHelper);
        }
    }

    /**
     * The icon moves from one control to the other over 0.3 s at 0.85 opacity; the fade-out over
     * 0.2 s and the final hide are posted to the render thread.
     */
    public void showTransferAnimation(Dna dna, UIControl from, UIControl to) {
        transferIcon.drawable = Assets.icons.findByDna(dna);
        transferIcon.visible = true;
        transferIcon.setActualOpacity(0.85f);
        transferIcon.animate(from, to, 0.3f, new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        transferIcon.opacity = 0;
                        transferIcon.animate(0.2f, new Runnable() {
                            @Override
                            public void run() {
                                transferIcon.visible = false;
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Labels are used in turn, so the eleventh call in a row reuses label 0.
     */
    public void executeDamageEffect(LocalEntity target, int value, DamageEffectLabel.DamageType type) {
        damageEffectLabels[damageEffectLabelIndex].execute(target, value, type);
        damageEffectLabelIndex = (damageEffectLabelIndex + 1) % damageEffectLabels.length;
    }

    /**
     * Builds up the frame time for the once-per-second debug label refresh in render.
     */
    private float fpsTimer;

    //
    // SessionManager.Listener

    @Override
    public void onConnectionStatusChanged(ConnectionStatus status) {
    }

    @Override
    public void onConnectionError(ConnectionStatus status, String error) {
        // Tears down this screen and the old game context, restores the medium HUD scale and font
        // before the main screen builds its controls, then hands it the error to show.
        dispose();
        C.disposeOldGameContext();
        C.resolution.resize(Settings.HudSize.Medium.scale);
        Assets.font.rescale();

        MainScreen newScreen = new MainScreen();
        C.navigate(newScreen);
        newScreen.onConnectionError(status, error);
    }
}
