/*
 * Plays MIDI clips through the Mobile Media API, using static state driven from the game loop.
 * requestSound only records which clip to play, whether to loop and when. updateSounds is called
 * repeatedly and does the real work once that time has come: it swaps players, creates and
 * realizes them on demand, and starts playback, restarting the current clip whenever it has
 * stopped while looping is set. initSounds preloads the clips whose flag bit is clear, and
 * stopSound ends playback and clears any pending request.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {

   /**
    * The index into this array is the sound number every method uses; soundCount is its length, 4.
    */
   public static final String[] soundPaths = {"/Intro.mid", "/Map2.mid", "/Inter.mid", "/Incoming.mid"};

   // Bit 0 set: the player is not preloaded and is released after use
   public static final int[] soundFlags = {1, 1, 0, 0, 1, 1};

   public static final int soundCount;

   /**
    * Index of the clip updateSounds is handling, or -1 for none.
    */
   public static byte currentSound = -1;
   public static boolean looping;
   public static byte pendingSound = -1;
   public static boolean pendingLoop;
   /**
    * Time in milliseconds at or after which updateSounds acts, with Long.MAX_VALUE meaning never;
    * it is not advanced after playback, so once it is reached every later update passes the check,
    * which lets a looping clip restart.
    */
   public static long nextPlayTime = Long.MAX_VALUE;
   public static boolean clipPending;
   public static Player[] players;
   public static boolean enabled = true;
   /**
    * True only while updateSounds is running its body.
    */
   public static boolean busy = false;

   static {
      soundCount = soundPaths.length;
      players = new Player[soundCount];
   }

   public static void initSounds() {
      Main.log("*InitSnd INITIALIZing sounds");

      // Collecting garbage before each reading makes the logged free memory reflect the player
      // just created or realized.
      System.gc();
      Main.log("Mem:" + Runtime.getRuntime().freeMemory());

      for (int index = 0; index < soundCount; index++) {
            // Bit 0 clear means create and realize now; a failure is logged and leaves the slot as
            // it was, so updateSounds can create the player later.
            if ((soundFlags[index] & 1) == 0) {
               try {
                  players[index] = Manager.createPlayer(Main.ms_Main.getClass().getResourceAsStream(soundPaths[index]), "audio/midi");
                  System.gc();

                  Main.log("Created Snd." + index + " - Mem:" + Runtime.getRuntime().freeMemory());

                  players[index].realize();
                  System.gc();

                  Main.log("Realized Snd." + index + " - Mem:" + Runtime.getRuntime().freeMemory());
               } catch (Exception e) {
                  Main.log("**ERR InitSnd (Snd " + index + "): Exc " + e.toString() + " -- " + e.getMessage());
               }
            } else {
               players[index] = null;
               // Resetting nextPlayTime cancels the timing of any pending request.
               nextPlayTime = Long.MAX_VALUE;
               Main.log("**Skipping load of Snd " + index);
            }
      }

      Main.log("*InitSnd finished INITIALIZing sounds");
      // Any request made before or during initialization is dropped.
      clipPending = false;
      busy = false;
   }

   public static void updateSounds() {
      // Nothing happens while the game is paused, so a due clip waits until play resumes.
      if (!Main.ms_bPausado && !Main.manualPause) {
         busy = true;
         if (System.currentTimeMillis() >= nextPlayTime) {
            if (enabled && (clipPending || looping)) {
               // If the current player is still STARTED, nothing starts and clipPending is cleared
               // below, so a clip requested while another plays is dropped.
               boolean canStart = (currentSound == -1 || players[currentSound] == null || players[currentSound].getState() != Player.STARTED);

               if (canStart) {
                  if (clipPending) {
                     // The outgoing clip is closed and removed only if its flag marks it as
                     // on-demand; preloaded players are kept for reuse.
                     if (currentSound != -1 && (soundFlags[currentSound] & 1) != 0) {
                        try {
                           players[currentSound].close();
                        } catch (Exception e) {
                        }

                        if ((soundFlags[currentSound] & 1) != 0) {
                           players[currentSound] = null;
                        }
                     }

                     // For example, after requestSound(2, true, 0), currentSound becomes 2 and
                     // looping becomes true, and each later update that finds player 2 stopped
                     // starts it again.
                     currentSound = pendingSound;
                     looping = pendingLoop;
                  }

                  Player player = players[currentSound];
                  Main.log("*UpdtSnd-Preparing sound (" + currentSound + ")... - Frame " + Main.ms_iFrame);
                  // On-demand clips, and preloaded ones that failed to load, are created here from
                  // the resource stream.
                  if (player == null) {
                     try {
                        Main.log("*UpdtSnd-Creating sound stream (sound " + currentSound + ")... - Frame " + Main.ms_iFrame);
                        InputStream stream;
                        if ((stream = Main.ms_Main.getClass().getResourceAsStream(soundPaths[currentSound])) == null) {
                           Main.log("*UpdtSnd ERROR - Unable to create stream (sound " + currentSound + ") - Frame " + Main.ms_iFrame);
                        }

                        players[currentSound] = Manager.createPlayer(stream, "audio/midi");
                        player = players[currentSound];
                        Main.log("*UpdtSnd-sound created OK (" + currentSound + ") - Frame " + Main.ms_iFrame);
                     } catch (Exception e) {
                        Main.log("*UpdtSnd-exception creating new sound (" + currentSound + ") - Frame " + Main.ms_iFrame + "  Exc " + e.toString() + " -- " + e.getMessage());
                     }
                  }

                  // A closed player also fails this check; its realize throws, and the handler
                  // replaces it with a fresh player.
                  if (player != null && player.getState() != Player.REALIZED) {
                     try {
                        Main.log("*UpdtSnd-Realizing sound stream (sound " + currentSound + ")... - Frame " + Main.ms_iFrame);
                        player.realize();
                        Main.log("*UpdtSnd-new sound (" + currentSound + ") ready - Frame " + Main.ms_iFrame);
                     } catch (Exception e) {
                        Main.log("**ERR UpdtSnd-RLZE : Exc " + e.toString() + " -- " + e.getMessage());
                        Main.log("**    Creating new snd...");

                        try {
                           player = players[currentSound] = Manager.createPlayer(Main.ms_Main.getClass().getResourceAsStream(soundPaths[currentSound]), "audio/midi");
                           player.realize();
                           Main.log("*UpdtSnd-new sound ready (" + currentSound + ") - Frame " + Main.ms_iFrame + " (after recreating sound)");
                        } catch (Exception e2) {
                           Main.log("***ERR UpdtSnd-New snd creation failed: Exc " + e2.toString() + " -- " + e2.getMessage());
                        }
                     }
                  }

                  try {
                     Main.log("*UpdtSnd-Starting playback (sound " + currentSound + ")... - Frame " + Main.ms_iFrame);
                     player.start();
                     Main.log("*UpdtSnd-Playback of sound(" + currentSound + ") started OK: - Frame " + Main.ms_iFrame);
                  } catch (Exception e) {
                     Main.log("*ERR UpdtSnd-Playback of sound(" + currentSound + ") failed: Exc " + e.toString() + " -- " + e.getMessage() + " - Frame " + Main.ms_iFrame);
                  }
               }
            }

            if (clipPending) {
               Main.log("UpdtSnd-New clip (" + currentSound + ") handled. - Frame " + Main.ms_iFrame);
            }

            // A pending request is consumed once its time has come, whether or not its clip could
            // start.
            clipPending = false;
         }

         busy = false;
      }
   }

   public static void requestSound(byte sound, boolean loop, int delay) {
      // Ignored when disabled; otherwise it replaces any earlier pending request, so a delay of
      // 500 at time 1000 schedules it for 1500.
      if (enabled) {
         Main.log("*PlaySnd REQUESTing snd " + sound + "... - Frame " + Main.ms_iFrame);
         pendingSound = sound;
         pendingLoop = loop;
         nextPlayTime = System.currentTimeMillis() + delay;
         clipPending = true;
      }
   }

   public static void stopSound() {
      Main.log("*StopSnd start... - Frame " + Main.ms_iFrame);
      if (currentSound == -1) {
         Main.log("* ...but not stopping (no snd being played) - Frame " + Main.ms_iFrame);
      } else {
         clipPending = false;
         // A player in REALIZED state is left open and any other is closed; a closed preloaded
         // player stays in its slot and is rebuilt in updateSounds when realizing it fails.
         if (currentSound != -1 && players[currentSound] != null && players[currentSound].getState() != Player.REALIZED) {
            try {
               players[currentSound].close();
            } finally {
               if ((soundFlags[currentSound] & 1) != 0) {
                  players[currentSound] = null;
               }
            }
         }

         pendingLoop = false;
         looping = false;
         // Long.MAX_VALUE keeps updateSounds idle until the next request.
         nextPlayTime = Long.MAX_VALUE;
         Main.log("* ...StopSnd ok. - Frame " + Main.ms_iFrame);
      }

      // Cleared in both branches, so the next updateSounds sees no current clip.
      currentSound = -1;
   }
}
