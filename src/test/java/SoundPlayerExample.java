/**
 * Does a game's part with SoundPlayer: plays a sound once, loops another, stops and releases
 * the player, printing the state after each step.
 */
public class SoundPlayerExample {
    
    public static void main(String[] args) throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.setSources(new String[] {"tune", "chime"});
        System.out.println("setSources: state " + sound.getPlayerState());
        
        sound.playOnce(0);
        System.out.println("playOnce: state " + sound.getPlayerState());
        long deadline = System.currentTimeMillis() + 10000;
        while (sound.getPlayerState() == 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        System.out.println("sound ended: state " + sound.getPlayerState());
        
        sound.playLoop(1);
        Thread.sleep(1000);
        System.out.println("playLoop: state " + sound.getPlayerState());
        
        sound.stopAllPlayback();
        System.out.println("stopAllPlayback: state " + sound.getPlayerState());
        
        sound.releasePlayer();
        System.out.println("releasePlayer: state " + sound.getPlayerState());
        
        // Java Sound's threads outlive main, so the run ends here.
        System.exit(0);
    }
}
