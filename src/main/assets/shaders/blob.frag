#ifdef GL_ES
precision mediump float;
#endif

// Each blob's alpha falls off from its centre; with additive blending the alphas of overlapping
// blobs add up, so splashesQuad can threshold them into one shape.
uniform sampler2D u_texture;

varying vec4 v_color;
varying vec2 v_texCoords;

void main()
{
	gl_FragColor = vec4(1.0, 1.0, 1.0, v_color.a * texture2D(u_texture, v_texCoords).a);
}
