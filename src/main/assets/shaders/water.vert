// Water strip: each column runs from the bottom of the screen (deep colour, height 0) up to the
// spring's surface (shallow colour, height 1 when foam is shown).
attribute vec4 position;
attribute vec4 color;
attribute vec2 texCoordBackground;
attribute vec2 texCoordFishes;
attribute float height;

uniform mat4 projView;

varying vec4 v_color;
varying vec2 v_texCoordBackground;
varying vec2 v_texCoordFishes;
varying float v_height;

void main()
{
	v_color = color;
	v_texCoordBackground = texCoordBackground;
	v_texCoordFishes = texCoordFishes;
	v_height = height;
	gl_Position = projView * position;
}
