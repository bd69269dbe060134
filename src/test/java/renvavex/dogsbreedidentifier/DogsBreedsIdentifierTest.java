package renvavex.dogsbreedidentifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdView;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.preview.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import renvavex.dogsbreedidentifier.librarys.treeview.TreeViewAdapter;
import renvavex.dogsbreedidentifier.model.Breed;
import renvavex.dogsbreedsidentifier.R;
import wikiapi.WikiApiServer;

@RunWith(RobolectricTestRunner.class)
public class DogsBreedsIdentifierTest {

    private static final String PATH_EXTRA = "com.renvavex.IMAGE_PATH_STR";

    /** Runs the main looper until the camera or network threads have answered. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A JPEG of one colour. */
    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void startsWithCameraToolbarDrawerAdAndFab() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(Mode.PICTURE, activity.cameraView.getMode());
        assertTrue(activity.getSupportActionBar() != null);
        assertEquals(4, activity.navigationView.getMenu().size());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.fabToolbar.isFab());
    }

    @Test
    public void fabOpensToolbarOnceStorageIsGrantedAndBackClosesInOrder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.fabButton.performClick();
        assertTrue(activity.fabToolbar.isFab());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.fabToolbar.isFab());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        for (int frame = 0; frame < 5; frame++) { // the draw passes that Robolectric doesn't make
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.fabToolbar.isFab());
        activity.onBackPressed();
        assertTrue(activity.fabToolbar.isFab());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraTakesPictureThatConfirmSendsToAnalysisAndRetryDrops() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH,
                CamcorderProfile.QUALITY_480P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    10, quality, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        activity.cameraView.setPreview(Preview.SURFACE);
        controller.start().resume().visible();
        CameraPreview<?, ?> preview = ReflectionHelpers.getField(activity.cameraView, "mCameraPreview");
        SurfaceHolder holder = ((SurfaceView) preview.getView()).getHolder();
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
        Object engine = ReflectionHelpers.getField(activity.cameraView, "mCameraEngine");
        until(() -> ReflectionHelpers.getField(engine, "mCamera") != null);

        activity.fabToolbar.show();
        activity.cameraButton.performClick();
        byte[] picture = jpeg(Color.RED);
        Dialog dialog = deliverPicture(engine, picture);
        assertEquals(picture.length, new File(activity.buildCapturePath()).length());
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.dialogButtonConfirm).performClick();
        assertFalse(dialog.isShowing());
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingStadisticsActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals(activity.buildCapturePath(), analysis.getStringExtra(PATH_EXTRA));

        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_camera));
        dialog = deliverPicture(engine, jpeg(Color.BLUE));
        dialog.findViewById(R.id.dialogButtonRetry).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Plays the camera hardware's part: hands a JPEG to the picture that the engine asked for. */
    private static Dialog deliverPicture(Object engine, byte[] jpeg) throws InterruptedException {
        Camera camera = ReflectionHelpers.getField(engine, "mCamera");
        until(() -> ReflectionHelpers.getField(camera, "mJpegCallback") != null);
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        ReflectionHelpers.setField(camera, "mJpegCallback", null);
        Dialog before = ShadowDialog.getLatestDialog();
        jpegCallback.onPictureTaken(jpeg, camera);
        until(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void galleryPickSendsItsFilePathToAnalysisAndCancelDoesNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{"/sdcard/DCIM/dog.jpg"}});
        shadowOf(activity.getContentResolver()).setCursor(picked, cursor);

        shadowOf(activity).clearNextStartedActivities();
        activity.galleryButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_gallery));
        pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadingStadisticsActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/dog.jpg", analysis.getStringExtra(PATH_EXTRA));

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/8"))); // no cursor
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra(PATH_EXTRA));
    }

    @Test
    public void rateShowsTheRatingDialogWithTheAppsTexts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_score));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RatingDialog && dialog.isShowing());
        TextView title = dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_title);
        assertEquals(activity.getString(R.string.dialog_rate_title), title.getText().toString());
    }

    @Test
    public void sharedImageIsAnalysedAtStartAndThroughNewIntentButNotOnRecreate() {
        Intent first = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://shared/1"));
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(first, 0).get(0).activityInfo.name);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, first).setup();
        Intent analysis = shadowOf(controller.get()).getNextStartedActivity();
        controller.newIntent(first);
        for (Intent each : new Intent[]{analysis, shadowOf(controller.get()).getNextStartedActivity()}) {
            assertEquals(LoadingStadisticsActivity.class.getName(), each.getComponent().getClassName());
            assertTrue(new File(each.getStringExtra(PATH_EXTRA)).length() > 0);
        }
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity().getComponent()); // camera's permission ask
    }

    /** Starts the analysis of a picture as MainActivity does, and lets it run. */
    private static LoadingStadisticsActivity identify(String picturePath) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        main.startLoadingActivity(picturePath);
        return Robolectric.buildActivity(LoadingStadisticsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static ListView identify(int color) throws Exception {
        File picture = File.createTempFile("dog", ".jpg");
        Files.write(picture.toPath(), jpeg(color));
        LoadingStadisticsActivity activity = identify(picture.getPath());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        return activity.findViewById(R.id.breedList);
    }

    private static Breed breedOpenedBy(ListView list, int position) {
        list.performItemClick(null, position, position);
        Intent page = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(WikipediaActivity.class.getName(), page.getComponent().getClassName());
        return (Breed) page.getSerializableExtra("com.renvavex.BREED");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, for the model stand-in to score
    public void identifiesPicturesBestFirstOpensTheMatchAndTellsAnUnreadableOne() throws Exception {
        ListView orange = identify(Color.rgb(255, 64, 0));

        assertEquals("German Shepherd  100 %", orange.getItemAtPosition(0));
        Breed breed = breedOpenedBy(orange, 0);
        assertEquals(0, breed.id);
        assertEquals("German_Shepherd", breed.wikiTitle);

        LoadingStadisticsActivity unreadable = identify("/no/such/picture.jpg");
        assertEquals(unreadable.getString(R.string.unreadable_picture), ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());
    }

    @Test
    public void allBreedsListsEveryBreedAndOpensItsPage() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clearNextStartedActivities();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_all_breeds));
        ListView breeds = Robolectric.buildActivity(AllBreedsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.breedList);

        assertEquals(12, breeds.getCount());
        assertEquals("Beagle", breeds.getItemAtPosition(3));
        Breed breed = breedOpenedBy(breeds, 3);
        assertEquals(3, breed.id);
    }

    private static final int GERMAN_SHEPHERD = 0;
    private static final int BEAGLE = 3;

    private WikiApiServer server;

    @Before
    public void startWikiApi() throws Exception {
        server = new WikiApiServer(new File("src/test/resources/wiki"));
    }

    @After
    public void stopWikiApi() {
        server.stop();
        Locale.setDefault(Locale.US);
    }

    /** Opens a breed's page from All breeds, its wikiBaseUrl pointed at the API here. */
    private WikipediaActivity open(int breedId) {
        AllBreedsActivity allBreeds = Robolectric.setupActivity(AllBreedsActivity.class);
        ((ListView) allBreeds.findViewById(R.id.breedList)).performItemClick(null, breedId, breedId);
        ActivityController<WikipediaActivity> controller = Robolectric.buildActivity(WikipediaActivity.class,
                shadowOf(allBreeds).getNextStartedActivity());
        controller.get().wikiBaseUrl = server.url();
        return controller.setup().get();
    }

    private static TreeViewAdapter awaitTree(WikipediaActivity activity) throws InterruptedException {
        until(() -> activity.listView != null);
        return (TreeViewAdapter) activity.listView.getAdapter();
    }

    @Test
    public void breedPageShowsPictureAndNameThatOpensFullScreenUntilTappedAndUpArrowLeaves() {
        WikipediaActivity activity = open(BEAGLE);

        assertEquals("Beagle", ((TextView) activity.findViewById(R.id.tv_wikipedia_breed)).getText().toString());
        ImageView picture = activity.findViewById(R.id.iv_breed_image);
        picture.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue((popup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView full = (ImageView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(picture.getDrawable() != null && full.getDrawable() == picture.getDrawable());
        full.performClick();
        assertFalse(popup.isShowing());

        ReflectionHelpers.<View>getField(activity.findViewById(R.id.toolbar), "mNavButtonView").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void breedPageArticleBecomesSectionTreeWhoseSectionsExpandAndCollapse() throws Exception {
        WikipediaActivity activity = open(GERMAN_SHEPHERD);
        TreeViewAdapter tree = awaitTree(activity);

        assertEquals(3, tree.getCount());
        assertEquals(activity.getString(R.string.introduction), tree.getItem(0).element.title);
        assertEquals("Appearance", tree.getItem(2).element.title);
        activity.listView.performItemClick(null, 2, 2);
        assertEquals(6, tree.getCount());
        assertEquals("Coat", tree.getItem(4).element.title);
        activity.listView.performItemClick(null, 2, 2);
        assertEquals(3, tree.getCount());
        activity.listView.performItemClick(null, 0, 0);
        assertEquals("The German Shepherd.\n", tree.getItem(1).element.title);
        assertEquals(0, activity.buildSectionTree("", activity.sectionRegex, "\n== ", " ==\n").length());
    }

    @Test
    public void breedPageMissingInDeviceLanguageFallsBackToLanglinksThenToLanguageCodeWiki() throws Exception {
        Locale.setDefault(new Locale("es"));

        assertEquals("Historia", awaitTree(open(GERMAN_SHEPHERD)).getItem(1).element.title);
        assertEquals("History", awaitTree(open(BEAGLE)).getItem(1).element.title);
    }

    @Test
    public void breedPageFailedRequestGoesToOnResponseError() throws Exception {
        server.stop(); // nothing listening

        WikipediaActivity activity = open(GERMAN_SHEPHERD);

        until(() -> ShadowLog.getLogsForTag("JLAG JSON ERROR").size() == 1);
        assertTrue(activity.listView == null);
    }
}
