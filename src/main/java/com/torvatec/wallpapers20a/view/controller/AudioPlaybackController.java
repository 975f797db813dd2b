/*
 * Watches the system's audio playback configurations and tells an AudioPlaybackListener when media
 * playback starts or stops, and whenever a notification sound is among the active players. resume
 * registers a playback callback, after first checking the players already active; pause and
 * dispose unregister it. Each configuration list goes through activePlaybackConfiguration, whether
 * it comes from that first check or from the callback. That method compares the list against one
 * stored media-playing flag.
 */
package com.torvatec.wallpapers20a.view.controller;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import com.torvatec.wallpapers20a.utils.Console;
import com.torvatec.wallpapers20a.view.interfaces.AudioPlaybackListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlaybackController {

    class MyAudioPlaybackCallback extends AudioManager.AudioPlaybackCallback {

        MyAudioPlaybackCallback() {
            Console.log("on Playback", "on Playback init");
        }

        @Override
        public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
            super.onPlaybackConfigChanged(configs);
            // Callback updates use the same check as the first poll, so every change is compared
            // against one stored flag.
            activePlaybackConfiguration(configs);
        }
    }

    private final AudioPlaybackListener listener;
    private MyAudioPlaybackCallback callback;
    /**
     * Last media state sent to the listener; it starts false, so nothing is reported until media
     * is first seen.
     */
    private AtomicBoolean mediaPlaying;
    /**
     * Makes repeated resume or pause calls do nothing, so the callback is never registered twice
     * or unregistered when absent.
     */
    private AtomicBoolean registeredCallback;
    private AudioManager am;

    public AudioPlaybackController(final Context context, final AudioPlaybackListener listener) {
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        registeredCallback = new AtomicBoolean(false);
        mediaPlaying = new AtomicBoolean(false);
        this.listener = listener;
        callback = new MyAudioPlaybackCallback();
    }

    public void resume() {
        registerCallback();
    }

    public void pause() {
        unregisterCallback();

    }

    public void dispose() {
        unregisterCallback();
    }

    private void registerCallback() {
        if (am != null && !registeredCallback.get()) {
            // The check runs before registering, so playback already running at resume is reported
            // without waiting for a change.
            activePlaybackConfiguration(am.getActivePlaybackConfigurations());
            am.registerAudioPlaybackCallback(callback, null);
            registeredCallback.set(true);
        }
    }

    private void unregisterCallback() {
        if (am != null && registeredCallback.get()) {
            am.unregisterAudioPlaybackCallback(callback);
            registeredCallback.set(false);
        }
    }

    private void activePlaybackConfiguration(List<AudioPlaybackConfiguration> configs) {
        Console.log("on Playback", "on Playback" + configs.size());
        boolean mediaPlaying = false;
        boolean notificationFired = false;
        for (AudioPlaybackConfiguration config : configs) {
            AudioAttributes attributes = config.getAudioAttributes();
            Console.log("on Playback", "on Playback PLAYBACK CONFIG: " + attributes.getUsage());
            // The media and notification checks are independent. A list holding a USAGE_MEDIA
            // player and a USAGE_NOTIFICATION player, with media previously off, calls
            // onMediaPlaying(true) and then onNotificationFired.
            if (attributes.getUsage() == AudioAttributes.USAGE_MEDIA) {
                mediaPlaying = true;
            }
            if (attributes.getUsage() == AudioAttributes.USAGE_NOTIFICATION) {
                notificationFired = true;
            }
        }
        // Only notify the listener when the media playing state actually changes
        boolean changed = (mediaPlaying != this.mediaPlaying.get());
        if (changed) {
            this.mediaPlaying.set(mediaPlaying);
            listener.onMediaPlaying(mediaPlaying);
        }
        // No state is stored for notifications, so this fires for every checked list that contains
        // one.
        if (notificationFired) {
            listener.onNotificationFired();
        }
    }
}
