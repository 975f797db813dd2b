precision mediump float;

uniform sampler2D u_noise;
uniform vec4 u_color1;
uniform vec4 u_color2;
uniform vec4 u_color3;
uniform float u_stop1;
uniform float u_stop2;
uniform float u_stop3;
uniform vec4 u_colorAod;
uniform float u_aod;
uniform float u_time;
uniform float u_colorBoost;
uniform float u_noise_intensity;
uniform float u_battery;
uniform float u_variation_amp;
varying vec2 v_uv;
varying vec2 v_pos;

void main() {
    // Stops run from the top of the screen; a slow wave moves them, more with a fuller battery.
    float wave = sin(v_pos.x * 3.0 + u_time * 0.5) * cos(v_pos.y * 2.0 - u_time * 0.3);
    float y = 1.0 - v_uv.y + wave * 0.05 * u_variation_amp * (0.5 + 0.5 * u_battery);
    vec4 color = mix(u_color1, u_color2, smoothstep(u_stop1, u_stop2, y));
    color = mix(color, u_color3, smoothstep(u_stop2, u_stop3, y));
    color.rgb += (texture2D(u_noise, v_uv * 4.0).rgb - 0.5) * 0.02 * u_noise_intensity;
    color.rgb *= 1.0 + u_colorBoost;
    gl_FragColor = mix(color, u_colorAod, u_aod);
}
