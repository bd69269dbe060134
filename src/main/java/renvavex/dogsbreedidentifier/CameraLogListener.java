package renvavex.dogsbreedidentifier;

import android.util.Log;

import com.otaliastudios.cameraview.CameraLogger;

/**
 * Passes the camera's log messages on to the Android log.
 */
public class CameraLogListener implements CameraLogger.Logger {

    // By CameraLogger level: VERBOSE, INFO, WARNING, ERROR
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.INFO, Log.WARN, Log.ERROR};

    public CameraLogListener(MainActivity activity) {
    }

    @Override
    public void log(int level, String tag, String message, Throwable throwable) {
        Log.println(PRIORITIES[level], tag,
                throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
