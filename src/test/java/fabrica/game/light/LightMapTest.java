package fabrica.game.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.Color;

import fabrica.C;
import fabrica.Settings;

import java.lang.reflect.Field;

import org.junit.Test;

import sun.misc.Unsafe;

/**
 * The light map's fixed pools of lights and shadows, which the renderers fill each frame.
 */
public class LightMapTest {

    static LightMap lightMap(Settings.DevicePower power) throws Exception {
        // Settings' constructor reads the platform's preferences; only the device power is read here.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        C.settings = (Settings) ((Unsafe) f.get(null)).allocateInstance(Settings.class);
        C.settings.devicePower = power;
        return new LightMap();
    }

    @Test
    public void poolsLightsAndShadowsUntilFullAndReusesThemAfterClear() throws Exception {
        LightMap map = lightMap(Settings.DevicePower.Standard);
        assertEquals(100, map.lights.length);
        assertEquals(300, map.shadows.length);

        map.add(3, 4, 2, new Color(1, 0.5f, 0.25f, 1));
        Light light = map.lights[0];
        assertEquals(1, map.lightCount);
        assertEquals(3, light.x, 0);
        assertEquals(4, light.y, 0);
        assertEquals(10, light.range, 0);
        assertEquals(0.5f, light.g, 0);
        map.addShadow(5, 6, 2);
        assertEquals(6, map.shadows[0].range, 0);
        assertEquals(0, map.shadows[0].r, 0);

        // no light without a range
        map.add(0, 0, 0);
        map.add(0, 0, -1);
        map.add(0, 0, Float.NaN);
        assertEquals(1, map.lightCount);

        // the pools drop what does not fit
        for (int i = 0; i < 150; i++)
            map.add(i, i, 1);
        for (int i = 0; i < 350; i++)
            map.addShadow(i, i, 1);
        assertEquals(100, map.lightCount);
        assertEquals(300, map.shadowCount);
        assertEquals(98, map.lights[99].x, 0);

        map.clear();
        assertEquals(0, map.lightCount);
        assertEquals(0, map.shadowCount);
        map.add(7, 7, 1);
        assertSame(light, map.lights[0]);
        assertEquals(7, light.x, 0);
    }

    @Test
    public void highEndDevicesGetLargerPoolsAndAWiderMap() throws Exception {
        LightMap map = lightMap(Settings.DevicePower.HighEnd);
        assertEquals(200, map.lights.length);
        assertEquals(600, map.shadows.length);
        assertEquals(60, map.bounds, 0);
        assertEquals(512 / 60f, map.scale, 0.0001f);
        // the origin is the corner of a map centred on the viewer
        map.setOrigin(100, 50);
        assertEquals(70, map.originX, 0);
        assertEquals(20, map.originY, 0);
    }
}
