/*
 * Gathers static helpers that read and write text from app files, assets, content URIs, raw
 * resources and the clipboard, along with string transforms that pass the work to PrefUtilBridge,
 * AesCipher and CipherEngine using keys kept in VpnPrefs. Building a FileHelper stores the
 * application context and the VpnPrefs instance in static fields. Most key-dependent methods read
 * appPrefs directly, so they rely on a constructor call having happened first. The main decoding
 * path runs from readFileOrAsset into decryptStored, which chains encodeWithKeyK, AES decryption
 * with the configured seed, and transformWithKey. The short wrappers at the end forward to these
 * codec methods under other names.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Random;
import java.util.Scanner;
import androidx.appcompat.app.AppCompatActivity;

public class FileHelper {

    /**
     * Each new FileHelper overwrites this shared field. getAppContext falls back to the
     * application instance while it is still null.
     */
    public static Context appContext;
    public static VpnPrefs appPrefs;


    /**
     * The application context is stored instead of the passed one, so a passed Activity is not
     * held by a static field.
     */
    public FileHelper(Context context) {

        appContext = context.getApplicationContext();
        appPrefs = VpnPrefs.getInstance(getAppContext());
    }

    /**
     * Thrown by readStreamLimited. Its message is the FILE_TOO_LARGE resource string formatted
     * with the file name and the limit.
     */
    public static class SizeLimitException extends IOException {
        public SizeLimitException(String name, long max) {
            super(String.format(PrideVexApplication.getResourceString(StringRes.FILE_TOO_LARGE), name, max));
        }
    }



    /**
     * A null path returns false without touching the file system. Otherwise the result is exactly
     * what File.renameTo reports.
     */
    public static boolean renameFile(String sourcePath, String destinationPath) {
        if (sourcePath == null || destinationPath == null) return false;

        return new File(sourcePath).renameTo(new File(destinationPath));
    }

    /**
     * Empty input returns "" before any key is read, and null input throws at isEmpty. Any failure
     * during encryption returns the decoded fallback instead of throwing.
     */
    public static String encryptText(String plainText) {
        if (plainText.isEmpty()) return "";

        String key =getStoredKey();
        try {
            return PrefUtilBridge.encrypt(key, plainText);
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }
    /**
     * Mirrors encryptText with the same stored text key, so a value only decrypts correctly while
     * that key is unchanged.
     */
    public static String decryptText(String encryptedText) {
        if (encryptedText.isEmpty()) return "";

        String key = getStoredKey();
        try {
            return PrefUtilBridge.decrypt(key, encryptedText);
        } catch (Exception e) {
            return StringDecoder.decode("", "");
        }
    }
    /**
     * Regenerates the text key from the context and writes it only when it differs from the stored
     * one. Any exception leaves the stored key untouched and is not reported.
     */
    public static void refreshTextKey(Context context) {
        String decrypted;
        try {
           decrypted = PrefUtilBridge.generateTextKey(context);
           if (!decrypted.equals(appPrefs.getTextKey())) {
               appPrefs.setTextKey(decrypted);
           }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads in 4096-char chunks and checks the limit after each append, so the limit counts chars,
     * not bytes. For example, with a limit of 5000 the first chunk passes at 4096 and the second
     * pushes the length past 5000 and throws. A limit of 0 or less disables the check. The stream
     * is closed in every case, including on throw.
     */
    public static String readStreamLimited(InputStream stream, long sizeLimit, String fileName) throws IOException {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, read);
                if (sizeLimit > 0 && sb.length() > sizeLimit) {
                    throw new SizeLimitException(fileName, sizeLimit);
                }
            }
            return sb.toString();
        } finally {
            stream.close();
        }
    }


    /**
     * Same pattern as refreshTextKey, but for the seed that getConfiguredKey returns and
     * transformWithKey parses as an int.
     */
    public static void refreshCipherSeed(Context context) {
        String decrypted;
        try {
            decrypted = PrefUtilBridge.generateCipherSeed(context);
            if (!decrypted.equals(appPrefs.getCipherSeed())) {
                appPrefs.setCipherSeed(decrypted);
            }
        } catch (Exception ignored) {
        }
    }
    /**
     * Every line read, including the last one, gets a "\n" appended. An IOException is printed and
     * whatever was read so far is returned, so an unreadable URI can yield "" rather than an
     * error.
     */
    public static String readUriText(Context context, Uri uri) {

        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }

    public static String readAssetText(Context context, String fileName) throws IOException {
        // A limit of 0 turns off the size check, so the whole asset is read.
        return readStreamLimited(context.getResources().getAssets().open(fileName), 0, fileName);
    }

    // Decodes the content, decrypts it and runs it through the cipher engine
    public static String decryptStored(String input) {
        String output;
        try {
            // Empty input, and null input (the NullPointerException is caught), both end up
            // returning "".
            if (!input.isEmpty()) {
                // When prefs mark the config as plain, the text is returned as given and the whole
                // chain is skipped.
                if (!appPrefs.isPlainConfig()) {
                    // The order matters: encodeWithKeyK first, then AES with the configured seed,
                    // then transformWithKey. Any exception in these steps, such as a non-numeric
                    // seed, is swallowed and gives "".
                    output = transformWithKey(AesCipher.decrypt(encodeWithKeyK(input), getConfiguredKey()));
                    return output;
                }
                return input;
            }
        } catch (Exception ignored) {
        }
        return "";
    }
    /**
     * Looks for a file of this name in the app's internal files directory first and falls back to
     * the asset of the same name. The whole text goes through decryptStored. Returns null after a
     * long toast on any read error, but returns "" when decoding fails, so callers see two
     * different failure values.
     */
    public static String readFileOrAsset(AppCompatActivity context, String fileName) {
        final int BUFFER_SIZE = 1024;
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[BUFFER_SIZE];
        int read;
        BufferedReader reader = null;
        try {
            File file = new File(context.getFilesDir(), fileName);
            if (file.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                // use asset!
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
            }
            while ((read = reader.read(buffer, 0, BUFFER_SIZE)) > 0) {
                sb.append(buffer, 0, read);
            }
            return decryptStored(sb.toString());
        } catch (Exception e) {
            Toast.makeText(context, StringDecoder.decode("", "") +
                    e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }


    /**
     * Appends one copy of the decoded string per character of input, so the result length is the
     * input length times that string's length. Empty input gives "".
     */
    public static String expandEmpty(String input) {
        StringBuilder hashSb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            hashSb.append(StringDecoder.decode("", ""));
        }
        return hashSb.toString();
    }


    /**
     * Copies the asset byte for byte in 1024-byte chunks over any existing file of the target
     * name. Returns the new File, or null after printing the trace on any failure. The finally
     * block closes the streams again, which covers failures before the explicit closes.
     */
    public static File copyAssetToFiles(Context context) {
        InputStream fis = null;
        OutputStream os = null;
        try {
            File file = new File(context.getFilesDir(), StringDecoder.decode("", ""));
            fis = context.getAssets().open(StringDecoder.decode("", ""));
            os = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int len;
            while ((len = fis.read(buff, 0, buff.length)) > 0) {
                os.write(buff, 0, len);
            }
            os.flush();
            os.close();
            fis.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }
    /**
     * The encodeWithKey methods share one rule: null or empty input returns "" without calling
     * PrefUtilBridge. Each method uses its own key from VpnPrefs: user, pass, host, payload and
     * config for V, R, L, G and K respectively.
     */
    public static String encodeWithKeyV(String pass) {
        if (pass == null || pass.isEmpty()) {
            return "";
        }
        return PrefUtilBridge.encodeUser(appPrefs.getUserCipherKey(), pass);
    }
    public static String encodeWithKeyR(String pass) {
        if (pass == null || pass.isEmpty()) {
            return "";
        }
        return PrefUtilBridge.encodePass(appPrefs.getPassCipherKey(), pass);
    }
    public static String encodeWithKeyL(String pass) {
        if (pass == null || pass.isEmpty()) {
            return "";
        }
        return PrefUtilBridge.encodeHost(appPrefs.getHostCipherKey(), pass);
    }
    public static String encodeWithKeyG(String pass) {
        if (pass == null || pass.isEmpty()) {
            return "";
        }
        return PrefUtilBridge.encodePayload(appPrefs.getPayloadCipherKey(), pass);
    }
    /**
     * Unlike the other four, this one calls decodeConfig. It is the first step of decryptStored
     * and is also what unpack forwards to.
     */
    public static String encodeWithKeyK(String pass) {
        if (pass == null || pass.isEmpty()) {
            return "";
        }
        return PrefUtilBridge.decodeConfig(appPrefs.getConfigCipherKey(), pass);
    }

    /**
     * MODE_PRIVATE replaces any existing content rather than appending. getBytes uses the platform
     * default charset. The stream is closed even if the write fails.
     */
    public static void writeInternalFile(Context context, String fileName, String content) throws IOException {
        FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        try {
            outputStream.write(content.getBytes());
        } finally {
            outputStream.close();
        }
    }
    public static String readInternalFile( Context context ,String fileName) throws IOException {
        // No size limit applies. A missing file raises FileNotFoundException from openFileInput,
        // which reaches the caller as an IOException.
        return readStreamLimited(context.openFileInput(fileName), 0, fileName);
    }

    // Letters that are neither upper nor lower case are dropped
    public static String caesarShift(String input) {
        final int SHIFT = 5;
        StringBuilder shifted = new StringBuilder();

        for (char ch : input.toCharArray()) {
            if (Character.isLetter(ch)) {
                if (Character.isUpperCase(ch)) {
                    // Rotates forward by 5 modulo 26 within the ASCII letter range, so 'X' gives
                    // (23 + 5) % 26 = 2, which is 'C', and "Xy-1" becomes "Cd-1". Non-letters are
                    // copied unchanged.
                    shifted.append((char) ('A' + (ch - 'A' + SHIFT) % 26));
                } else if (Character.isLowerCase(ch)) {
                    shifted.append((char) ('a' + (ch - 'a' + SHIFT) % 26));
                }
            } else {
                shifted.append(ch);
            }
        }
        return shifted.toString();
    }

    /**
     * Returns true once the clip is set. Any exception, including a null manager, is logged and
     * gives false.
     */
    public static boolean writeClipboard(Context context, String result) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
            ClipData data = ClipData.newPlainText(StringDecoder.decode("", ""), result);
            clipboardManager.setPrimaryClip(data);
            return true;
        } catch (Exception e) {
            AppLogger.logError(e.getMessage());
            return false;
        }
    }

    /**
     * Each pair of chars maps to its two positions in HexTable.DIGITS, combined as high * 16 + low
     * and cast to a byte. For example, positions 4 and 1 give 65. An odd trailing char is ignored
     * because the array length is length / 2. The bytes are read back using the platform default
     * charset.
     */
    public static String fromHex(String hexString) {
        String hexData = HexTable.DIGITS;
        final char[] chars = hexString.toCharArray();
        final byte[] nibbles = new byte[hexString.length() / 2];

        for (int i = 0; i < nibbles.length; i++) {
            int index = i * 2;
            final int b = hexData.indexOf(chars[index]) * 16 + hexData.indexOf(chars[index + 1]);
            nibbles[i] = (byte) b;
        }
        return new String(nibbles);
    }

    /**
     * Returns null both for a null path and for a path with no parent part, as File.getParent
     * does.
     */
    public static String getParentPath(String path) {
        if (path != null) {
            File file = new File(path);
            return file.getParent();

        } else {
            return null;
        }

    }



    public static Context getAppContext() {

        if (appContext!= null){
            return appContext;
        }
        else {
            return PrideVexApplication.getInstance();
        }
    }


    /**
     * Returns "" when reading fails, including when appPrefs was never set.
     */
    public static String getStoredKey() {
        try {
            return appPrefs.getTextKey();
        } catch (Exception e) {
            return "";
        }
    }
    /**
     * Has no guard: appPrefs must be set, and transformWithKey expects the result to parse as an
     * int.
     */
    public static String getConfiguredKey() {

        return appPrefs.getCipherSeed();
    }


    /**
     * transformA to transformD all map null or empty input to "" before delegating to their
     * PrefUtilBridge counterpart.
     */
    public static String transformA(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefUtilBridge.encodeText(value);
    }

    public static String transformB(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefUtilBridge.decodeText(value);
    }
    public static String transformC(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefUtilBridge.encodeData(value);
    }
    public static String transformD(String value) {
        if (value == null || value.isEmpty()) return "";
        return PrefUtilBridge.decodeData(value);
    }

    /**
     * Null or empty input is returned as is. Input without the separator is trimmed and returned
     * whole. Otherwise one part is chosen at random and trimmed. split treats the separator as a
     * regex and drops trailing empty strings, so an input made only of separators gives no parts
     * and falls back to the trimmed whole.
     */
    public static String pickRandomPart(String value) {
        if (value == null || value.isEmpty()) return value;
        if (!value.contains(StringDecoder.decode("", ""))) return value.trim();
        String[] parts = value.split(StringDecoder.decode("", ""));
        if (parts.length == 0) return value.trim();
        Random random = new Random();
        int idx = random.nextInt(parts.length);
        return parts[idx].trim();
    }
    /**
     * Builds an engine with a single CipherStep and applies it twice with the same integer key
     * parsed from the seed. A non-numeric seed throws NumberFormatException to the caller.
     */
    public static String transformWithKey(String input) {
        CipherEngine c = new CipherEngine();
        c.addStep(new CipherStep());
        int key = Integer.parseInt(FileHelper.getConfiguredKey());
        String encrypted = c.apply(input, key);
        return c.apply(encrypted, key);
    }
    /**
     * The Scanner's charset and delimiter come from decoded strings. Tokens are joined with
     * nothing between them, so the delimiter text is left out of the result.
     */
    public static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        Scanner s = new Scanner(inputStream, StringDecoder.decode("", "")).useDelimiter(StringDecoder.decode("", ""));
        StringBuilder sb = new StringBuilder();
        while (s.hasNext()) {
            sb.append(s.next());
        }
        s.close();
        return sb.toString();
    }

    /**
     * Only the first clip item is read. Returns null when there is no manager, no primary clip, or
     * that item gives no text.
     */
    public static String readClipboard(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(StringDecoder.decode("", ""));
        if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
            ClipData data = clipboardManager.getPrimaryClip();
            CharSequence text = data.getItemAt(0).coerceToText(context);
            if (text != null) {
                return text.toString();
            }
        }
        return null;
    }

    // The value steps VpnPrefs and the adapters call, joined with the codec methods above.
    public static String encode(String value) {
        return transformA(value);
    }

    public static String decode(String value) {
        return transformB(value);
    }

    /**
     * unscramble goes through transformD, and unpack goes through encodeWithKeyK, so both use the
     * same null and empty rules as those methods.
     */
    public static String unscramble(String value) {
        return transformD(value);
    }

    public static String decodeValue(String value) {
        // Uses the stored text key, so the result follows whatever refreshTextKey last saved.
        return decryptText(value);
    }

    public static String unpack(String value) {
        return encodeWithKeyK(value);
    }

    // Encoded text may come wrapped over several lines
    public static String unwrap(String value) {
        // Removes every whitespace char matched by the regex \s, not only line breaks. Null gives
        // "".
        return value == null ? "" : value.replaceAll("\\s", "");
    }

    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * reformat and cleanUp behave exactly like normalize: null gives "", and anything else is
     * trimmed.
     */
    public static String reformat(String value) {
        return normalize(value);
    }

    public static String cleanUp(String value) {
        return normalize(value);
    }
}
