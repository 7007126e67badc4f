/*
 * Gathers static helpers used across the app. Most of them depend on App.getInstance() returning
 * the running application. The device code stored in preferences gates startup: initialize starts
 * SynService only when that code is non-empty, and several getters return the same code under
 * other names. broadcastValue sends through App's sendLocalBroadcast. encrypt and decrypt form a
 * pair, using AES-CBC with a key derived from SHA-256 of a fixed string and a fresh IV stored in
 * front of the ciphertext.
 */
package com.norrevik.fabikds.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.norrevik.fabikds.activities.MainActivity;
import com.norrevik.fabikds.activities.tablet.MainTabletActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.service.SynService;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import printer.model.PrinterDevice;

/**
 * App-wide helpers: device identity, stored device code, intents, broadcasts, text
 * normalisation and the encryption of records kept in preferences.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final String KEY_DEVICE_CODE = "DEVICE_CODE";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String SECRET = "com.norrevik.fabikds.preferences";

    public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    // ---------------------------------------------------------------- device

    /** The Android id of this device, sent as the device id when registering. */
    public static String getDeviceId(Context context) {
        // ANDROID_ID differs per app signing key and user from Android 8 onward, and it can change
        // after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device code stored at registration; empty when the device is not registered. */
    public static String getStoredDeviceId() {
        // The default is an empty string, so callers test the result with TextUtils.isEmpty rather
        // than against null.
        return App.getInstance().getPreferences().getString(KEY_DEVICE_CODE, "");
    }

    public static String getDeviceCode() {
        return getStoredDeviceId();
    }

    public static String getCrashUserId() {
        return getStoredDeviceId();
    }

    public static String getIdPrefix() {
        return getStoredDeviceId();
    }

    public static String getHardwareInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSoftwareInfo(Context context) {
        return context.getPackageName() + " " + getAppVersion(context);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceInfo(App app) {
        return app.getDataStore().getDeviceName() + " (" + getStoredDeviceId() + ")";
    }

    public static String getStorageDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead.
        File dir = App.getInstance().getExternalFilesDir(null);
        return (dir != null ? dir : App.getInstance().getFilesDir()).getAbsolutePath();
    }

    /** Text zoom (percent) of the rendered receipts. */
    public static Integer getImagePath() {
        return App.getInstance().getPreferences().getInt("KEY_TEXT_ZOOM", 100);
    }

    public static UsbDevice findUsbDevice(PrinterDevice printer, UsbManager usbManager) {
        // Returns the first attached device whose vendor and product ids both match, so two
        // identical printers cannot be told apart; null means no match is attached.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == printer.getVendorId() && device.getProductId() == printer.getProductId()) {
                return device;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- start and screens

    /** Starts the sync service (which connects the socket) once the device is registered. */
    public static void initialize(Context context) {
        // An unregistered device has no stored code, so no sync service starts until registration
        // stores one.
        if (!TextUtils.isEmpty(getStoredDeviceId())) {
            SynService.startSyncService(context);
        }
    }

    public static void syncData(Context context) {
        // Delivers the ACTION_SERVICE_SYN extra with value 1 to SynService's onStartCommand,
        // starting the service first if it is not running.
        context.startService(new Intent(context, SynService.class).putExtra("ACTION_SERVICE_SYN", 1));
    }

    public static void loadLanguage() {
        App.getInstance().applyLocale(App.getInstance());
    }

    public static void reloadConfig(Context context) {
        App.getInstance().initConfig();
    }

    /** The main screen for this layout: the tablet variant on tablets. */
    public static Intent getMainIntent(Context context) {
        return new Intent(context, App.getInstance().isTabletLayout() ? MainTabletActivity.class : MainActivity.class);
    }

    public static Intent newHomeIntent(Context context) {
        Intent intent = getMainIntent(context);
        // CLEAR_TOP finishes the activities above an existing main screen instead of stacking a
        // second one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void clearBackStack(String name, FragmentActivity activity) {
        // An inclusive pop removes the named entry and everything above it; with a null name, the
        // whole back stack is popped.
        activity.getSupportFragmentManager().popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void applyScreenSettings(Activity activity) {
        // Only tablet layouts are forced to landscape, in either direction; phones keep whatever
        // orientation is already set.
        if (App.getInstance().isTabletLayout()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without an input method service or a view, because the window token comes
        // from the view.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows this to start from a non-activity context, such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUpdateUrl(Context context, String url) {
        openLink(context, url);
    }

    public static void openAppStore(Context context) {
        // The market scheme is handled by a store app; if no app handles it, startActivity throws
        // ActivityNotFoundException.
        openLink(context, "market://details?id=" + context.getPackageName());
    }

    /** No in-app update could run: send the user to the store listing. */
    public static void showUpdateFallback(Context context) {
        openAppStore(context);
    }

    /** The update check is over (no update, or it failed): nothing holds the start back. */
    public static void continueAfterUpdateCheck(Context context) {
        AppLogger.logVerbose(TAG, "No in-app update");
    }

    // ---------------------------------------------------------------- notifications and broadcasts

    public static String getChannelId(Context context) {
        return context.getPackageName() + ".kds";
    }

    public static String getPrefix(Context context) {
        return context.getPackageName() + " ";
    }

    public static int getPendingFlags(int flags) {
        // FLAG_IMMUTABLE is added only from API 23, where it first exists; Android 12 and later
        // require every PendingIntent to state its mutability.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /** A local broadcast with the value under the "VALUE" extra. */
    public static void sendBroadcast(String action, String value) {
        SyncServiceLauncher.broadcastValue(action, value);
    }

    public static void sendBroadcastAction(String action, String value) {
        sendBroadcast(action, value);
    }

    public static void sendLocalBroadcast(String action, String value) {
        sendBroadcast(action, value);
    }

    /** Like sendBroadcast, with a list under the "KEY_OBJECT" extra. */
    public static void broadcastValue(String action, String value, ArrayList<?> list) {
        Intent intent = new Intent(action);
        intent.putExtra("VALUE", value);
        // ArrayList is Serializable, so this cast always succeeds; a null list is stored as a null
        // extra.
        intent.putExtra("KEY_OBJECT", (Serializable) list);
        App.getInstance().sendLocalBroadcast(intent);
    }

    /** Local data changed: the order lists reload. */
    public static void notifyDataChanged() {
        sendBroadcast(broadcast.BroadcastActions.DATA_CHANGED_ACTION, "REFRESH_TAB");
    }

    // ---------------------------------------------------------------- text

    /** Unicode NFC: composed letters that keep their marks, so stored names and searches match. */
    public static String normalize(String text) {
        // Null becomes an empty string, so callers can compare results without null checks.
        if (text == null) {
            return "";
        }
        // NFC composes characters, e.g. an e followed by a combining acute accent becomes the
        // single character é, so both spellings compare equal.
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }

    public static String normalizeName(String text) {
        return normalize(text);
    }

    public static String normalizeText(String text) {
        return normalize(text);
    }

    // ---------------------------------------------------------------- stored records

    /** AES with a random IV in front, as Base64. */
    public static String encrypt(String plain) {
        try {
            // A fresh 16-byte IV, the AES block size, is generated on every call, so the same text
            // encrypts to a different output each time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the ciphertext; e.g. 5 bytes of text pad to 16,
            // giving 32 bytes before Base64.
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a NullPointerException from null plain text, becomes an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(CIPHER);
            // The first 16 bytes are read back as the IV and the rest is decrypted. Bad Base64,
            // input shorter than 16 bytes or wrong padding all end in IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest of SECRET, making it AES-128; it is
        // recomputed on every call and comes out the same each time.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SECRET.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encode(String text) {
        // Plain Base64 of the UTF-8 bytes, with no line breaks and no encryption; decode reverses
        // it exactly.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
