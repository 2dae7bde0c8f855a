// Static meshes: 8-float vertices (position, normal, texCoords).
attribute vec3 position;
attribute vec3 normal;
attribute vec2 texCoords;

uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelMatrix;
uniform mat3 normalMatrix;
uniform vec3 lightPosition;
// x, y: light map origin on the ground plane; z: its size in world units
uniform vec3 lightCoords;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying float v_shade;

void main()
{
	vec4 world = modelMatrix * vec4(position, 1.0);
	vec3 n = normalize(normalMatrix * normal);
	v_shade = 0.6 + 0.4 * max(dot(n, lightPosition), 0.0);
	v_texCoords = texCoords;
	v_lightCoords = (world.xz - lightCoords.xy) / lightCoords.z;
	gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}
