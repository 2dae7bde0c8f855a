// Shared by the static and skinned meshes: atlas colour (unit 0) times the light map (unit 1).
#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D diffuseTexture;
uniform sampler2D lightMap;
uniform vec4 diffuseColor;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying float v_shade;

void main()
{
	vec4 color = texture2D(diffuseTexture, v_texCoords) * diffuseColor;
	vec3 light = texture2D(lightMap, v_lightCoords).rgb;
	gl_FragColor = vec4(color.rgb * light * v_shade, color.a);
}
