/*
 * Holds the shared day-cycle palette and blends it into an ambient tint by minute of the day, plus
 * wave and warning overlays. init can overwrite palette entries in place from the game XML, so it
 * must run before colors are computed for its values to take effect. The blending methods write
 * into a caller-supplied Color instead of allocating.
 */
package fabrica.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Utility class for encapsulating game color schemes.
 */
public class DayColor {

	/**
	 * Minutes per quarter of the day: minute / 360 gives 0 to 4 over a 1440-minute day, which
	 * calculateAmbientColor splits into six blend segments.
	 */
	static final float SIX_HOURS = 360f;

	/**
	 * The palette colors are mutable statics; init changes them in place, so every later blend
	 * sees the XML values.
	 */
	static final Color NIGHT = new Color( 0.15f, 0.15f, 0.25f, 1f );
	static final Color MIDNIGHT = new Color( 0.05f, 0.05f, 0.1f, 1f );
	static final Color MORNING = new Color( 0.3f, 0.7f, 1f, 1f );
	static final Color NOON = new Color( 1f, 1f, 1f, 1f );
	static final Color AFTERNOON = new Color( 1f, 0.95f, 0.8f, 1f );
	static final Color EVENING = new Color( 0.5f, 0.45f, 0.3f, 1f );

	static final Color WAVE = new Color( 0.1f, 0.1f, 0.05f, 0.5f );
	static final Color WARNING = new Color( 0.4f, 0.2f, 0.2f, 0.5f );

	/**
	 * Overrides the predefined colors with the "color" entries of the "environment" element, if present.
	 * @param gameXML
	 */
	public static void init( XmlReader.Element gameXML ) {

		XmlReader.Element envEL = gameXML.getChildByName( "environment" );
		if ( envEL != null ) {

			Array<XmlReader.Element> colorsEl = envEL.getChildrenByName( "color" );
			for ( XmlReader.Element colorEl : colorsEl ) {

				Color color = null;

				// An unmatched or missing on attribute leaves color null, so that element is
				// skipped without error.
				String on = colorEl.getAttribute( "on" );
				if ( "NIGHT".equalsIgnoreCase( on ) ) color = NIGHT;
				else if ( "MIDNIGHT".equalsIgnoreCase( on ) ) color = MIDNIGHT;
				else if ( "MORNING".equalsIgnoreCase( on ) ) color = MORNING;
				else if ( "NOON".equalsIgnoreCase( on ) ) color = NOON;
				else if ( "AFTERNOON".equalsIgnoreCase( on ) ) color = AFTERNOON;
				else if ( "EVENING".equalsIgnoreCase( on ) ) color = EVENING;
				else if ( "WAVE".equalsIgnoreCase( on ) ) color = WAVE;
				else if ( "WARNING".equalsIgnoreCase( on ) ) color = WARNING;

				if ( color != null ) {
					parseColor( color, colorEl.getText() );
				}

			}

		}

	}

	private static void parseColor( Color color, String value ) {
		if ( value != null ) {
			try {
				// Text must hold at least four space-separated floats, r g b a, such as 0.3 0.7 1
				// 1; fewer parts or a non-number fail and are rethrown as IllegalStateException.
				String[] values = value.split( " " );
				color.set( Float.parseFloat( values[0] ), Float.parseFloat( values[1] ), Float
						.parseFloat( values[2] ), Float.parseFloat( values[3] ) );
			}
			catch ( Throwable e ) {
				throw new IllegalStateException( "Unable to parse color: " + value, e );
			}
		}

	}

	public static void calculateAmbientColor( Color ambientColor, float minuteOfTheDay ) {

		float quarter = minuteOfTheDay / SIX_HOURS;

		Color colorA, colorB;
		float a;

		// Each branch picks two neighbouring colors and scales the quarter's offset so a runs 0 to
		// 1 across the segment; for minute 180, quarter 0.5 gives a = 0.625 toward MIDNIGHT.
		if ( quarter < 0.8f ) {
			colorA = NIGHT;
			colorB = MIDNIGHT;
			a = quarter * 1.25f;
		}
		else if ( quarter < 1f ) {
			// Minutes 288 to 360 span only 0.2 quarters, hence the factor 5 to stretch a over 0 to
			// 1.
			colorA = MIDNIGHT;
			colorB = MORNING;
			a = ( quarter - 0.8f ) * 5f;
		}
		else if ( quarter < 2f ) {
			colorA = MORNING;
			colorB = NOON;
			a = ( quarter - 1f );
		}
		else if ( quarter < 3f ) {
			colorA = NOON;
			colorB = AFTERNOON;
			a = ( quarter - 2f );
		}
		else if ( quarter < 3.2f ) {
			colorA = AFTERNOON;
			colorB = EVENING;
			a = ( quarter - 3f ) * 5f;
		}
		else {
			// The last segment runs from quarter 3.2 (minute 1152) to 4 (minute 1440), where a
			// reaches 1 and the tint is back at NIGHT, matching the start of the next day.
			colorA = EVENING;
			colorB = NIGHT;
			a = ( quarter - 3.2f ) * 1.25f;
		}

		// Linear blend of all four channels: a = 0 gives colorA, a = 1 gives colorB.
		ambientColor.r = colorA.r * ( 1f - a ) + colorB.r * a;
		ambientColor.g = colorA.g * ( 1f - a ) + colorB.g * a;
		ambientColor.b = colorA.b * ( 1f - a ) + colorB.b * a;
		ambientColor.a = colorA.a * ( 1f - a ) + colorB.a * a;

	}

	public static void applyWaveColor( Color color, float time ) {
		// Alpha is left as is; only RGB moves toward WAVE by the time fraction.
		color.r = color.r * ( 1f - time ) + WAVE.r * time;
		color.g = color.g * ( 1f - time ) + WAVE.g * time;
		color.b = color.b * ( 1f - time ) + WAVE.b * time;
	}

	public static void applyWarningColor( Color color, float time ) {
		color.r = color.r * ( 1f - time ) + WARNING.r * time;
		color.g = color.g * ( 1f - time ) + WARNING.g * time;
		color.b = color.b * ( 1f - time ) + WARNING.b * time;
		// Alpha blends toward color.a scaled by WARNING.a, so at time 1 with the default alpha 0.5
		// the alpha halves.
		color.a = color.a * ( 1f - time ) + color.a * WARNING.a * time;
	}
}
