/*
 * Drives the player's options menu on mantra 3 through Robolectric shadows and checks what each
 * item leaves behind: the copied track, the media store row, the system tone setting, the started
 * intents and the toasts. The tone tests share setAs, which grants storage, clicks, and runs the
 * main looper twice so that the queued ad and then the tone change complete. The storage request
 * is answered by calling onRequestPermissionsResult directly with request code 2000, so both the
 * rationale dialog and the settings toast are reached without a system prompt.
 */
package com.solralor.mantrameditations;

import static com.solralor.mantrameditations.Host.idle;
import static com.solralor.mantrameditations.Host.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The only runtime permission these tests grant, expect to be requested or pass back as
     * denied; writing system settings is handled separately through app ops.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * With storage granted on mantra 3, picks the menu item and lets the interstitial that the
     * app loaded at start show and close; checks the copy of the track and returns what was
     * added to the media store for it.
     */
    private static ContentValues setAs(Player_mantra player, int item) throws Exception {
        shadowOf(player.getApplication()).grantPermissions(READ);
        // Runs the interstitial load posted when the app started, so an ad is ready before the
        // menu item is picked.
        idle(0);
        shadowOf(player).clickMenuItem(item);
        // Right after the click nothing has been toasted yet: the tone is only set once the ad's
        // queued show and dismiss run at the next idle.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(0);
        // The track is copied into a sounds folder under the app's external files directory, and
        // exactly one copy must exist; if the folder was never made, listFiles returns null and
        // the test fails here.
        File[] copies = new File(player.getExternalFilesDir(null), "sounds").listFiles();
        assertEquals(1, copies.length);
        try (InputStream track = player.getResources().openRawResource(R.raw.mantrais_3)) {
            // The copy must match the raw resource of mantra 3 byte for byte.
            assertArrayEquals(track.readAllBytes(), Files.readAllBytes(copies[0].toPath()));
        }
        // Only the first insert is read; its display name ties the media store row to the copied
        // file, and the caller checks the ringtone or alarm flag on it.
        ContentValues values = shadowOf(player.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(copies[0].getName(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        return values;
    }

    /**
     * Returns null for a setting never written, which lets a test show that one tone was left
     * alone.
     */
    private static String tone(Context context, String setting) {
        return Settings.System.getString(context.getContentResolver(), setting);
    }

    @Test
    public void setAsRingtone() throws Exception {
        Player_mantra player = open(3);
        assertTrue(setAs(player, R.id.action_ringrone).getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals("Default ringtone changed.", ShadowToast.getTextOfLatestToast());
        // The new ringtone is a media store item under the external audio uri, not a plain file
        // path.
        assertTrue(tone(player, Settings.System.RINGTONE).startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void setAsAlarm() throws Exception {
        Player_mantra player = open(3);
        assertTrue(setAs(player, R.id.action_alarm).getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        assertEquals("Alarm ringtone changed.", ShadowToast.getTextOfLatestToast());
        assertTrue(tone(player, Settings.System.ALARM_ALERT).startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
        assertNull(tone(player, Settings.System.RINGTONE));
    }

    @Test
    public void ringtoneWithoutWriteSettingsOpensTheSystemPage() throws Exception {
        Player_mantra player = open(3);
        // Marking the write-settings app op as errored makes the player treat changing system
        // settings as refused.
        shadowOf(player.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ERRORED);
        shadowOf(player).clickMenuItem(R.id.action_ringrone);
        // Instead of setting anything, the player sends the user to the system page that lets this
        // package write settings, expecting a result under request code 200.
        ShadowActivity.IntentForResult request = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(200, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals("package:com.solralor.mantrameditations", request.intent.getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmWithoutStorageAsksForIt() throws Exception {
        Player_mantra player = open(3);
        shadowOf(player).clickMenuItem(R.id.action_alarm);
        // Without storage granted, the alarm item asks for it under request code 2000 and toasts,
        // and the alarm setting stays unset.
        assertArrayEquals(new String[]{READ}, shadowOf(player).getLastRequestedPermission().requestedPermissions);
        assertEquals(2000, shadowOf(player).getLastRequestedPermission().requestCode);
        assertEquals("Please Allow Permission.", ShadowToast.getTextOfLatestToast());
        assertNull(tone(player, Settings.System.ALARM_ALERT));
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        Player_mantra player = open(3);
        shadowOf(player).clickMenuItem(R.id.action_share);
        Intent sent = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.solralor.mantrameditations",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens mantra 3, picks the item and checks that the next started activity views the given
     * address.
     */
    private static void assertItemViews(int item, String address) throws Exception {
        Player_mantra player = open(3);
        shadowOf(player).clickMenuItem(item);
        Intent view = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(address, view.getDataString());
    }

    @Test
    public void rateOpensTheMarketPage() throws Exception {
        assertItemViews(R.id.action_rate, "market://details?id=com.solralor.mantrameditations");
    }

    @Test
    public void rateWithNothingToOpenTheMarketToasts() throws Exception {
        Player_mantra player = open(3);
        // With activity checking on, Robolectric's startActivity throws when no activity handles
        // the intent, so the rate item ends in its fallback toast.
        shadowOf(player.getApplication()).checkActivities(true);
        shadowOf(player).clickMenuItem(R.id.action_rate);
        assertEquals("Can't load play store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() throws Exception {
        assertItemViews(R.id.action_apps, "https://play.google.com/store/apps/developer?id=Example+Developer");
    }

    @Test
    public void storageDenialWithRationaleShowsTheDialog() throws Exception {
        Player_mantra player = open(3);
        // Makes the denied permission one the system would explain, which leads the player to the
        // rationale dialog.
        shadowOf(player.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        player.onRequestPermissionsResult(2000, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission required for this app", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button asks for storage again once the looper runs, and this path shows no
        // toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertArrayEquals(new String[]{READ}, shadowOf(player).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageDenialWithoutRationaleToasts() throws Exception {
        Player_mantra player = open(3);
        // Without a rationale flag, the denial only toasts and opens no dialog.
        player.onRequestPermissionsResult(2000, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
