#ifdef GL_ES
precision mediump float;
#endif

// The splash buffer, on texture unit 0: where the summed blob alpha passes the threshold the
// splash is drawn in the water's shallow colour, so nearby blobs merge into one shape.
uniform sampler2D splashes;
uniform vec4 color;

varying vec2 v_texCoord;

void main()
{
	float inside = smoothstep(0.2, 0.3, texture2D(splashes, v_texCoord).a);
	gl_FragColor = vec4(color.rgb, color.a * inside);
}
