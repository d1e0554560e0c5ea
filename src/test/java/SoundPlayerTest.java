/*
 * Drives SoundPlayer through real playback and checks the state number it reports: 0 with no
 * player, 2 while playing, and 1 once stopped or ended. JUnit builds a fresh SoundPlayer for each
 * test, setSources gives it three sources (the third names no resource), and the player is
 * released after each test. The private player field is read by reflection so tests can tell
 * whether a Player object was reused, closed or dropped.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Plays the MIDI files in src/test/resources through the real chain: SoundPlayer, the emulator's
 * media API and Java Sound (see stubs/asound.conf). tune lasts 375 ms, chime 250 ms.
 */
public class SoundPlayerTest {
    
    private SoundPlayer sound = new SoundPlayer();
    
    @Before
    public void setSources() {
        assertTrue(sound.setSources(new String[] {"tune", "chime", "missing"}));
        assertEquals(0, sound.getPlayerState());
    }
    
    @After
    public void release() {
        sound.releasePlayer();
    }
    
    @Test
    public void playOnceEndsInStateStopped() throws Exception {
        assertTrue(sound.playOnce(0));
        assertEquals(2, SoundPlayer.getState());
        // The 20000 ms limit is far beyond tune's 375 ms, so the loop normally ends when the state
        // changes; a hang instead fails the assertion below.
        long deadline = System.currentTimeMillis() + 20000;
        while (SoundPlayer.getState() == 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(1, SoundPlayer.getState());
    }
    
    @Test
    public void playLoopPlaysUntilStopped() throws Exception {
        assertTrue(sound.playLoop(1));
        // 2000 ms covers about eight 250 ms passes of chime, so a state of 2 here shows it is
        // still looping.
        Thread.sleep(2000);
        assertEquals(2, sound.getPlayerState());
        // A player may report the end of its media each time it loops back.
        sound.playerUpdate(player(), PlayerListener.END_OF_MEDIA, null);
        assertEquals(2, sound.getPlayerState());
        sound.stopAllPlayback();
        assertEquals(1, sound.getPlayerState());
        // Stopping leaves the Player prefetched rather than closed, which lets the same sound
        // restart without building a new one.
        assertEquals(Player.PREFETCHED, player().getState());
    }
    
    @Test
    public void stopThenSameSoundRestartsThatPlayer() throws Exception {
        assertTrue(sound.playLoop(0));
        Player first = player();
        sound.stopPlayback();
        assertEquals(1, sound.getPlayerState());
        assertTrue(sound.playLoop(0));
        assertEquals(2, sound.getPlayerState());
        assertSame(first, player());
    }
    
    @Test
    public void playWhilePlayingIsRefusedAndAnotherSoundGetsNewPlayer() throws Exception {
        assertTrue(sound.playLoop(0));
        Player first = player();
        assertFalse(sound.playLoop(0));
        assertFalse(sound.playOnce(1));
        assertEquals(2, sound.getPlayerState());
        sound.stopPlayback();
        assertTrue(sound.playLoop(1));
        assertNotSame(first, player());
        // Switching to another sound closes the old Player instead of keeping it.
        assertEquals(Player.CLOSED, first.getState());
    }
    
    @Test
    public void releaseDropsPlayerAndNextPlayBuildsNewOne() throws Exception {
        assertTrue(sound.playLoop(0));
        Player first = player();
        sound.releasePlayer();
        assertEquals(0, sound.getPlayerState());
        assertTrue(sound.playLoop(0));
        assertEquals(2, sound.getPlayerState());
        assertNotSame(first, player());
    }
    
    @Test
    public void deviceUnavailableDropsPlayer() throws Exception {
        assertTrue(sound.playLoop(0));
        sound.playerUpdate(player(), PlayerListener.DEVICE_UNAVAILABLE, null);
        assertEquals(0, sound.getPlayerState());
        assertNull(player());
    }
    
    @Test
    public void badIndexOrMissingResourceGivesFalseAndStateZero() {
        // Index 3 is past the three sources, and index 2 names a resource that does not exist;
        // both fail without leaving a player behind.
        assertFalse(sound.playOnce(3));
        assertEquals(0, sound.getPlayerState());
        assertFalse(sound.playOnce(2));
        assertEquals(0, sound.getPlayerState());
    }
    
    private Player player() throws Exception {
        Field field = SoundPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (Player) field.get(sound);
    }
}
