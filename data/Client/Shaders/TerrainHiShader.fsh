#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D s_lightMap;
uniform sampler2D s_texture1;
uniform sampler2D s_texture2;
uniform sampler2D s_texture3;
uniform sampler2D s_texture4;

varying vec2 v_texCoords;
varying vec2 v_lightCoords;
varying vec4 v_weights;
varying float v_depth;

void main()
{
	vec3 ground = texture2D(s_texture1, v_texCoords).rgb * v_weights.x
		+ texture2D(s_texture2, v_texCoords).rgb * v_weights.y
		+ texture2D(s_texture3, v_texCoords).rgb * v_weights.z
		+ texture2D(s_texture4, v_texCoords).rgb * v_weights.w;
	ground = mix(ground, vec3(0.1, 0.2, 0.3), v_depth);
	vec3 light = texture2D(s_lightMap, v_lightCoords).rgb;
	gl_FragColor = vec4(ground * light, 1.0);
}
