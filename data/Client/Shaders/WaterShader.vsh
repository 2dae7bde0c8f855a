attribute vec3 position;
attribute vec2 texCoords;

uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelMatrix;
uniform vec3 lightCoords;
uniform float time;

varying vec2 v_texCoords1;
varying vec2 v_texCoords2;
varying vec2 v_lightCoords;
varying vec2 v_edge;

void main()
{
	vec4 world = modelMatrix * vec4(position, 1.0);
	// two layers of the water texture drifting in different directions
	v_texCoords1 = world.xz * 0.15 + vec2(time * 8.0, time * 5.0);
	v_texCoords2 = world.xz * 0.11 - vec2(time * 5.0, -time * 7.0);
	v_edge = texCoords;
	v_lightCoords = (world.xz - lightCoords.xy) / lightCoords.z;
	gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}
