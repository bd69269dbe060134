package renvavex.dogsbreedidentifier;

import android.util.Log;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes each picture the camera takes to the capture path and shows it in the photo dialog.
 */
public class CaptureListener extends CameraListener {

    private final MainActivity activity;

    public CaptureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(PictureResult result) {
        String picturePath = MainActivity.getCapturePath(activity);
        try (FileOutputStream out = new FileOutputStream(picturePath)) {
            out.write(result.getData());
        } catch (IOException e) {
            Log.e("CaptureListener", "Can't save " + picturePath, e);
            return;
        }
        MainActivity.showPhotoDialog(activity, picturePath);
    }
}
