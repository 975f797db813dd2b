attribute vec2 a_position;
uniform vec2 u_aspectRatio;
varying vec2 v_uv;
varying vec2 v_pos;

void main() {
    v_uv = a_position * 0.5 + 0.5;
    v_pos = a_position * u_aspectRatio;
    gl_Position = vec4(a_position, 0.0, 1.0);
}
