package fabrica.utils;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

public class ScreenToWorld
{
	
	// Setup a 'floor' plane at y = 0.0
	final static Plane xzPlane = new Plane(new Vector3(0, 1, 0), 0);
	// Shared scratch vector for the ray/plane intersection
	final static Vector3 intersection = new Vector3();
	
	/**
	 * Generate a point that corresponds to where the user clicked (raycast onto the floor plane)
	 */
	public static void toWorldCoords(Camera camera, float screenX, float screenY, float yHeight,Vector3 result)
	{
		Ray pickRay = camera.getPickRay(screenX, screenY);
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		
		result.x = intersection.x;
		result.y = yHeight;
		result.z = intersection.z;
	}
	
	public static void snapToWorldCoords(Camera camera, float x, float y, float gridSize, float yHeight, Vector3 result)
	{
		Ray pickRay = camera.getPickRay(x, y);
		
		Intersector.intersectRayPlane(pickRay, xzPlane, intersection);
		
		if (gridSize > 0)
		{
			result.x = (float) Math.floor(intersection.x / gridSize + 0.5f) * gridSize;
			result.y = yHeight;
			result.z = (float) Math.floor(intersection.z / gridSize + 0.5f) * gridSize;
		}
		else
		{
			result.x = intersection.x;
			result.y = yHeight;
			result.z = intersection.z;
		}
	}
	
}
