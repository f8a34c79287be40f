/*
 * Keeps a single static State for speech playback beside private drawable resource ids for the
 * states; state stays null until some caller assigns it.
 */
package app.speech;

import com.bravolor.mainmodel.R;

public class SpeechState {

    public static State state;

    private static final int
            initCode = R.drawable.ic_hourglass_empty_black_24dp,
            waitCode = R.drawable.ic_autorenew_black_24dp,
            stopCode = R.drawable.ic_play_circle_outline_black_24dp,
            playCode = R.drawable.ic_play_arrow_black_24dp,
            pauseCode = R.drawable.ic_pause_black_24dp,
            extraCode = R.drawable.ic_settings_voice_black_24dp;

    public enum State {
        INIT,
        WAIT,
        STOP,
        PLAY,
        PAUSE;
    }

}
