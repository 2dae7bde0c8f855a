/*
 * Writes a small components document, with one armature and two controllers, into a temporary
 * folder. Before each test it loads that document through a fresh ComponentManager, and the tests
 * then check the controller classes built from it. The biped controller exercises layer, armature
 * reference, gender, shadow scale, state flags, effects, reactions and surface effects. The static
 * controller shows what is left when those elements are absent. Other tests check the ids that
 * state names parse to, and how a state chooses between its default, swim and carry animations.
 */
package fabrica.game.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;

import fabrica.api.action.Reaction;
import fabrica.api.type.Surface;
import fabrica.assets.ComponentManager;
import fabrica.g3d.animation.Armature;
import fabrica.game.Layer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Controller classes read from a components file by the ComponentManager, as the client loads them.
 */
public class ControllerClassTest {
    /**
     * The armature lists five animations, and Attack names 'Unknown', which the armature lacks.
     * Bare particle names such as 'Spark' are expected back with "Particles/" in front, while
     * 'Particles/Heal' is expected unchanged.
     */
    static final String XML = "<Components>"
        + "<Chars><Armature id='Armature'>"
        + "<Bones count='2'><Bone name='bone-hand.l' index='0'/><Bone name='bone-hand.r' index='1'/></Bones>"
        + "<Animations><Animation name='Idle' frames='3'/><Animation name='Swim' frames='3'/>"
        + "<Animation name='Carry' frames='3'/><Animation name='Hit1' frames='2'/><Animation name='Hit2' frames='2'/>"
        + "</Animations></Armature></Chars>"
        + "<Controllers>"
        + "<BipedController id='Human' Layer='LowSkinned' Armature='Chars/Armature' Gender='2'>"
        + "  <Shadow Scale='0.6'/>"
        + "  <States>"
        + "    <Idle Animations='Idle' SwimAnimations='Swim' CarryAnimations='Carry' Speed='4'/>"
        + "    <Attack Animations='Unknown' Loop='false'><Effect Particles='Spark Smoke'/></Attack>"
        + "    <Hit Animations='Hit1 Hit2' Still='true'/>"
        + "  </States>"
        + "  <Reactions><Heal Particles='Particles/Heal'/></Reactions>"
        + "  <Surfaces><Grass Particles='Dust'/></Surfaces>"
        + "</BipedController>"
        + "<StaticController id='Tree'/>"
        + "</Controllers></Components>";

    /**
     * Each test gets its own directory, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ComponentManager components;

    /**
     * Runs before every test, so each test reads the document into a new manager; the folder root
     * is the base and Main.xml is resolved against it.
     */
    @Before
    public void load() throws Exception {
        File file = folder.newFile("Main.xml");
        Files.write(file.toPath(), XML.getBytes(StandardCharsets.UTF_8));
        components = new ComponentManager();
        components.load(new FileHandle(folder.getRoot()), "Main.xml");
    }

    @Test
    public void readsLayerShadowStatesReactionsAndSurfaces() {
        // Components are addressed as section and id, so the Human controller under Controllers is
        // "Controllers/Human".
        BipedControllerClass human = components.get("Controllers/Human");
        assertEquals(Layer.LowSkinned, human.getLayer());
        // The Armature attribute resolves to the very object the manager holds under
        // "Chars/Armature".
        assertSame(components.get("Chars/Armature"), human.armature);
        assertEquals(2, human.gender);
        assertEquals(0.6f, human.shadowScale, 0);

        // Idle sets neither Loop nor Still nor an Effect, so it shows the defaults: looping, not
        // still, and a null effect.
        ControllerState idle = human.states[ControllerState.parseId("Idle")];
        assertEquals(4, idle.speed, 0);
        assertTrue(idle.loop);
        assertFalse(idle.still);
        assertNull(idle.effect);
        // Index 5 is Attack and index 6 is Hit, the ids parseId gives in the next test.
        ControllerState attack = human.states[5];
        assertFalse(attack.loop);
        // The space-separated Particles attribute splits into two names, each prefixed and kept in
        // order.
        assertArrayEquals(new String[] { "Particles/Spark", "Particles/Smoke" }, attack.effect.particles);
        assertTrue(human.states[6].still);
        assertNotNull(human.reactions[Reaction.Heal]);
        assertArrayEquals(new String[] { "Particles/Heal" }, human.reactions[Reaction.Heal].particles);
        assertNotNull(human.surfaceEffects.get(Surface.Grass));

        // no Layer: the low decorator layer; no Shadow, States or Surfaces
        StaticControllerClass tree = components.get("Controllers/Tree");
        assertEquals(Layer.LowDecorator, tree.getLayer());
        assertEquals(0, tree.shadowScale, 0);
        // The states array still exists without a States element, but its entries stay null;
        // surfaceEffects is null rather than an empty map.
        assertNull(tree.states[2]);
        assertNull(tree.surfaceEffects);
    }

    @Test
    public void stateNamesGiveTheIdsTheControllersSelect() {
        // Matching ignores case, since "idle" gives 2, and an unknown name such as "Dance" gives
        // 0.
        assertEquals(1, ControllerState.parseId("Spawn"));
        assertEquals(2, ControllerState.parseId("idle"));
        assertEquals(3, ControllerState.parseId("Move"));
        assertEquals(5, ControllerState.parseId("Attack"));
        assertEquals(6, ControllerState.parseId("Hit"));
        assertEquals(7, ControllerState.parseId("Transfer"));
        assertEquals(8, ControllerState.parseId("Use"));
        assertEquals(9, ControllerState.parseId("Consume"));
        assertEquals(10, ControllerState.parseId("Panic"));
        assertEquals(11, ControllerState.parseId("Fix"));
        assertEquals(12, ControllerState.parseId("Tired"));
        assertEquals(0, ControllerState.parseId("Dance"));
    }

    @Test
    public void theStatePicksTheSwimOrCarryAnimationsWhenTheEntityDoes() {
        BipedControllerClass human = components.get("Controllers/Human");
        Armature armature = human.armature;
        // The first flag picks the swim list and wins over the second, which picks the carry list;
        // with both false the default list is used.
        ControllerState idle = human.states[2];
        assertSame(armature.animations.get("Idle"), idle.animation(armature, false, false));
        assertSame(armature.animations.get("Swim"), idle.animation(armature, true, true));
        assertSame(armature.animations.get("Carry"), idle.animation(armature, false, true));
        // without swim animations the default list stays; one of several is picked
        ControllerState hit = human.states[6];
        // Hit has no SwimAnimations, so swimming falls back to Hit1 and Hit2, and either may be
        // chosen.
        Object picked = hit.animation(armature, true, false);
        assertTrue(picked == armature.animations.get("Hit1") || picked == armature.animations.get("Hit2"));
        // an animation the armature lacks gives none, so the controller stops animating
        assertNull(human.states[5].animation(armature, false, false));
    }
}
