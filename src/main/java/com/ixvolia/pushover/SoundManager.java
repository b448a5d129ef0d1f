/*
 * Plays one looping background track through a MediaPlayer and short effects through a SoundPool
 * loaded at construction with every file under the sounds asset folder. Music starts only while
 * musicEnabled is true, and that flag stays false until enableMusic(true); loading, resuming and
 * enabling all go through resumeMusic, which checks it.
 */
package com.ixvolia.pushover;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.Arrays;

public class SoundManager {

    // Currently loaded music file
    private String currentMusicFileName;

    // Asset manager object
    private AssetManager assetManager;

    // MediaPlayer object and its state
    private MediaPlayer mediaPlayer;
    private boolean musicEnabled = false;

    // SoundPool object
    private SoundPool soundPool;


    // Constructor ///

    SoundManager(final AssetManager assetManager) {
        this.assetManager = assetManager;

        initializeMediaPlayer();
        initializeSoundPool();
    }


    // Public interface functions ///

    public void loadMusicFromAssets(String path, int percent_volume) {
            // Check if the song is already loaded
        if (currentMusicFileName == path) {
            // When the stored name matches path, the track is rewound rather than reloaded, and
            // its play state is left as it is.
            mediaPlayer.seekTo(0);
            return;
        }

        try {
            // Load and prepare the specified music file
            mediaPlayer.reset();
            // reset clears the previous source so the player can take a new one; the volume maps a
            // percent to the 0..1 range, so 50 gives 0.5.
            mediaPlayer.setVolume(percent_volume/100.0f, percent_volume/100.0f);
            AssetFileDescriptor afd = assetManager.openFd(path);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            currentMusicFileName = path;
            // prepare blocks until the track is ready, so resumeMusic can start it right away.
            mediaPlayer.prepare();
            resumeMusic();
        }
        catch(Exception e) {
            // The player was reset, so no file stays marked as loaded.
            currentMusicFileName = null;
            Log.e("SoundManager", "Cannot play music " + path, e);
        }
    }

    public void pauseMusic() { mediaPlayer.pause(); }

    public void resumeMusic() {
        // Does nothing while music is disabled, so a load or a resume cannot override
        // enableMusic(false).
        if (musicEnabled) {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    public void enableMusic(boolean enable) {
        try {
            // The flag is stored before acting, so later loads and resumes follow it; errors from
            // the player are ignored.
            musicEnabled = enable;
            if (enable) {
                resumeMusic();
            } else {
                pauseMusic();
            }
        }
        catch(Exception e) {}
    }

    public void playSound(int id) {
        try {
            // Plays the sample once (loop 0) at full volume and normal rate; id must be a sample
            // ID from SoundPool.load, and it is also passed as the priority.
            soundPool.play(id, 1.0f, 1.0f, id, 0, 1.0f);
        }
        catch(Exception e){}
    }



    // Initialization functions
    private void initializeMediaPlayer() {
        // Create MediaPlayer object
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setVolume(1.0f, 1.0f);
        mediaPlayer.setLooping(true);
    }

    private void initializeSoundPool() {
        // With one stream, at most one effect sounds at a time.
        int MAX_STREAMS = 1;

        // Create SoundPool object
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_GAME)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(MAX_STREAMS)
                .build();

        // Load all sound files
        loadAllSounds();
    }

    private void loadAllSounds() {
        // Any exception ends the loop, so files after a failing one are not loaded.
        try {
            String dirName = "sounds";
            String[] file_names = assetManager.list(dirName);
            // Sorting fixes the load order by file name rather than by listing order.
            Arrays.sort(file_names);
            for(String file_name: file_names) {
                String path = dirName + "/" + file_name;
                AssetFileDescriptor afd = assetManager.openFd(path);
                soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
                afd.close();
            }
        }
        catch(Exception e) {}
    }
}
