package com.bravolor.mainmodel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The main screen. For now only its nested types, which the database and the pages use.
 */
public class MainActivity extends AppCompatActivity {

    /** Told by the database and the pages when the session must end (a database error) or may go on. */
    public interface SessionListener {
        void onExitRequested();

        void onExitAllowed();

        default void onDatabaseError() {
            onExitRequested();
        }

        default void onComplete() {
            onExitAllowed();
        }

        default void onLoaded() {
            onExitAllowed();
        }

        default void onExit() {
            onExitAllowed();
        }
    }

    public interface ExitListener extends SessionListener {
    }

    public enum SlideDirection {
        ENTER_FROM_LEFT, ENTER_FROM_RIGHT
    }

    public interface DescriptionCloseCallback {
        void onClosed();
    }
}
