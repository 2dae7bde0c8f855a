// a_position: x, height, z and the terrain texture value (1..4 picks Terrain1..4, fractions blend;
// 0, off the map, shows the sea bed Terrain3)
attribute vec4 a_position;

uniform mat4 u_worldView;
uniform float u_tile;
uniform vec3 u_lightCoords;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying vec4 v_weights;
varying float v_depth;

void main()
{
	float t = a_position.w < 0.5 ? 3.0 : min(a_position.w, 4.0);
	v_weights = vec4(
		max(0.0, 1.0 - abs(t - 1.0)),
		max(0.0, 1.0 - abs(t - 2.0)),
		max(0.0, 1.0 - abs(t - 3.0)),
		max(0.0, 1.0 - abs(t - 4.0)));
	v_texCoords = a_position.xz * u_tile;
	v_lightCoords = (a_position.xz - u_lightCoords.xy) / u_lightCoords.z;
	// ground below the water line darkens with depth
	v_depth = clamp(-0.5 - a_position.y, 0.0, 0.6);
	gl_Position = u_worldView * vec4(a_position.xyz, 1.0);
}
