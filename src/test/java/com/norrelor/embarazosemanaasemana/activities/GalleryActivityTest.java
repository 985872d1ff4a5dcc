/*
 * Exercises the photo gallery end to end while signed in and online. Two photos are added through
 * picker and preview screens, each uploaded to Firebase Storage under photos/<user id>/<uuid>.jpg.
 * The first photo is then replaced by a cropped picture that is routed through a fake media store,
 * and its comment is edited. The second photo is deleted, and a cancelled pick is checked to open
 * nothing. Activity results are passed between screens by hand, and the grid is resumed after each
 * trip so it reloads. The helpers build a picture file, fake the media store, and read comments
 * and stored files.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;
import com.ixrivik.auth.LoginPreferences;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the preview shows the picked file through ImageView.setImageURI. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest extends AppTest {

    @Test
    public void signedInGalleryAddsUploadsEditsReplacesAndDeletesPhotos() throws Exception {
        // Being online and signed in lets the photos upload under the user's id.
        online();
        signIn();
        Activity gallery = openFromHome(R.id.menuGallery);
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        List<String> uuids = new ArrayList<>();
        // In each pass, the fab starts a picker for a result and the picked file comes back; the
        // gallery then starts a preview screen for a result, which is run, given the comment and
        // saved.
        for (String comment : new String[]{"first", "second"}) {
            gallery.findViewById(R.id.fab).performClick();
            IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
            shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(context)));
            IntentForResult preview = shadowOf(gallery).getNextStartedActivityForResult();
            Activity save = startActivity(preview.intent);
            ((EditText) save.findViewById(R.id.comment)).setText(comment);
            shadowOf(save).clickMenuItem(R.id.save);
            shadowOf(Looper.getMainLooper()).idle();
            // The saved photo's uuid comes back as a result extra and names the uploaded file.
            uuids.add(shadowOf(save).getResultIntent().getStringExtra("uuid"));
            // The preview's result code and intent are handed to the gallery as the answer to its
            // preview request.
            shadowOf(gallery).receiveResult(preview.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
            resume(gallery);
        }
        assertEquals(Arrays.asList("first", "second"), comments(list));
        String photos = "photos/" + new LoginPreferences(context).getFirebaseUserId() + "/";
        for (String uuid : uuids) {
            // A uuid must be 36 hex digits and dashes, and its file must exist in storage.
            assertTrue(uuid.matches("[0-9a-f-]{36}") && stored(photos + uuid + ".jpg"));
        }

        // Row 0 holds the first photo, so the first uuid is the one whose stored bytes are
        // compared after the crop.
        list.getChildAt(0).performClick();
        Activity expand = startActivity(shadowOf(gallery).getNextStartedActivity());
        // Whatever the screen writes to the media store lands in cropped.
        ByteArrayOutputStream cropped = mediaStore(context);
        // Granting the permission up front lets the camera item go straight on to the picker that
        // is read next.
        shadowOf(expand.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(expand).clickMenuItem(R.id.camera);
        IntentForResult pick = shadowOf(expand).getNextStartedActivityForResult();
        shadowOf(expand).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(context)));
        IntentForResult crop = shadowOf(expand).getNextStartedActivityForResult();
        // The crop result returns the crop request's own data uri as the cropped image.
        shadowOf(expand).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
        shadowOf(Looper.getMainLooper()).idle();
        // The stored file for the first uuid must equal exactly the bytes written to the media
        // store, so the crop replaces the uploaded photo.
        assertArrayEquals(cropped.toByteArray(), FirebaseStorage.getInstance().getReference()
                .child(photos + uuids.get(0) + ".jpg").getBytes(Long.MAX_VALUE).getResult());
        ((EditText) expand.findViewById(R.id.comment)).setText("edited");
        shadowOf(expand).clickMenuItem(R.id.save);
        resume(gallery);

        // Row 1, the second photo, is deleted through its menu and the confirm dialog.
        list.getChildAt(1).performClick();
        Activity delete = startActivity(shadowOf(gallery).getNextStartedActivity());
        shadowOf(delete).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        resume(gallery);
        assertEquals(Arrays.asList("edited"), comments(list));
        // The deleted photo's file must be gone from storage as well as from the list.
        assertFalse(stored(photos + uuids.get(1) + ".jpg"));

        // Clearing earlier intents limits the check below to what follows the cancelled pick.
        shadowOf(gallery).clearNextStartedActivities();
        gallery.findViewById(R.id.fab).performClick();
        IntentForResult cancelled = shadowOf(gallery).getNextStartedActivityForResult();
        shadowOf(gallery).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick must not lead on to the preview screen.
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());
    }

    /** Back on the grid: it resumes once the disk thread has run what the other screen queued. */
    private void resume(Activity gallery) throws Exception {
        settle();
        getInstrumentation().callActivityOnResume(gallery);
        // The second settle lets the work started by onResume finish before the list is read.
        settle();
    }

    private static List<String> comments(RecyclerView list) {
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            comments.add(((TextView) list.getChildAt(i).findViewById(R.id.comment)).getText().toString());
        }
        return comments;
    }

    private static boolean stored(String path) {
        // Long.MAX_VALUE removes the size limit on the download; isSuccessful is false both while
        // the task is pending and on failure, so the download must already have completed when it
        // is checked.
        return FirebaseStorage.getInstance().getReference().child(path).getBytes(Long.MAX_VALUE).isSuccessful();
    }

    /** A picture as a gallery app hands it over: a file the picker's result points at. */
    static Uri image(Context context) throws Exception {
        // A 40 by 30 bitmap is filled with one opaque colour and written as a PNG into a temporary
        // file in the cache directory.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF4081);
        File file = File.createTempFile("pick", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker result carries a file uri rather than a content uri.
        return Uri.fromFile(file);
    }

    /** The phone's media store for the first image a screen inserts (Robolectric has none); returns what is written. */
    static ByteArrayOutputStream mediaStore(Context context) {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The first inserted image is the media store's image collection with id 1 appended.
        Uri media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        resolver.registerOutputStream(media, saved);
        // Each read gets a new stream over the bytes written so far, so a screen that writes and
        // then reads gets its own data back.
        resolver.registerInputStreamSupplier(media, () -> new ByteArrayInputStream(saved.toByteArray()));
        return saved;
    }
}
