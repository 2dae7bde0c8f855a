/*
 * Builds the two UI fonts from a TrueType file at sizes scaled to the current resolution, limited
 * to the characters listed in a text file; rescale rebuilds both after disposing the old ones.
 */
package fabrica.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import fabrica.C;
import fabrica.g2d.UIFont;
import fabrica.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class FontAssets {

    public UIFont light;
    public UIFont normal;

    private String characters;

    public FontAssets() {
        FileHandle fontFile = C.getFontFile("Characters.txt");
        // A read failure is printed and leaves characters null, and the fonts are still generated
        // with the generator's default character set.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(fontFile.read(), "UTF-8"))) {
            StringBuilder sb = new StringBuilder();

            String line;
            // Line breaks are not kept, so only the listed characters reach the font.
            while ((line = reader.readLine()) != null) {
                // Lines starting with '#' are comments.
                if (!line.startsWith("#") && line.length() != 0) {
                    sb.append(line);
                }
            }

            if (Log.verbose) {
                Log.v("FontAssets read " + sb.length() + " characters");
            }

            this.characters = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        generate();
    }

    private void generate() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(C.getFontFile("Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

        // Only a loaded character list turns mipmaps off and sets both filters to Linear;
        // otherwise the parameter's defaults apply.
        if (this.characters != null) {
            parameter.characters = characters;
            parameter.genMipMaps = false;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.minFilter = Texture.TextureFilter.Linear;
        }

        // Example: at scale 1.5 normal is 33 and light is 27 pixels; the int cast drops any
        // fraction.
        parameter.size = (int) (22 * C.resolution.scale);
        this.normal = new UIFont(UIFont.NORMAL, generator.generateFont(parameter));

        parameter.size = (int) (18 * C.resolution.scale);
        this.light = new UIFont(UIFont.LIGHT, generator.generateFont(parameter));

        // Both fonts come from this one generator, which is released once they exist.
        generator.dispose();
    }

    public void rescale() {
        if (normal != null) {
            normal.dispose();
        }

        if (light != null) {
            light.dispose();
        }

        generate();
    }

    /**
     * Unlike rescale, this has no null checks, so it expects generate to have completed.
     */
    public void dispose() {
        normal.dispose();
        light.dispose();
    }
}
