/*
 * Hears when media playback starts or stops, and when a notification sounds.
 */
package com.torvatec.wallpapers20a.view.interfaces;

public interface AudioPlaybackListener {

    void onMediaPlaying(boolean isPlaying);

    void onNotificationFired();
}
