/*
 * Plays MIDI sounds through one shared MMAPI Player, with sounds named by index into a list of
 * resource names. setSources must run first, because it creates the static states array that every
 * other method reads. Playback goes from playOnce or playLoop through startPlayback, which reuses
 * or rebuilds the player through close2 and playerAllocate. STATE_SLOT holds 0 (no player ready),
 * 1 (stopped) or 2 (playing). stop2, close2 and the listener callback playerUpdate move it between
 * these values.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements PlayerListener {
    
    private static SoundPlayer instance = null;
    
    public static int STATE_SLOT = 0;
    public static int STATE_STOPPED = 1;
    public static int VOLUME_SLOT = 2;
    
    // 0...not prepared yet
    // 1...stopped
    // 2...playing 
    
    public int currentSound = -1;

    /**
     * Static and shared by every instance, and null until setSources runs, so getState throws
     * before that call.
     */
    public static int states[];
    
    private String[] sources=null;
    private Player player;
    
    public synchronized boolean setSources(String[] sources) {
        try {
            // Rebuilding the array resets the state to 0, so the next play call allocates a new
            // player.
            states = new int[3];
            states[STATE_SLOT] = 0;//init state
            this.sources = sources;
            return true;
        } catch (Exception e) {
            log("Error: SoundPlayer, no sources: " + e);
        }
        return false;
    }
    
    
    private synchronized boolean playerAllocate(int sound) {
        try {
            // With sources {"intro"} and sound 0, this loads the resource "intro.mid". A missing
            // resource or an index out of range ends in the outer catch, and the method returns
            // false.
            InputStream midiInput = this.openMidiStream(sound);
            player = Manager.createPlayer(midiInput, "audio/midi");
            
            try {player.realize();}catch(Exception e){};
            try {player.prefetch();}catch(Exception e){};
            
            // Registers this object so that playerUpdate receives end-of-media and device events
            // from this player.
            try {player.addPlayerListener(this);}catch(Exception e){};
            states[VOLUME_SLOT] = 100;
            
            // The stream is closed only after realize and prefetch have run on it.
            try {midiInput.close();} catch(Exception e) {};
            midiInput = null;
            
            log("createPlayer");
            return true;
        } catch (Exception e) {
            log("Error: playerAllocate(" + sound + "), no sources: " + e);
        }
        return false;
    }
    
    private boolean play(int playerNr, int sound, int loopCount) {
        return startPlayback(sound, loopCount);
    }
    
    private synchronized boolean startPlayback(int sound, int loopCount) {
        try {
            // Any playing sound blocks a new start, even a different one, until stop2 or close2
            // runs.
            if (states[STATE_SLOT] == 2) {
                return false;
            }
            
            // A different sound needs its own player, so close2 drops the current one and sets the
            // state to 0, which forces allocation below.
            if (this.currentSound != sound)
            	close2();
            
            if ( player == null || states[STATE_SLOT] == 0) {
                if ( !playerAllocate(sound)) {
                    return false;
                }
            }
            
            player.setLoopCount(loopCount);
            player.start();
            
            // With loop count -1 this state stays 2 until stop2 or close2, as end-of-media
            // events from a player that loops on are ignored.
            states[STATE_SLOT] = 2;
            this.currentSound = sound;
            log("sound player: played");
            
            return true;
        } catch (Exception e) {
            // After a failure the player is released, so the next call starts from a fresh
            // allocation.
            close2();
            log("Error: play(): " + e);
        }
        return false;
    }
    
    private void stop(int playerNr) {
       stop2();
    }
    
    public synchronized void stop2() {
        if (player == null || states[STATE_SLOT] != 2) {
            return;
        }
        
        try {
            try {player.stop();}catch(Exception e){};
            
            states[STATE_SLOT] = STATE_STOPPED;
            
            log("sound player: stopped");
        } catch (Exception e) {
            log("Error: stop(int playerNr): " + e);
        }
    }
    
    private void close(int playerNr) {
        close2();
    }
    
    public synchronized void close2() {
        try {
            if ( player == null) {
                return;
            }
            
            // The listener is removed first, so events raised by deallocate and close never reach
            // playerUpdate.
            try {player.removePlayerListener(this);}catch(Exception e){};
            
            try {player.deallocate();}catch(Exception e){};
            try {player.close();}catch(Exception e){};
            player = null;
            states[STATE_SLOT] = 0;
        } catch (Exception e) {
            log("Error: close(int playerNr): " + e);
        }
    }
    

    
    private int readState(int playerNr) {
        return getState();
    }
    
    public static int getState() {
        return states[STATE_SLOT];
    }
    
    public boolean playOnce(int sound) {
        // A loop count of 1 plays once. playLoop passes -1, which repeats until stopped. Both use
        // the same single player.
        return play(1, sound, 1);
    }
    
     public void stopPlayback() {
        stop(1);
    }
    
    public void releasePlayer() {
        close(1);
    }
    
    public boolean playLoop(int sound) {
        return play(0, sound, -1);
    }
    
    public void stopAllPlayback() {
        stop(0);
    }
    
    public int getPlayerState() {
        return readState(0);
    }
    
    /**
     * Called when a change in the state of the player has occurred.
     * @param player The player that generated the event.
     * @param event  The event that has occurred.
     * @param eventData Additional data for the event that has occurred.
     */
    public synchronized void playerUpdate(Player player, String event, Object eventData) {
        try {
            // A looping player is still STARTED at end of media, so only a sound that has really
            // finished is marked stopped.
            if (event == PlayerListener.END_OF_MEDIA && player.getState() != Player.STARTED) {//the sound is not looped
                states[STATE_SLOT] = STATE_STOPPED;
            }
            
            if (event == PlayerListener.DEVICE_UNAVAILABLE) {
            	try {
            		// Losing the device releases the player and sets the state to 0, so the next
            		// play call reallocates it.
            		close2();
            	} catch(Exception ex) {
            	}
            }
            
        } catch (Exception e) {
            log("Error: playerUpdate()");
        }
    }
    
    private void log(Object o) {
    }
    
    private InputStream openMidiStream(int sound) {
        // The index is not range-checked here. An invalid index throws, and playerAllocate catches
        // it.
        return this.getClass().getResourceAsStream(sources[sound]+".mid");
    }
    
}
