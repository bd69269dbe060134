/*
 * Main screen that combines a camera preview, a floating button that opens into a toolbar with
 * capture and gallery actions, a navigation drawer and an ad banner. A photo for analysis can come
 * from three places: a gallery pick returned to onActivityResult, an image shared in with
 * ACTION_SEND (read in onCreate and onNewIntent), or a capture started with takePicture, whose
 * result goes to the camera listener registered in onCreate. Each of the shown paths ends in
 * startLoadingActivity, which passes only a file path to the next screen. The camera is opened in
 * onCreate and onResume, closed in onPause and destroyed in onDestroy.
 */
package renvavex.dogsbreedidentifier;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.MobileAds;

import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.controls.Mode;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.otaliastudios.cameraview.CameraView;

import java.io.File;
import java.io.FileOutputStream;

import renvavex.dogsbreedidentifier.librarys.fabtoolbar.FABToolbarLayout;
import renvavex.dogsbreedsidentifier.R;

/**
 * The activity is its own listener for drawer items, view clicks and permission results, so each
 * callback switches on the menu id, the view id or the request code.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    // INICIO - SETTINGS

    // The folder name for storage all the photos capture
    public String folderName = "CacthItDog";

    /**
     * onActivityResult accepts a result only when it carries this code, and both gallery launches
     * use this field, so the code is read from one place.
     */
    public static int galleryRequestCode = 1;

    // FIN - SETTINGS

    public NavigationView navigationView;

    public CameraView cameraView;
    /**
     * Either folded into the round button (isFab is true) or opened to show the camera and gallery
     * buttons; most actions fold it before they do their work.
     */
    public FABToolbarLayout fabToolbar;

    public View cameraButton;
    public View galleryButton;
    public View fabButton;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Fold the toolbar for any item picked, so a drawer action never leaves it open behind the
        // drawer.
        fabToolbar.hide();
        int id = menuItem.getItemId();

        if (id == R.id.nav_camera) {
            fabToolbar.hide();
            // The capture is asynchronous: the picture is delivered to the camera listener added
            // in onCreate, not returned here.
            cameraView.takePicture();

        } else if (id == R.id.nav_gallery) {
            Intent iGallery = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fabToolbar.hide();
            // The chosen image comes back to onActivityResult under galleryRequestCode.
            startActivityForResult(iGallery, galleryRequestCode);

        } else if (id == R.id.nav_all_breeds) {
            Intent iListBreeds = new Intent(this, AllBreedsActivity.class);
            startActivity(iListBreeds);

        } else if (id == R.id.nav_score) {
            // A new rating dialog is built on each selection, and a rating of 3 stars or more
            // counts as positive.
            RatingDialog.Builder rateDialogBuilder = new RatingDialog.Builder(this);
            /*
            Custom config rate dialog
             */
            // Icon
            rateDialogBuilder.icon(
                    ContextCompat.getDrawable(this, R.mipmap.ic_launcher_round));
            // Minimum rating treated as positive
            rateDialogBuilder.threshold(3);
            // Texto
            rateDialogBuilder.title(getResources().getString(R.string.dialog_rate_title));
            rateDialogBuilder.titleTextColor(R.color.black);
            // Texto en los botones
            rateDialogBuilder.positiveButtonText(getResources().getString(R.string.dialog_rate_not_now));
            rateDialogBuilder.negativeButtonText(getResources().getString(R.string.dialog_rate_never));
            rateDialogBuilder.positiveButtonTextColor(R.color.black);
            rateDialogBuilder.negativeButtonTextColor(R.color.black);
            // Feedback form
            rateDialogBuilder.formTitle(getResources().getString(R.string.dialog_rate_submit_feedback));
            rateDialogBuilder.formHint(getResources().getString(R.string.dialog_rate_text_hint));
            rateDialogBuilder.formSubmitText(getResources().getString(R.string.dialog_rate_submit));
            rateDialogBuilder.formCancelText(getResources().getString(R.string.dialog_rate_cancel));
            rateDialogBuilder.ratingBarColor(R.color.colorSecondaryLight);

            rateDialogBuilder.build().show();
        }

        // Every item, an unknown id included, closes the drawer and reports the selection as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in steps: an open drawer closes first, then an opened toolbar folds,
        // and the default back action runs only when both are at rest.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!fabToolbar.isFab()) {
            fabToolbar.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Intent iControl;
        switch (view.getId()) {
            case R.id.ivCamera:
                fabToolbar.hide();
                // The same capture action as the drawer's camera item.
                cameraView.takePicture();
                break;
            case R.id.ivGallery:
                iControl = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                fabToolbar.hide();
                startActivityForResult(iControl, galleryRequestCode);
                break;
            case R.id.fabtoolbar_fab:
                // The toolbar opens at once when either storage permission is already granted;
                // this branch runs only when both are missing.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {

                    // A request is made only when the system would show no rationale for either
                    // permission; otherwise this tap does nothing and the toolbar stays folded.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Request code 1 sends the answer to onRequestPermissionsResult, which
                        // opens the toolbar when the first result is a grant.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                } else {
                    fabToolbar.show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_main_navigation);

        /*
        Admob variables
         */
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        // The banner loads a new ad request each time the activity is created.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        cameraView = findViewById(R.id.camera);
        // Ties the camera to the activity lifecycle, in addition to the explicit open and close
        // calls in onResume and onPause.
        cameraView.setLifecycleOwner(this);

        // Still pictures only, with audio off because nothing is recorded.
        cameraView.setMode(Mode.PICTURE);
        cameraView.setAudio(Audio.OFF);
        cameraView.setPlaySounds(true);

        /*
        Applies a new set of gesture-pairs to control actions.
         */

        cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        // The listener is given this activity, so it can reach the capture path, dialog and
        // loading helpers below.
        cameraView.addCameraListener(new CaptureListener(this));

        // Verbose level sends every camera log message to the registered listener.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        CameraLogger.registerLogger(new CameraLogListener(this));

        /*
        Change the flash
         */

        cameraView.setFlash(Flash.AUTO);

        // Open the camera
        cameraView.open();

        // These fields are read by onClick and onNavigationItemSelected, and those listeners are
        // only attached at the end of onCreate, so the fields are set before any callback can run.
        fabToolbar = findViewById(R.id.fabtoolbar);
        cameraButton = findViewById(R.id.ivCamera);
        galleryButton = findViewById(R.id.ivGallery);
        fabButton = findViewById(R.id.fabtoolbar_fab);

        // Handle shared image, not again when recreated
        if (savedInstanceState == null) {
            // A share that arrives while the activity already exists is handled by onNewIntent
            // instead.
            this.handleSharedImage();
        }

        // Events in views
        fabButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Static wrappers let any code holding the activity call its instance helpers.
     */
    public static String getCapturePath(MainActivity activity) {
        return activity.buildCapturePath();
    }

    public static void showPhotoDialog(MainActivity activity, String picturePath) {
        activity.displayPhotoDialog(picturePath);
    }

    public static void openLoadingActivity(MainActivity activity, String picturePath) {
        activity.startLoadingActivity(picturePath);
    }

    /**
     * Display a dialog containing a selected photo.
     *
     * @param picturePath The path of the photo.
     */
    public final void displayPhotoDialog(String picturePath) {
        // A new dialog is built on each call; the confirm listener gets the dialog and the path,
        // and the retry listener gets only the dialog.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.main_modal_dialog);

        ImageView imagen = dialog.findViewById(R.id.dialogImagen);
        // decodeFile returns null for a file it cannot read, and setImageBitmap(null) leaves the
        // view empty.
        Bitmap bm = BitmapFactory.decodeFile(picturePath); // This gets the image
        imagen.setImageBitmap(bm);

        // Set up the button
        Button buttonConfirm = dialog.findViewById(R.id.dialogButtonConfirm);
        Button buttonRetry = dialog.findViewById(R.id.dialogButtonRetry);

        buttonConfirm.setOnClickListener(new ConfirmPhotoClickListener(this, dialog, picturePath));

        buttonRetry.setOnClickListener(new RetryPhotoClickListener(this, dialog));

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // Back presses and outside taps do not close the dialog, so it waits for confirm or retry.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Start the activity LoadingStadisticsActivity, that is responsible for execute the machine
     * learning model and return the matches.
     *
     * @param picturePath The path of the photo to be analyzed.
     */
    public final void startLoadingActivity(String picturePath) {
        // Only the path travels in the extra, not the bitmap, so the file must still exist when
        // the next screen reads it.
        Intent iLoading = new Intent(this, LoadingStadisticsActivity.class);
        iLoading.putExtra("com.renvavex.IMAGE_PATH_STR", picturePath);
        startActivity(iLoading);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored, as is a result
        // with no intent data.
        if (requestCode == galleryRequestCode && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // Turns the content URI into a file path through the media DATA column;
            // try-with-resources closes the cursor.
            String[] filePath = {MediaStore.Images.Media.DATA};
            String picturePath = null;
            try (Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null,
                    null)) {
                // moveToFirst is false for an empty result, and then no path is read.
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    picturePath = cursor.getString(columnIndex);
                }
            }
            startLoadingActivity(picturePath);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera for good; onPause has already closed it.
        cameraView.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleSharedImage reads getIntent, so the new intent must replace the one that first
        // started the activity before that call.
        setIntent(intent);
        // Handle shared image
        this.handleSharedImage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the open in onResume, so the camera is held only while the activity is in
        // the foreground.
        cameraView.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Codes 1 and 2 both open the toolbar on a grant, and only the first result is checked. An
        // empty array, which a cancelled request gives, does nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fabToolbar.show();
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // NOT_GRANTED => -1
                        fabToolbar.show();
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }

    /**
     * Build the path for the photos.
     *
     * @return The path where to store the photo captured.
     */
    public final String buildCapturePath() {
        // Builds the public Pictures folder plus folderName, e.g. ".../Pictures/CacthItDog/".
        // mkdir creates only that last folder, not missing parents.
        File folder =
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                        File.separator + folderName + File.separator);

        if (!folder.exists()) {
            folder.mkdir();
        }

        // The file name never changes, so every capture writes the same
        // ".../CacthItDog/capture.jpg".
        return folder.getAbsolutePath() + "/capture.jpg";
    }

    /**
     * Function to handle a image that has been share from another application.
     */
    public final void handleSharedImage() {
        // Only ACTION_SEND with a MIME type starting "image/" and a non-null EXTRA_STREAM URI goes
        // on; for example "image/png" passes, while "text/plain" or a missing type is ignored.
        Intent intent = this.getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    try {
                        // The picture goes through the cache to the loading activity. Load
                        // failures are printed and do not reach the user.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                imageUri);
                        // The bitmap is written again as JPEG at quality 100 to one fixed cache
                        // file, so each share replaces the previous one and the same path is
                        // passed on.
                        File picture = new File(getCacheDir(), "shared.jpg");
                        try (FileOutputStream out = new FileOutputStream(picture)) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                        startLoadingActivity(picture.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
