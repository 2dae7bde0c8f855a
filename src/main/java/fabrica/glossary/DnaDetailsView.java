/*
 * Shows the selected dna on the glossary screen: a panel with its name, a line giving health,
 * energy and weight, up to four skill stat widgets, and a slowly turning 3D preview drawn by a
 * private game renderer. refresh loads the model and fills the panel when the selection changes,
 * render draws the preview each frame, and reload replaces the renderer when the screen resumes.
 */
package fabrica.glossary;

import com.badlogic.gdx.math.Matrix4;
import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.assets.Component;
import fabrica.g2d.Position;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.g3d.animation.Skin;
import fabrica.game.Environment;
import fabrica.game.GameRenderer;
import fabrica.game.Layer;
import fabrica.game.controller.BipedControllerClass;
import fabrica.game.hud.item.ItemPointsHud;
import fabrica.i18n.Translate;

import java.nio.Buffer;

public class DnaDetailsView extends UIGroup {
	private float angle;
	private GameRenderer renderer = new GameRenderer(C.directory);
	private final UIGroup panel = new UIGroup();
	private final UILabel titleLabel;
	private final UILabel descriptionLabel;
	private final Renderable entity;
	private final Environment environment;
	private final UIGroup statsGroup;
	private final ItemPointsHud damageStats;
	private final ItemPointsHud defenseStats;
	private final ItemPointsHud addLifeStats;
	private final ItemPointsHud addEnergyStats;

	public DnaDetailsView() {
		panel.add(new UIImage(Assets.hud.panel));
		panel.height.set(100);
		panel.y.set(0, Position.TOP);
		add(panel);

		titleLabel = new UILabel("", Assets.font.normal);
		titleLabel.y.set(10, Position.TOP);
		titleLabel.x.set(10, Position.LEFT);
		panel.add(titleLabel);

		descriptionLabel = new UILabel("", Assets.font.light);
		descriptionLabel.wrap = true;
		descriptionLabel.y.set(40, Position.TOP);
		descriptionLabel.x.set(10, Position.LEFT);
		panel.add(descriptionLabel);

		entity = new Renderable();
		environment = new Environment();

		statsGroup = new UIGroup();
		statsGroup.x.set(10, Position.LEFT);
		statsGroup.y.set(10, Position.BOTTOM);
		panel.add(statsGroup);

		damageStats = new ItemPointsHud(ItemPointsHud.SkillType.Damage);
		defenseStats = new ItemPointsHud(ItemPointsHud.SkillType.Defense);
		addLifeStats = new ItemPointsHud(ItemPointsHud.SkillType.AddLife);
		addEnergyStats = new ItemPointsHud(ItemPointsHud.SkillType.AddEnergy);

		statsGroup.add(damageStats);
		statsGroup.add(defenseStats);
		statsGroup.add(addLifeStats);
		statsGroup.add(addEnergyStats);
	}

	public void refresh(Dna dna) {
		// An unknown model falls back to the default entity model, and an unknown controller falls
		// back to the default controller.
		entity.mesh = (Mesh) Assets.components.get(dna.model, "Entities/DefaultModel");
		Component controllerClass = Assets.components.get("Controllers/" + dna.controller, "Controllers/DefaultController");
		// Biped controllers mean a skinned model, which needs a skin with one matrix for each bone
		// of the controller's armature; other models draw on the static layer.
		if (controllerClass instanceof BipedControllerClass) {
			entity.layer = Layer.LowSkinned;
			if (entity.skin == null) {
				// The preview is not animated: every bone keeps the identity matrix, the bind pose.
				entity.skin = new Skin();
				// Each put moves the buffer position forward, so after every bone is written the
				// buffer is rewound to 0 for the renderer to read from the start.
				entity.skin.resize(((BipedControllerClass) controllerClass).armature.boneCount);
				for (int i = 0; i < entity.skin.boneCount; i++) {
					entity.skin.boneMatrices.put(new Matrix4().val);
				}
				((Buffer) entity.skin.boneMatrices).position(0);
			}
		} else {
			entity.layer = Layer.LowStatic;
		}
		titleLabel.setText(dna.translatedName);
		String healthLabel = Translate.translate("Glossary.Health");
		short health = dna.health;
		String energyLabel = Translate.translate("Glossary.Energy");
		short energy = dna.energy;
		String weightLabel = Translate.translate("Glossary.Weight");
		short weight = dna.weight;
		// The three values go on one line with three spaces between pairs, for example "Health 100
		// Energy 50   Weight 10" with translated labels.
		descriptionLabel.setText(healthLabel + " " + health + "   " + energyLabel + " " + energy + "   " + weightLabel + " " + weight);

		addLifeStats.setValue(dna.healthHeal, true);
		addEnergyStats.setValue(dna.energyHeal, true);
		damageStats.setValue(dna.healthDamage, true);
		defenseStats.setValue(dna.defense, true);

		// lay out the visible stats side by side
		float statX = 0;
		float step = 60;
		// Each widget is placed at the current offset, and the offset grows by 60 only when that
		// widget is visible, so hidden stats leave no gap. With defense hidden, damage sits at 0,
		// defense at 60 unseen, add-life at 60 and add-energy at 120.
		damageStats.x.set(statX, Position.LEFT);
		if (damageStats.visible) {
			statX += step;
		}
		defenseStats.x.set(statX, Position.LEFT);
		if (defenseStats.visible) {
			statX += step;
		}
		addLifeStats.x.set(statX, Position.LEFT);
		if (addLifeStats.visible) {
			statX += step;
		}
		addEnergyStats.x.set(statX, Position.LEFT);
		if (addEnergyStats.visible) {
			statX += step;
		}
		// Positions changed after the widgets were added, so the group is invalidated to lay them
		// out again.
		statsGroup.invalidate();
	}

	public void render(float dt) {
		// Nothing is drawn until refresh has set a mesh.
		if (entity.mesh != null) {
			// The angle grows by ten times dt each frame, which gives the preview its steady turn.
			angle += dt * 10;
			entity.useEnvironmentLights = false;
			entity.spatial.rotation.setFromAxis(0, 1, 0, angle);
			// The model sits at x = 3 while the camera at (0, 8, 10) looks at the origin, so the
			// preview appears off centre.
			entity.spatial.position.x = 3;
			entity.spatial.position.y = -0.5f;
			entity.spatial.updateModelMatrix();
			renderer.camera.position.set(0, 8, 10);
			renderer.camera.up.set(0, 1, 0);
			renderer.camera.lookAt(0, 0, 0);
			// Scene lights are switched off for the entity and ambient light is full white, so the
			// model shows with flat, even lighting.
			environment.lights.ambientColor.set(1, 1, 1, 1);
			environment.lightPosition.set(0, 1, 0.5f).nor();
			renderer.drawAlways(entity);
			renderer.render(environment);
		}
	}

	public void reload() {
		// The old renderer is disposed before it is replaced, so its resources are released.
		if (renderer != null) {
			renderer.dispose();
		}
		renderer = new GameRenderer(C.directory);
	}
}
