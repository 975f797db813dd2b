precision mediump float;

uniform sampler2D u_texture;
uniform float u_time;
varying vec2 v_uv;

void main() {
    // A dither of under one 8-bit step, changing over time, hides banding on the screen.
    float dither = fract(sin(dot(gl_FragCoord.xy + u_time, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;
    gl_FragColor = vec4(texture2D(u_texture, v_uv).rgb + dither / 255.0, 1.0);
}
