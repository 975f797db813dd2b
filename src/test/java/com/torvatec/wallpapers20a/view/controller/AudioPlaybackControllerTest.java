/*
 * Reports media playback to a listener as it turns on and off, and reports a notification for each
 * playback change that includes a notification player, but only between resume and pause. Media
 * that stays active across successive callbacks is reported once, while the same notification set
 * arriving twice is heard twice.
 */
package com.torvatec.wallpapers20a.view.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;

import com.torvatec.wallpapers20a.view.interfaces.AudioPlaybackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackControllerTest {

    private static final AudioAttributes MEDIA = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
    private static final AudioAttributes NOTIFICATION =
            new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

    /**
     * Collects what the listener hears, in order, for a single comparison at the end.
     */
    private final List<String> mHeard = new ArrayList<>();

    @Test
    public void theListenerHearsMediaChangesAndEachNotification() {
        final Context context = RuntimeEnvironment.getApplication();
        final ShadowAudioManager audio = shadowOf(context.getSystemService(AudioManager.class));
        final AudioPlaybackController controller = new AudioPlaybackController(context, new AudioPlaybackListener() {
            @Override
            public void onMediaPlaying(boolean isPlaying) {
                mHeard.add("media " + isPlaying);
            }

            @Override
            public void onNotificationFired() {
                mHeard.add("notification");
            }
        });

        // Media is already among the active players before resume.
        audio.setActivePlaybackConfigurationsFor(Collections.singletonList(MEDIA));
        controller.resume();
        play(audio, MEDIA, NOTIFICATION);
        play(audio, MEDIA, NOTIFICATION);
        play(audio);
        controller.pause();
        // After pause the listener hears nothing, even though media starts again.
        play(audio, MEDIA);

        assertEquals(Arrays.asList("media true", "notification", "notification", "media false"), mHeard);
    }

    private static void play(ShadowAudioManager audio, AudioAttributes... players) {
        audio.setActivePlaybackConfigurationsFor(Arrays.asList(players), true);
        // Idling runs the callbacks posted to the main looper, so each change is reported before
        // the next one is set.
        ShadowLooper.idleMainLooper();
    }
}
