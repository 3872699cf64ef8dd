/*
 * Exercises the store photo wall, its zoom screen and the camera-share screen under Robolectric,
 * with the test playing the camera app. installCamera registers the Media provider and a
 * resolvable image-capture activity; writePhoto and takePhoto then answer a captured capture
 * intent by copying a fixture PNG to its EXTRA_OUTPUT path and delivering RESULT_OK. The wall's
 * grid is checked against the server's photos for store 1 through wallSize. A reload is detected
 * by waiting until the grid holds a different adapter instance from the one saved before the
 * action.
 */
package com.lornedor.lornedor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lornedor.lornedor.service.data.MuralResponse;
import com.lornedor.lornedor.ui.AdaptadorMural;
import com.lornedor.lornedor.ui.MuralActivity;
import com.lornedor.lornedor.ui.MuralZoomActivity;
import com.lornedor.lornedor.ui.widget.CameraCompartilharActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the photo wall and the camera share. */
public class PhotosTest extends AppTestCase {

    /** Test-only media provider: answers the file scan that starting a capture asks for. */
    public static class Media extends ContentProvider {
        /**
         * Answers any method name the same way: arg is taken as a file path and returned as an
         * EXTRA_STREAM file Uri in a new Bundle, so the scan yields a Uri for the file it named.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Returning true reports the provider as loaded; nothing is opened here.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Query, type, insert, delete and update answer null or zero, so any use of them finds
         * nothing.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Registers Media under the authority "media" and a resolve entry for ACTION_IMAGE_CAPTURE, so
     * the app's lookup for a camera finds one; the camera-share test shows the screen finishing
     * with nothing started when this is not called.
     */
    private static void installCamera() {
        Robolectric.setupContentProvider(Media.class, "media");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera.example";
        camera.activityInfo.name = "com.camera.example.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Counts the server's photos for store 1, the same store openWall passes as the "loja" extra,
     * giving the count the grid should reach.
     */
    private static int wallSize() {
        return (int) server.photos().stream().filter(p -> p.loja == 1).count();
    }

    /**
     * The wait for a non-null adapter is needed because the grid has no adapter right after setup;
     * it gets one once the wall has loaded.
     */
    private static GridView openWall() {
        MuralActivity wall = Robolectric.buildActivity(MuralActivity.class,
                new Intent(app(), MuralActivity.class).putExtra("loja", 1)).setup().get();
        GridView grid = (GridView) wall.findViewById(R.id.gvMural);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /** Plays the camera app: writes a PNG where the capture asks. */
    private static void writePhoto(Intent capture) throws IOException {
        // The app chooses the output location; the fixture path is relative, so it is resolved
        // against the working directory, and an existing file at the output is replaced.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("stubs/server/images/mural1.png"), Paths.get(output.getPath()),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Plays the camera app: writes a PNG where the capture asks and returns RESULT_OK. */
    private static void takePhoto(Activity activity) throws IOException {
        // Takes the next activity started for result and checks it is a capture request before
        // answering it.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        writePhoto(capture);
        // The result goes back to the same activity with the captured intent, so it arrives under
        // that intent's request code.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static void uploadFromCamera(GridView grid) throws IOException {
        // The server count is read first so the wait can look for exactly one new photo.
        int photos = server.photos().size();
        shadowOf((Activity) grid.getContext()).clickMenuItem(R.id.action_nova_foto);
        takePhoto((Activity) grid.getContext());
        // Both conditions are needed: the upload has reached the server, and the wall's reload has
        // caught up with the new count.
        waitFor(() -> server.photos().size() == photos + 1 && grid.getAdapter().getCount() == wallSize());
    }

    @Test
    public void wallListsRefreshesAndUploadsACameraPhoto() throws Exception {
        StandInServer.User user = signIn();
        installCamera();
        GridView grid = openWall();
        assertEquals(wallSize(), grid.getAdapter().getCount());

        // The refresh is fired by reading SwipeRefreshLayout's private mListener through
        // reflection and calling onRefresh directly, since the widget exposes no getter for it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getRootView().findViewById(R.id.srfMural);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        Object before = grid.getAdapter();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A new adapter instance shows that the refresh finished.
        waitFor(() -> grid.getAdapter() != before);

        uploadFromCamera(grid);
        List<StandInServer.Photo> photos = server.photos();
        // The last server photo is the upload just made, so its owner must be the signed-in user's
        // id.
        assertEquals(user.user_id, photos.get(photos.size() - 1).owner);

        // The wall is recreated while the camera app is open: the photo is still uploaded.
        Intent wallIntent = ((Activity) grid.getContext()).getIntent();
        // The capture is started on this instance, then its state is saved into a Bundle and the
        // instance is destroyed while the capture is still open.
        ActivityController<MuralActivity> wall = Robolectric.buildActivity(MuralActivity.class, wallIntent).setup();
        shadowOf(wall.get()).clickMenuItem(R.id.action_nova_foto);
        ShadowActivity.IntentForResult capture = shadowOf(wall.get()).getNextStartedActivityForResult();
        Bundle saved = new Bundle();
        wall.pause().stop().saveInstanceState(saved).destroy();
        // The photo is written and the result delivered only after the restore, to the new
        // instance, with the first capture's request code.
        MuralActivity restored = Robolectric.buildActivity(MuralActivity.class, wallIntent).setup(saved).get();
        writePhoto(capture.intent);
        shadowOf(restored).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        // photos is the list read before this second upload, so its size is the old count and the
        // new photo sits at that index.
        waitFor(() -> server.photos().size() == photos.size() + 1);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.photos().get(photos.size()).bytes));
        // The uploaded bytes are decoded and the centre pixel compared with a fixed ARGB value, so
        // an empty or different image fails.
        assertEquals(0xff8232a0, sent.getRGB(sent.getWidth() / 2, sent.getHeight() / 2));
    }

    /** Job 12: a grid cell reused for a photo whose thumbnail is at hand shows it, not the earlier download. */
    @Test
    public void reusedCellShowsItsOwnThumbnail() {
        // The first item has only a thumbnail URL, so showing it starts a download; the second
        // already holds a 4×4 bitmap.
        MuralResponse.Mural downloading = new MuralResponse.Mural();
        downloading.setThumb(app().getString(R.string.api_address) + "/images/mural1.png?cell=2");
        MuralResponse.Mural loaded = new MuralResponse.Mural();
        loaded.setThumbBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        AdaptadorMural adapter = new AdaptadorMural(app(), Arrays.asList(downloading, loaded));
        GridView grid = new GridView(app());
        // The cell made for position 0 is passed back as convertView for position 1, as a GridView
        // does when it reuses a cell.
        View cell = adapter.getView(0, null, grid);
        adapter.getView(1, cell, grid);
        // After pending work settles, the reused cell must still show the second item's own bitmap
        // and be visible, not the first item's downloaded image.
        settle();
        ImageView image = (ImageView) cell.findViewById(R.id.ivAdapterMural);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertSame(loaded.getThumbBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void zoomDeletesOwnPhotoOnlyAndTheWallReloads() throws Exception {
        signIn();
        installCamera();
        GridView grid = openWall();
        uploadFromCamera(grid);
        MuralActivity wall = (MuralActivity) grid.getContext();
        List<StandInServer.Photo> photos = server.photos();

        // Position 0 is taken to be the photo just uploaded, which the signed-in user owns; the
        // zoom is built from the intent the wall started for result.
        grid.performItemClick(null, 0, 0);
        Intent own = shadowOf(wall).getNextStartedActivityForResult().intent;
        MuralZoomActivity zoom = Robolectric.buildActivity(MuralZoomActivity.class, own).setup().get();
        View progress = zoom.findViewById(R.id.pbMuralZoom);
        // The zoom's progress bar hides once the photo has loaded; the menu is used only after
        // that.
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Saving is expected to fail here with the no-space toast, and the window must not show
        // the success text.
        shadowOf(zoom).clickMenuItem(R.id.action_salvar);
        settle();
        assertEquals("Não foi possível salvar a foto, verifique o espaço disponível no seu dispositivo!",
                ShadowToast.getTextOfLatestToast());
        ArrayList<View> saved = new ArrayList<>();
        zoom.getWindow().getDecorView().findViewsWithText(saved, "A foto foi salva na sua galeria", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(saved.isEmpty());
        // Deleting one's own photo finishes the zoom with RESULT_OK and removes the newest photo
        // from the server.
        shadowOf(zoom).clickMenuItem(R.id.action_deletar);
        waitFor(zoom::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(zoom).getResultCode());
        assertFalse(server.photos().contains(photos.get(photos.size() - 1)));
        Object before = grid.getAdapter();
        // Handing the zoom's result back to the wall must trigger a reload: a new adapter whose
        // count matches the server again.
        shadowOf(wall).receiveResult(own, Activity.RESULT_OK, null);
        waitFor(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == wallSize());

        // The last cell is taken to be the photo with id 1, which this user does not own; deleting
        // it must leave the zoom open and the photo on the server.
        grid.performItemClick(null, wallSize() - 1, 0);
        zoom = Robolectric.buildActivity(MuralZoomActivity.class,
                shadowOf(wall).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(zoom).clickMenuItem(R.id.action_deletar);
        assertFalse(zoom.isFinishing());
        assertTrue(server.photos().stream().anyMatch(p -> p.id == 1));
    }

    @Test
    public void zoomSharesThePhoto() throws Exception {
        signIn();
        GridView grid = openWall();
        // Sharing from the zoom must wrap an ACTION_SEND carrying an EXTRA_STREAM inside a
        // chooser.
        grid.performItemClick(null, wallSize() - 1, 0);
        MuralZoomActivity zoom = Robolectric.buildActivity(MuralZoomActivity.class,
                shadowOf((Activity) grid.getContext()).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> zoom.findViewById(R.id.pbMuralZoom).getVisibility() == View.GONE);
        shadowOf(zoom).clickMenuItem(R.id.action_compartlhar);
        Intent chooser = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cameraShareSharesTheTakenPhotoAndNeedsACamera() throws Exception {
        // With no capture activity registered the share screen finishes at once and starts
        // nothing.
        CameraCompartilharActivity share = Robolectric.buildActivity(CameraCompartilharActivity.class).setup().get();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());

        installCamera();
        share = Robolectric.buildActivity(CameraCompartilharActivity.class).setup().get();
        // With a camera present, the capture result leads to a chooser whose stream points to a
        // non-empty file, and the screen then finishes.
        takePhoto(share);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertTrue(share.isFinishing());
    }
}
