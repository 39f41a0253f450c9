package cn.telvobex.android.library.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one audio player per file path, so every attachment view that shows the same file shares
 * the player that is playing it, and so a new playback can stop the others first.
 */
public class CacheManager {

    private static CacheManager instance;

    private final Map<String, ProgressMediaPlayer> players = new LinkedHashMap<String, ProgressMediaPlayer>();

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * Returns the player cached for the path. With none cached yet, the candidate is stored for
     * the path and returned.
     */
    public synchronized ProgressMediaPlayer getPlayer(String path, ProgressMediaPlayer candidate) {
        ProgressMediaPlayer player = players.get(path);
        if (player == null) {
            player = candidate;
            if (candidate != null) {
                players.put(path, candidate);
            }
        }
        return player;
    }

    /**
     * The player cached for the path, or null.
     */
    public synchronized ProgressMediaPlayer findPlayer(String path) {
        return players.get(path);
    }

    /**
     * Stops every cached player that is playing. The players stay cached.
     */
    public synchronized void stopAll() {
        stop();
    }

    /**
     * Stops every cached player that is playing and returns how many there were, so a caller
     * can wait for the players to settle when the count is not 0.
     */
    public synchronized int stop() {
        int stopped = 0;
        for (ProgressMediaPlayer player : players.values()) {
            if (stopIfPlaying(player)) {
                stopped++;
            }
        }
        return stopped;
    }

    /**
     * Stops the playing players like stop(), then empties the cache. Returns how many were
     * playing.
     */
    public synchronized int clear() {
        int stopped = stop();
        players.clear();
        return stopped;
    }

    /**
     * Stops and releases every cached player and empties the cache.
     */
    public synchronized void release() {
        ArrayList<ProgressMediaPlayer> all = new ArrayList<ProgressMediaPlayer>(players.values());
        players.clear();
        for (ProgressMediaPlayer player : all) {
            stopIfPlaying(player);
            try {
                player.setProgressListener(null);
                player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean stopIfPlaying(ProgressMediaPlayer player) {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                return true;
            }
        } catch (IllegalStateException e) {
            // A released player cannot report its state; it is not playing.
            e.printStackTrace();
        }
        return false;
    }
}
