// Skinned meshes: 12-float vertices; weight1 and weight2 are (bone index, weight) pairs.
attribute vec3 position;
attribute vec3 normal;
attribute vec2 texCoords;
attribute vec2 weight1;
attribute vec2 weight2;

uniform mat4 modelViewProjectionMatrix;
uniform mat4 modelMatrix;
uniform mat3 normalMatrix;
uniform vec3 lightPosition;
uniform vec3 lightCoords;
uniform mat4 bones[16];

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying float v_shade;

void main()
{
	mat4 skin = bones[int(weight1.x)] * weight1.y + bones[int(weight2.x)] * weight2.y;
	vec4 pos = skin * vec4(position, 1.0);
	vec3 n = normalize(normalMatrix * (mat3(skin[0].xyz, skin[1].xyz, skin[2].xyz) * normal));
	vec4 world = modelMatrix * pos;
	v_shade = 0.6 + 0.4 * max(dot(n, lightPosition), 0.0);
	v_texCoords = texCoords;
	v_lightCoords = (world.xz - lightCoords.xy) / lightCoords.z;
	gl_Position = modelViewProjectionMatrix * pos;
}
