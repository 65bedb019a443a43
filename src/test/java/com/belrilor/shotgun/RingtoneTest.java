/*
 * Drives the ringtone screen. Picking a row in its single-choice list and pressing button1 copies
 * that raw sound to media/ringtone in external storage, deletes any MediaStore row for that path,
 * inserts a ringtone row, makes it the default ringtone and toasts the weapon name. Pressing with
 * no row picked, or with a copy that cannot be written, sets nothing and shows no toast. pick
 * checks each of these steps through the shadow content resolver.
 */
package com.belrilor.shotgun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

/** The ringtone screen as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    private Ringtone screen;

    @Before
    public void setUp() {
        App.reset();
        // The host's own MediaStore provider refuses the DATA column; without it the resolver
        // records what the screen writes.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        screen = App.open(Ringtone.class, R.id.buttonRingtone).get();
    }

    @Test
    public void thePickedSoundBecomesTheDefaultRingtone() throws IOException {
        ListView list = screen.findViewById(R.id.listViewRingtone);
        // Eighteen sounds, and only one row can be checked at a time.
        assertEquals(18, list.getCount());
        assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());

        // Row 0 is the AK-47 sound, saved as a.mp3; row 15 is the RPG-7 sound, saved as rp.mp3.
        Uri ak47 = pick(0, R.raw.ak47ringtone, "a.mp3", "AK-47 set as ringtone");
        Uri rpg = pick(15, R.raw.rpg72, "rp.mp3", "RPG-7 set as ringtone");
        // Each pick inserts its own row, so the default ringtone URI changes.
        assertNotEquals(ak47, rpg);
    }

    @Test
    public void pressingBeforePickingSetsNothing() {
        screen.findViewById(R.id.button1).performClick();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNull(ShadowToast.getLatestToast());
        // Not even the target folder is made when nothing is picked.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "media/ringtone").exists());
    }

    @Test
    public void aCopyThatFailsSetsNothingAndToastsNoSuccess() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "media/ringtone");
        // Makes the media folder in external storage, so that a plain file can take the ringtone
        // folder's name.
        assertTrue(folder.getParentFile().mkdirs());
        // A file where the folder belongs: the copy cannot be written.
        assertTrue(folder.createNewFile());
        shadowOf((ListView) screen.findViewById(R.id.listViewRingtone)).performItemClick(0);
        screen.findViewById(R.id.button1).performClick();
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        // Neither the success toast nor any other toast shows.
        assertNull(ShadowToast.getLatestToast());
    }

    private Uri pick(int row, int raw, String fileName, String toast) throws IOException {
        ListView list = screen.findViewById(R.id.listViewRingtone);
        shadowOf(list).performItemClick(row);
        screen.findViewById(R.id.button1).performClick();

        File copy = new File(Environment.getExternalStorageDirectory(), "media/ringtone/" + fileName);
        try (InputStream sound = screen.getResources().openRawResource(raw)) {
            // The copy must hold exactly the bytes of the raw resource.
            assertArrayEquals(sound.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        List<ShadowContentResolver.DeleteStatement> deletes = resolver.getDeleteStatements();
        // The latest delete targets the copy's own path, clearing any row left by an earlier save
        // of the same file before the insert.
        assertEquals(MediaStore.MediaColumns.DATA + "=\"" + copy.getAbsolutePath() + "\"",
                deletes.get(deletes.size() - 1).getWhere());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        ContentValues values = insert.getContentValues();
        assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        // The inserted row points at the copy and is flagged as a ringtone.
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone is the inserted row: the insert URI with the row id appended after
        // a slash.
        assertEquals(insert.getUri() + "/" + ContentUris.parseId(ringtone), ringtone.toString());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        return ringtone;
    }
}
