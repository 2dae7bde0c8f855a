#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D waterTexture;
uniform sampler2D lightMap;

varying vec2 v_texCoords1;
varying vec2 v_texCoords2;
varying vec2 v_lightCoords;
// texCoords run 0..1 across the water quad; its border fades out
varying vec2 v_edge;

void main()
{
	vec3 water = (texture2D(waterTexture, v_texCoords1).rgb + texture2D(waterTexture, v_texCoords2).rgb) * 0.5;
	vec3 light = texture2D(lightMap, v_lightCoords).rgb;
	float edge = min(min(v_edge.x, 1.0 - v_edge.x), min(v_edge.y, 1.0 - v_edge.y));
	gl_FragColor = vec4(water * light, 0.75 * clamp(edge * 20.0, 0.0, 1.0));
}
