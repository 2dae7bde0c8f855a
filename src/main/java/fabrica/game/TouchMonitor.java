/*
 * On desktop only, adds the product of each point's coordinates, cut to tens, into a four-minute
 * bucket in a ring of five; when the bucket changes, a finished sum of at least 1000 within 2% of
 * any stored sum reports a repeat.
 */
package fabrica.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class TouchMonitor
{
	private static final int INTERVAL = 240000;
	private final float[] sum = new float[5];
	private float currentSum;
	private byte minute;
	
	public boolean isRepeatingPattern(float x, float y)
	{
		boolean repeating = false;
		
		if (Gdx.app.getType() != Application.ApplicationType.Desktop)
			return false;
		
		byte now = (byte)((System.currentTimeMillis() / INTERVAL) % sum.length );

		if (now != minute) 
		{
			if (this.currentSum >= 1000) 
			{
				for (int i = 0; i < sum.length; i++) 
				{
					float diff = sum[i] / this.currentSum;
					if (diff > 0.98f && diff < 1.02f) 
					{
						repeating = true;
						break;
					}
				}
			}

			this.sum[minute] = this.currentSum;
			this.minute = now;
			this.currentSum = 0;
		}

		// E.g. x 125, y 48 add 12 * 4 = 48.
		int ix = (int)(x / 10f);
		int iy = (int)(y / 10f);
		this.currentSum += ix * iy;		
		
		return repeating;
	}
}
