/*
 * Floating panel that follows the selected entity on screen, showing its name, health and energy
 * bars, a stats panel, its actions and a button that either runs an action on tap or drags the
 * entity to a new spot. onEntityChanged sets up every widget for a new selection, or hides the
 * panel for null. act then runs each frame: it places the panel over the entity's projected
 * position, refreshes the bars only when their values change, and fades widgets in once their
 * timers run out. While a drag is active, act moves the entity to the snapped touch point and
 * onDragged checks collisions and ground height. Lifting the finger calls onFinishedDragging,
 * which either requests the move through the context or puts the entity back.
 */
package fabrica.game.hud.target;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.type.ActionType;
import fabrica.api.type.EntityType;
import fabrica.api.type.Group;
import fabrica.api.type.OwnershipType;
import fabrica.api.type.Surface;
import fabrica.api.world.TerrainDna;
import fabrica.assets.Assets;
import fabrica.g2d.Direction;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;
import fabrica.game.action.RotateAction;
import fabrica.game.hud.action.SelectedActionsHud;
import fabrica.game.hud.control.ItemStatsPanel;
import fabrica.utils.ScreenToWorld;

public class SelectedHud extends UIStack {
	/**
	 * Set only by onEntityChanged; the panel is hidden whenever this is null.
	 */
	private LocalEntity entity;

    private UIGroup actionsGroup;
	private final UILabel targetLabel;
	private UIIcon classBadge;
	private UIProgressBar healthBar;
	private UIProgressBar energyBar;
    private UILabel energyLabel;
	private ItemStatsPanel statsPanel;
	private UIButton dragButton;
    private UIImage rotateIcon;
	private SelectedActionsHud actionsHud;
	
	//last shown values, so the bars only update on change
	private float lastHealth;
	private float lastEnergy;
	/**
	 * Comparing the max as well as the current value redraws a bar when capacity changes even if
	 * health or energy itself did not.
	 */
	private short lastMaxEnergy;
	private short lastMaxHealth;

    /**
     * Seconds left before the actions list is revealed: 1 for entities with dna.order of 1000 or
     * more that are not markers, 0.01 otherwise.
     */
    private float actionsTimer;
    /**
     * Seconds left before the rotate icon appears; while it is positive, a tap runs the fast
     * action instead of rotating.
     */
    private float rotateActionTimer;

    /**
     * Reused each frame for the screen projection, so act allocates nothing.
     */
    private Vector3 tempV3 = new Vector3();
    private RotateAction rotateAction = new RotateAction();

	public SelectedHud() {
		width.set(150f);
		visible = false;
		
		// Holds both the drag button and the actions list, so the two fade out together while
		// dragging.
		actionsGroup = add(new UIGroup());
        actionsGroup.setSize(100f, 100f);
        actionsGroup.x.center();
        actionsGroup.y.center();

		UIStack labelGroup = add(new UIStack());
        targetLabel = labelGroup.add(new UILabel("", Assets.font.light));
        targetLabel.height.set(25f);
        targetLabel.x.center();
		
		classBadge = labelGroup.add(new UIIcon());
		classBadge.setSize(25f, 25f);
		// The negative offset places the badge outside the left edge of the label stack.
		classBadge.x.left(-30f);
		classBadge.y.top(0f);
		classBadge.visible = false;
		
		healthBar = new UIProgressBar(Assets.hud.progressBarSmallBack, Assets.hud.progressBarSmallFront);
        healthBar.direction = Direction.LeftToRight;
        healthBar.foregroundColor.set(1f, 0.0f, 0.0f, 1f);
        healthBar.backgroundColor.set(0.75f, 0.0f, 0.0f, 1f);
        healthBar.height.set(25f);
        healthBar.padding = 1f;
        healthBar.visible = false;
		labelGroup.add(healthBar);
		
		energyBar = new UIProgressBar(Assets.hud.progressBarSmallBack, Assets.hud.progressBarSmallFront);
		energyBar.direction = Direction.LeftToRight;
		energyBar.padding = 1f;
		energyBar.foregroundColor.set(0.25f, 0.5f, 1.0f, 1f);
		energyBar.backgroundColor.set(0.2f, 0.4f, 0.75f, 1f);
		energyBar.height.set(25f);
		add(energyBar);

        energyLabel = new UILabel("", Assets.font.light, true);
        energyLabel.marginLeft = 25f;
        energyLabel.marginRight = 10f;
        energyLabel.opacity = 0.9f;
        energyBar.add(energyLabel);
		energyBar.visible = false;
		
		statsPanel = add(new ItemStatsPanel());
		statsPanel.x.center();

        dragButton = new UIButton(null, null);
        dragButton.setSize(160f, 160f);
        rotateIcon = dragButton.add(new UIImage(Assets.hud.iconActionDragRotate, 50f, true));
        rotateIcon.opacity = 0.5f;
        dragButton.x.left(-25f);
        dragButton.y.bottom(-50f);
        // Its enabled state is decided per entity in onEntityChanged; taps and drags share this
        // one listener.
        dragButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // Taps are ignored mid-drag. A tap rotates only once the rotate icon is showing
                // and its timer has run out; otherwise it runs the context's fast action, and in
                // both cases any pending drag in the context is cancelled.
                if(!isDragging) {
                    if(rotateIcon.visible && rotateActionTimer <= 0f) {
                        rotateAction.startAction();
                    }
                    else {
                        C.context.fastAction();
                    }
                    C.context.onCancelLastDrag();
                }
            }

            @Override
            public void onDrag(UIControl sender, float x, float y, int pointer) {
                // A drag starts only if the button is enabled, no drag is running, an entity is
                // selected and the context reports its last drag complete. The pointer is kept so
                // act follows the same finger, and the start position is saved so a rejected drop
                // can be undone.
                if(dragButton.enabled && !isDragging && entity != null && C.context.isDraggingComplete()) {
                    dragPointer = pointer;
                    ScreenToWorld.snapToWorldCoords(C.game.renderer.camera, Gdx.input.getX(dragPointer),
                            Gdx.input.getY(dragPointer), entity.dna.snap, entity.spatial.position.y, dragPos);
                    dragOriginalPosition.set(entity.spatial.position);
                    isDragging = true;
                }
            }
        };
        actionsGroup.add(dragButton);

		actionsHud = new SelectedActionsHud();
        actionsHud.y.bottom(-20f);
        actionsGroup.add(actionsHud);
	}
	
	@Override
	protected void act(float dt) {
		if(isDragging) {
            // Fades the actions out at 10 per second, so they are gone within 0.1 s of a drag
            // starting.
            if(actionsGroup.opacity > 0f) {
                actionsGroup.opacity -= 10f * dt;
                if(actionsGroup.opacity <= 0f) {
                    actionsGroup.opacity = 0f;
                }
            }

			// While that finger stays down, the entity follows the snapped point and its collision
			// state is rechecked each frame; once it lifts, the drag ends.
			if(Gdx.input.isTouched(dragPointer)) {
				int pX = Gdx.input.getX(dragPointer);
				int pY = Gdx.input.getY(dragPointer);

				ScreenToWorld.snapToWorldCoords(C.game.renderer.camera, pX, pY,
					entity.dna.snap, entity.spatial.position.y, dragPos);

				entity.spatial.position.set(dragPos);
				entity.spatial.updateModelMatrixOnly();

                onDragged();
			}
			else {
                onFinishedDragging();
			}
		}
        else {
			if(actionsGroup.opacity < 1f) {
                // After a drag, the actions fade back in at 2 per second, taking half a second.
                actionsGroup.opacity += 2f * dt;
                if(actionsGroup.opacity >= 1f) {
                	actionsGroup.opacity = 1f;
                }
            }
        }
		
		// Example: health 30 of max 120 puts the bar at 0.25, so it shows; a full bar is shown
		// only for enemies.
		if(healthBar.enabled && (lastHealth != entity.state.health || lastMaxHealth != entity.maxHealth)) {
			lastHealth = entity.state.health;
			lastMaxHealth = entity.maxHealth;

			float healthPos = entity.state.health / entity.maxHealth;
			healthBar.setPosition(healthPos, 0.75f);
			healthBar.visible = healthPos < 1f || entity.isEnemy();
		}
		
		if(energyBar.enabled && (lastEnergy != entity.state.energy || lastMaxEnergy != entity.maxEnergy)) {
			lastEnergy = entity.state.energy;
			lastMaxEnergy = entity.maxEnergy;

            // The casts truncate, so 45.7 of 100 reads "45 / 100".
            energyLabel.setText((int)lastEnergy + " / " + (int)entity.maxEnergy);

			float energyPos = entity.state.energy / entity.maxEnergy;
			energyBar.setPosition(energyPos, 0.75f);
			energyBar.visible = energyPos < 1f;
		}
		
		// Centres the panel on the entity's screen position, then raises it by the entity's height
		// times 10 over the camera distance; boundsY 2 at distance 20 adds 1.
		tempV3.set(entity.spatial.position);
        C.game.renderer.camera.project(tempV3);

		offsetX = tempV3.x - getActualWidth() / 2f;
		offsetY = tempV3.y - getActualHeight() / 2f + (entity.dna.boundsY * 10f) / C.game.renderer.cameraDistanceToTarget;
		
		if(statsPanel.opacity > 0f) {
			// onEntityChanged resets the opacity to 1, so the stats panel fades out over 2 s after
			// each selection.
			statsPanel.opacity -= 0.5f * dt;

			if(statsPanel.opacity < 0f) {
				statsPanel.opacity = 0f;
			}
		}
		
		if(actionsTimer > 0f) {
			actionsTimer -= dt;

			if(actionsTimer <= 0f) {
                // Revealed at zero opacity; the block below then fades it in at 2 per second.
                actionsHud.visible = true;
            }
		}
		
		if(actionsHud.visible && actionsHud.opacity < 1f) {
            actionsHud.opacity += 2f * dt;

			if(actionsHud.opacity > 1f) {
                actionsHud.opacity = 1f;
            }
		}

        if(rotateActionTimer > 0f) {
            rotateActionTimer -= dt;

            if(rotateActionTimer <= 0f) {
            	rotateIcon.visible = true;
            }
        }

        if(rotateIcon.visible && rotateIcon.opacity < 1f) {
            rotateIcon.opacity += 2f * dt;

            if(rotateIcon.opacity > 1f) {
            	rotateIcon.opacity = 1f;
            }
        }
	}
	
	/**
	 * An active drag is ended first, while the old entity is still stored, because
	 * onFinishedDragging works on the entity field.
	 */
	public void onEntityChanged(LocalEntity entity) {
        if(isDragging) {
            C.context.onCancelLastDrag();
            onFinishedDragging();
        }

		this.entity = entity;
		
		if(entity == null) {
			visible = false;
            actionsHud.clearActions();
        }
		else {
			visible = true;

            //hide item stats panel
			statsPanel.visible = false;

			if(EntityType.isPlayer(entity.state.entityType)) {
				targetLabel.visible = false;
				statsPanel.setValues(entity.state, false);
				width.set(150f);

                invalidate();
            }
			else {
				// An owned entity with a clan always takes the clan colour, even if it is an
				// enemy, so the enemy branch and its stats apply only without one.
				if(entity.dna.ownership != OwnershipType.None && entity.clan != null) {
					//name takes the clan's color
					int b = (entity.clan.getForegroundColor() >> 16) & 0xFF;
			    	int g = (entity.clan.getForegroundColor() >> 8) & 0xFF;
					int r = (entity.clan.getForegroundColor()) & 0xFF;
					targetLabel.color(r, g, b);
				}
				else if(entity.isEnemy()) {
					targetLabel.color(Color.WHITE);
					statsPanel.setValues(entity.state, true);
				}
				else {
					targetLabel.color(new Color(1.0f, 0.9f, 0.5f, 1f));
				}

				targetLabel.setText(entity.getDisplayName());

                // The width fits the name plus 20 but never drops below 150; text 180 wide gives
                // 200.
                float newWidth = targetLabel.setToTextWidth() + 20f;
                if(newWidth > 150f) {
                    width.set(newWidth);
                }
                else {
                    width.set(150f);
                }

                targetLabel.visible = true;

                invalidate();
			}

			statsPanel.opacity = 1f;
			
			// The position is set here because act refreshes only on change, and the last stored
			// values may match the new entity's, leaving a stale bar.
			if(entity.dna.attackedBy > 0) {
				healthBar.position = entity.state.health / entity.maxHealth;
				healthBar.visible = healthBar.position < 1f || entity.isEnemy();
				healthBar.enabled = true;
				classBadge.drawable = Assets.icons.findClassBadge(entity.state);
				classBadge.visible = healthBar.visible;
			}
			else {
				healthBar.enabled = false;
				healthBar.visible = false;
				classBadge.visible = false;
			}
			
			// The energy bar appears only for entities healed by the Fixer group that are below
			// max energy.
			if(Group.hasGroup(entity.dna.healedBy, Group.Fixer) && entity.state.energy < entity.maxEnergy) {
				energyBar.position = entity.state.energy / entity.maxEnergy;
				energyBar.visible = energyBar.position < 1f;
				energyBar.enabled = true;
			}
			else {
				energyBar.enabled = false;
				energyBar.visible = false;
			}

			// In a private channel ownership is assumed; elsewhere the player must own the entity
			// to drag it.
			boolean hasOwnership = true;
			if(!C.context.channelState.isPrivate()) {
				hasOwnership = C.context.player.state.hasOwnership(entity.state);
			}

            // Markers can always be dragged; other entities need modify rights, the Drag action,
            // ownership and a player who is not a zombie.
            if(entity.state.isMarker()) {
                dragButton.enabled = true;
            }
			else if(C.context.player.canModify(entity) &&
                    ActionType.match(entity.dna.actions, ActionType.Drag) && hasOwnership
                    && !C.context.player.isPlayerZombie()) {
				dragButton.enabled = true;
			}
			else {
				dragButton.enabled = false;
			}

            // For markers that rotateAction accepts, the icon starts hidden and transparent; act
            // shows it when rotateActionTimer expires and fades it in.
            if(entity.state.isMarker() && rotateAction.match(C.context.player, entity, false)) {
                rotateIcon.visible = false;
                rotateIcon.opacity = 0f;
                rotateActionTimer = (entity.state.isMarker() || C.context.getSelectedActions().size() == 0) ? 0.1f : 2.5f;
            }
            else {
                rotateActionTimer = 0f;
                rotateIcon.visible = false;
            }

			//add new actions
	        actionsHud.setActions(C.context.getSelectedActions(), false);
			actionsGroup.visible = true;
			actionsHud.visible = false;
			actionsHud.opacity = 0f;
            actionsTimer = (entity.dna.order >= 1000 && !entity.state.isMarker()) ? 1f : 0.01f;

            layout();
		}
		
		invalidate();
	}

    //drag
	protected boolean isDragging;
	/**
	 * Read by act through Gdx.input so the same finger is tracked for the whole drag.
	 */
	private int dragPointer; //finger that's dragging
    protected Vector3 dragPos = new Vector3();
    /**
     * Restored on a rejected drop and passed along with an accepted move request.
     */
    private Vector3 dragOriginalPosition = new Vector3();
    /**
     * Result of the latest onDragged check, read when the drag ends.
     */
    private boolean collided;

    /**
     * With no collision from the last check, the move is sent to the context along with the
     * original position; otherwise the entity snaps back and its full model matrix is rebuilt.
     */
    private void onFinishedDragging() {
        entity.color.a = 1f;

        if(!collided && isDragging) {
            C.context.onRequestDrag(entity, dragOriginalPosition);
        }
        else {
            entity.spatial.position.set(dragOriginalPosition);
            entity.spatial.updateModelMatrix();
        }

        isDragging = false;
    }

    /**
     * Checks the dragged entity against every other entity in the context list, then sets its
     * height and opacity: 0.1 when blocked, 1 when free.
     */
    private void onDragged() {
        entity.color.a = 0.5f;

        Dna dna = entity.dna;
        this.collided = false;
        LocalEntity groundEntity = null;
        for(int i = 0; i < C.context.entityList.size; i++) {
            LocalEntity a = C.context.entityList.items[i];
            if(a == entity || a == null) {
                continue;
            }

            if(a.spatial.intersects(entity.spatial)) {
                // Entities that are not floor, mark, roof or control-point surfaces collide with
                // anything of density 100 or more and with players. Marks collide only with dense
                // entities. The remaining cases collide when the other entity's surface does not
                // match this entity's mobility.
                if(dna.surface != Surface.Floor && dna.surface != Surface.Mark
                        && dna.surface != Surface.Roof && dna.surface != Surface.ControlPoint) {
                    if(a.dna.density >= 100 || a.isPlayer()) {
                        this.collided = true;
                    }
                }
                else if(dna.surface == Surface.Mark && a.dna.density >= 100) {
                    this.collided = true;
                }
                else if(a.dna.surface > 0 && dna.mobility > 0 && !Surface.match(a.dna.surface, dna.mobility)) {
                    this.collided = true;
                }

                // A stationary overlapped entity with a surface serves as ground; if several
                // qualify, the last one in the list wins.
                if(a.dna.speed == 0f && a.dna.surface > 0) {
                    groundEntity = a;
                }
            }
        }

        // The height comes from half the ground entity's boundsY (4 gives 2), or from the terrain
        // node when the dna uses terrain height; otherwise it is 0.
        float terrainHeight = 0f;
        if(groundEntity != null) {
            terrainHeight = groundEntity.dna.boundsY / 2f;
        }
        else {
            TerrainDna node = C.context.terrain.getNodeAt(entity.spatial.position.x, entity.spatial.position.z);
            if(node != null && dna.useTerrainHeight) {
                terrainHeight = node.height;
            }
        }

        entity.spatial.position.y = terrainHeight;

        if(this.collided) {
            entity.color.a = 0.1f;
        }
        else {
            entity.color.a = 1f;
        }
    }

	public SelectedActionsHud getActionsHud() {
		return actionsHud;
	}
}
