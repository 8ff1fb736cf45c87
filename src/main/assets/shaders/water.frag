#ifdef GL_ES
precision mediump float;
#endif

// The background and the fish layer seen through the water, bent by the scrolling normal map and
// shaded from the deep to the shallow colour, with a foam line at the surface.
uniform sampler2D background;
uniform sampler2D normalMap;
uniform sampler2D fishes;
// Seconds, wrapping every 40; the scroll speeds below repeat within that period.
uniform float time;
// How rough the surface is, 0.2 (calm) to 1.
uniform float movement;

varying vec4 v_color;
varying vec2 v_texCoordBackground;
varying vec2 v_texCoordFishes;
varying float v_height;

void main()
{
	vec2 normal = texture2D(normalMap, v_texCoordFishes * 2.0 + vec2(time * 0.025, time * 0.05)).rg * 2.0 - 1.0;
	vec2 offset = normal * 0.02 * movement;

	vec4 back = texture2D(background, v_texCoordBackground + offset);
	vec4 fish = texture2D(fishes, v_texCoordFishes + offset);
	vec3 scene = mix(back.rgb, fish.rgb, fish.a);
	vec3 water = mix(scene, v_color.rgb, v_color.a);

	float foam = smoothstep(0.97, 1.0, v_height);
	gl_FragColor = vec4(mix(water, vec3(1.0), foam * 0.8), 1.0);
}
