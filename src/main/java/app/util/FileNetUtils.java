/*
 * Static helpers for an Android file-sharing app: network state and IP lookup, human-readable
 * sizes, speeds, durations and dates, file classification by extension, zip inspection, hashing,
 * and toast and dialog display. The methods hold no state of their own, and showToast is the only
 * one that reads app-wide state, the foreground flag on NetFileApp.lifecycleCallbacks. Several
 * methods build on each other: getFileCategory relies on getFileExtension, getIpAddress on
 * isConnected and getLocalIpAddress, and sha256 on toHexString. The UI helpers post to Android
 * views and handlers, so they are meant to be called from the main thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneTra.NetFileApp;
import com.belneTra.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Declared abstract and holding only static methods, so callers use it without an instance.
 */
public abstract class FileNetUtils {

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether a network is joined; a missing
     * WifiManager counts as off.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * Does nothing when the activity is null or its decor view has no window token, which is the
     * case before the window is attached.
     */
    public static void hideKeyboard(Activity activity) {

        if (activity != null) {
            if (activity.getWindow().getDecorView().getRootView().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The hide request is only sent while the input method is active, so a call with
                // no keyboard shown is harmless.
                if (inputManager.isActive()) {
                    inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Null-safe check shared by getIpAddress and isNetworkConnected, since getNetworkInfo returns
     * null for a network type the device lacks.
     */
    private static boolean isConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    public static boolean fileExists(String path) {
        // File.exists also returns true for directories, so a folder path passes this check.
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns on the first element equal to targetString. A null targetString never matches,
     * because equals(null) is false.
     */
    public static boolean containsString(ArrayList targetArray, String targetString) {
        for (String element : (ArrayList<String>) targetArray) {
            if (element.equals(targetString)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the Wi-Fi network decides the result: it must be both available and connected. The
     * mobile and WiMAX lookups do not affect what is returned.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wimaxNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

        if (wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Shows a non-cancelable dialog titled with the app name, whose single button closes it.
     */
    public static void showAlertDialog(Context context, String message) {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        builder.setTitle(R.string.app_name)
                .setIcon(R.drawable.icon_72x72)
                .setMessage(message)
                .setCancelable(false)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }

                })
        ;

        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();

        //10초 동안 홀드
        Handler handler = new Handler();
        // Closes the dialog after ten seconds unless the user already did; the isShowing check
        // keeps a second dismiss away from a closed dialog.
        Runnable dialogHandler = new Runnable() {
            @Override
            public void run() {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // The Handler is created with the calling thread's looper, so this method must run on a
        // thread that has one, normally the UI thread.
        handler.postDelayed(dialogHandler, 1000 + 9000);

    }

    public static String getFileSize(String filePath) {
        File file = new File(filePath);
        // File.length gives 0 for a missing file, so a bad path yields "0" rather than an error.
        long length = file.length();
        return "" + length;
    }

    /**
     * Parses a byte count and reports it in KB, MB or GB. KB and MB are rounded to whole numbers
     * and GB keeps one decimal. For example 1,536,000 bytes is 1500 KB, which is at least 1024,
     * giving about 1.46 MB and the text "1MB". Zero or negative input gives "0Byte", and a
     * non-numeric string throws NumberFormatException.
     */
    public static String formatSize(String bytes) {

        String formatSize = "";

        Double calBytes = Double.parseDouble(bytes);

        if (calBytes > 0) {
            // NumberFormat.getInstance uses the default locale, so grouping separators and the
            // decimal mark follow the device settings.
            NumberFormat nm = NumberFormat.getInstance();
            nm.setMaximumFractionDigits(0);

            NumberFormat nm2 = NumberFormat.getInstance();

            nm2.setMaximumFractionDigits(1);

            final int rate = 1024;

            Double K = calBytes / rate;

            formatSize = nm.format(K) + "KB";

            if(K >= rate) {
                Double M = K / rate;

                formatSize = nm.format(M) + "MB";

                if(M >= rate) {
                    Double G = M / rate;

                    formatSize = nm2.format(G) + "GB";
                }
            }
        }
        else
            formatSize = "0Byte";

        return formatSize;
    }

    /**
     * Same scale as formatSize, but the else is attached to the MB test. Any size under 1024 KB is
     * therefore printed in bytes instead of KB: 2048 bytes gives "2,048 Byte" in a locale that
     * groups with commas, and no result is ever in KB.
     */
    public static String formatSizeWithByte(String bytes) {

        String formatSize = "";

        Double calBytes = Double.parseDouble(bytes);

        if (calBytes > 0) {
            NumberFormat nm = NumberFormat.getInstance();
            nm.setMaximumFractionDigits(0);

            NumberFormat nm2 = NumberFormat.getInstance();

            nm2.setMaximumFractionDigits(1);

            final int rate = 1024;

            Double K = calBytes / rate;

            formatSize = nm.format(K) + "KB";

            if(K >= rate) {
                Double M = K / rate;

                formatSize = nm.format(M) + "MB";

                if(M >= rate) {
                    Double G = M / rate;

                    formatSize = nm2.format(G) + "GB";
                }
            } else
                formatSize = nm.format(calBytes) + " Byte";
        }
        else
            formatSize = "0Byte";

        return formatSize;
    }

    /**
     * Maps a path to a category string using the lowercase extension. An empty extension gives
     * "none", txt and pdf get their own names, and anything unmatched gives "etc".
     */
    public static String getFileCategory(String path) {

        String[] movie = {"avi", "mpeg", "asf", "asx", "wmv", "mpg", "dat", "mpe", "mov", "mpa", "mkv", "mp4",
                "wtv", "wmp", "wm", "webm", "vob", "trp", "tpr", "tp", "swf", "skm", "rpm", "rmvb", "rm",
                "ram", "qt", "ogv", "ogm", "nsv", "nsr", "mts", "mpv2", "mpe", "mp2v", "m4v", "m4b", "wm", "webm", "vob", "ts",
                "trp", "tpr", "tp", "swf", "skm", "rpm", "rmvb", "rm", "ram", "ogv", "ogm", "nsv", "nsr", "3g2","3gp", "3gp2",
                "3gpp", "amr", "amv", "asf", "divx", "dpg",
                "flv", "evo", "ifo", "k3g", "m1v", "m2t", "m2ts", "m2v", "m4b", "m4p", "m4v", "mmp", "mp2", "snp", "dxr",
                "ipx", "m3u", "spl"
        };

        String[] image = {"bmp", "jpg", "jpeg", "jpe", "pcx", "gif", "png", "tif", "tiff", "pic", "al", "ani", "bda",
                "cal", "cdr", "dcs", "dxf", "eps", "fax", "flm", "fpx", "hdp", "icb", "iff",
                "img", "mac", "pbm", "pcd", "pct", "pgm", "pp3", "ppm", "psd", "psp",
                "pxr", "ras", "raw", "sct", "tga", "tga", "vst", "wmf", "thm", "mix", "qtx", "mdi",
                "ai", "ais", "bmf", "cam", "cxb", "drw", "ebs", "fcd", "hdr", "ico", "j6i", "lbm", "pict", "pmp", "prz", "spi",
                "svg", "tbl", "wpg", "xcf", "2bp"};

        String[] doc = {"doc", "docx", "dotx","dot","docm","rtf","hwp","hwt","html","htm","ppt","xls", "xml", "gul", "log"};

        String[] smi = {"smi", "smil", "sub", "idx", "srt", "ass", "sup", "psb", "ssa", "usf", "xss", "ssf","rt", "lrc", "sbv", "vtt", "ttml",
                "pxr", "pwi", "pxt", "mcd","max", "hpt","hst", "asd", "dtd", "dwg", "dwt","efx", "h30", "htx", "hwd", "lwd", "ppv", "pub", "pxl", "shtml",
                "sh3","wp4","wp5","wp6", "wpd", "wsd","xdw", "xlc", "xy"
        };

        String[] music = {"mp3", "wav", "ogg", "flac", "m4a", "mpc", "tta", "wv", "ape", "mod", "spx", "wma" };

        String[] zip = {"zip", "rar", "7z", "ace", "alz", "arj","cab", "egg", "gz","img","iso","tar","sfx","zipx","xz", "txz",
                "lha","lz","bh","001", "lzh", "pma", "rar5","tbz",
                "tgz","tlz","udf","wim","wtz", "xpi","ezc", "arc","aes","zpaq","zstd","br" };

        String ext = getFileExtension(path);

        int i;

        if( ext.equals(""))
        	          return "none";

        if (ext.equals("txt"))
            return "text";
        else if (ext.equals("pdf"))
            return "pdf";

        // The lists are searched in this order and the first match wins. So "img", which is in
        // both the image and zip lists, returns "images", and "pxr", which is in both the image
        // and smi lists, also returns "images".
        for (i = 0; i < movie.length; i++) {
            if (ext.equals(movie[i])) {
                return "movie";
            }
        }

        for (i = 0; i < image.length; i++) {
            if (ext.equals(image[i])) {
                return "images";
            }
        }

        for (i = 0; i < doc.length; i++) {
            if (ext.equals(doc[i])) {
                return "doc";
            }
        }

        for (i = 0; i < smi.length; i++) {
            if (ext.equals(smi[i])) {
                return "smi";

            }
        }

        for (i = 0; i < music.length; i++) {
            if (ext.equals(music[i])) {
                return "music";

            }
        }

        for (i = 0; i < zip.length; i++) {
            if (ext.equals(zip[i])) {
                return "zip";
            }
        }

        return "etc";
    }

    /**
     * Scales by 1024 and prints with one decimal. For example 1536 bytes gives k = 1.5, which is
     * "1.5KB", and 5,242,880 bytes gives k = 5120 > 1024 and m = 5, which is "5.0MB". A size of 0
     * or less gives "0 KB".
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        DecimalFormat dec = new DecimalFormat("###.0");
        Double k = (Double.parseDouble(Long.toString(size)) / 1024.0);
        Double m = k / 1024.0;
        Double g = m / 1024.0;

        if (k > 1024) {
            if (m > 1024) {
                hrSize = dec.format(g).concat("GB");
            } else {
                hrSize = dec.format(m).concat("MB");
            }
        } else if (k > 0) {
            hrSize = dec.format(k).concat("KB");
        } else {
            hrSize = "0 KB";
        }


        return hrSize;
    }

    /**
     * A size of 0 short-circuits to "0 MB/s".
     */
    public static String formatSpeed(long size) {

        if (size == 0)
            return "0 MB/s";

        String formatSpeed;

        DecimalFormat dec = new DecimalFormat("##0.0");
        DecimalFormat dec2 = new DecimalFormat("###");
        Double k = (Double.parseDouble(Long.toString(size)) / 1024.0);
        Double m = k / 1024.0;
        Double g = m / 1024.0;

        // Below 1 GB/s the result is always in MB/s, even when under 1 MB/s. For example 512,000
        // bytes gives k = 500, which is not above 1024, so the text is m ≈ 0.49, printed as
        // "0.5MB/s". Only a negative size reaches "0 KB/s".
        if (k > 1024) {
            if (m > 1024)
                formatSpeed = dec.format(g) + "GB/s";
            else
                formatSpeed = dec.format(m) + "MB/s";
        }
        else if(k > 0)
            formatSpeed = dec.format(m) + "MB/s";
        else
            formatSpeed = "0 KB/s";

        return formatSpeed;
    }

    /**
     * Returns the first address that is not a loopback and is 4 bytes long (IPv4), in the order
     * interfaces and addresses are enumerated. Returns null when none exists or when listing the
     * interfaces throws SocketException.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                String iface = intf.getName();
                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    /**
     * Digits are optional in the pattern, so "", "+" and ".5" match, while "1." and "1e5" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[+-]?\\d*(\\.\\d+)?");
    }

    /**
     * Splits seconds into hours, minutes and seconds. For example 3725 gives 1, 2 and 5, which is
     * "01:02:05". Hours are not capped, so 100 hours prints as "100".
     */
    public static String formatDuration(int duration) {
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        int seconds = duration % 60;

        return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    public static String padTwoDigits(int number) {
        return (number < 10 ? "0" : "") + number;
    }

    /**
     * Clears the whole buffer, then copies the string's bytes in the platform default charset,
     * truncated to the buffer length. For example an 8-byte buffer with "abc" holds 0x61 0x62 0x63
     * followed by five zero bytes.
     */
    public static void fillBytes(byte[] packet, String datas) {
        for (int i = 0; i < packet.length; i++)
            packet[i] = 0;

        byte[] byteDatas = datas.getBytes();
        int str_len = packet.length > byteDatas.length ? byteDatas.length : packet.length;

        for (int i = 0; i < str_len; i++)
            packet[i] = byteDatas[i];
    }

    /**
     * Returns the byte count of the string in the MS949 Korean code page as a decimal string.
     * ASCII characters take one byte and Hangul syllables take two. Returns null if the encoding
     * is unavailable.
     */
    public static String getMs949ByteLength(String str) {
        String utftostr = null;

        try {
            utftostr = Integer.toString(str.getBytes("MS949").length);
        } catch (Exception e2) {
            e2.printStackTrace();
        }


        return utftostr;

    }

    /**
     * Counts the entries in the zip's central directory.
     */
    public static int countZipEntries(String zipFile, String aes_inkey) {
        int count = 0;

        ZipFile zf = null;
        try {

            zf = new ZipFile(zipFile);
            Enumeration ent = zf.entries();

            while ( ent.hasMoreElements( ) ) {
                ZipEntry entry = (ZipEntry)ent.nextElement( );
                count++;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
            if (ie.getMessage().startsWith("MALFORMED")) {
                return count;
            }

            return -1;
        }

        return count;
    }

    public static void showToast(Context context, String str, int duration, int xOffset, int yOffset) {

        // Toasts are dropped while no activity is in the foreground. A null context is also a
        // no-op.
        if(!NetFileApp.lifecycleCallbacks.inForeground)
            return;

        if(context == null)
            return;

        // The layout is inflated without a parent, so its root layout parameters are not applied.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null, false);
        TextView textView = layout.findViewById(R.id.toast_message);
        textView.setText(str);

        Toast toast = new Toast(context);

        toast.setDuration(duration);

        // Centres the toast and shifts it by the given pixel offsets.
        toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Builds the same toast layout as showToast, but still shows it when the app is in the
     * background.
     */
    public static void showCustomToast(Context context, String str, int duration, int xOffset, int yOffset) {


        if(context == null)
            return;

        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout, null, false);
        TextView textView = layout.findViewById(R.id.toast_message);
        ImageView toastIcon = layout.findViewById(R.id.toast_icon);


        textView.setText(str);

        Toast toast = new Toast(context);
        toast.setDuration(duration);

        // From API level 30 the toast keeps the default position and the offsets are ignored.
        // Unlike showToast, this does not check that the app is in the foreground.
        if(Build.VERSION.SDK_INT < 30) {
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        }
        toast.setView(layout);
        toast.show();
    }

    /**
     * Takes MimeTypeMap's extension first, then lowercases the result. If that is empty, it falls
     * back to the text after the last dot.
     */
    public static String getFileExtension(String url) {
        String type = null;
        MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);


        if (extension.trim().length() == 0) {
            // With no dot, lastIndex is -1, so the whole string becomes the extension: "README"
            // gives "readme", which getFileCategory then reports as "etc". A trailing dot, as in
            // "a.", leaves the extension empty.
            int lastIndex =  url.lastIndexOf(".");
            if(lastIndex + 1 < url.length())
                extension = url.substring(lastIndex + 1);
        }

        type = extension.toLowerCase();

        return type;
    }

    /**
     * Scans launcher activities for a package name beginning with one of the two player prefixes.
     * It returns true on the first hit and false otherwise.
     */
    public static boolean hasVideoPlayerInstalled(Context context) {

        Boolean isInstalled = false;

        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);


        for (ResolveInfo info : launchables) {
            ActivityInfo activity = info.activityInfo;
            if (activity.packageName.toString().startsWith("com.kmplayer")
                    || activity.packageName.toString().startsWith("org.videolan.vlc")) {
                return true;
            }

        }

        return isInstalled;
    }

    /**
     * Returns the SHA-256 of the string's default-charset bytes as 64 lowercase hex characters and
     * logs it. If the algorithm is unavailable, the input string is returned unchanged.
     */
    public static String sha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes());
            base = toHexString(digest.digest());
            Log.i("Sha256", "result is " + base);
        } catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return base;
    }

    private static String toHexString(byte[] bytes){
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so negative bytes do not
            // print as ffffffxx.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single hex digits so each byte is two characters: 0x0A becomes "0a", not "a".
            if(hex.length() == 1){
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    public static String removeExtension(String url) {
        MimeTypeMap.getSingleton();
        String result = url;

        int lastIndex =  url.lastIndexOf(".");
        // Strips from the last dot only when that dot is at index 1 or later and is not the final
        // character. So "a.txt" becomes "a", while ".bashrc", "file." and "name" are returned
        // unchanged.
        if(lastIndex + 1 < url.length() && lastIndex + 1 > 1)
            result = url.substring(0, lastIndex);


        return result;
    }

    /**
     * Wi-Fi takes priority, and then the address comes from WifiManager. On mobile or WiMAX it
     * comes from getLocalIpAddress, which may return null. With no connection the result is "".
     */
    public static String getIpAddress(Context context) {
        String ip = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 모바일 네트워크 체크
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // Wifi 체크
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX); // 와이맥스 체크(인터넷 연결중인가)

            if(isConnected(wifiInfo)) {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo2 = wifiMgr.getConnectionInfo();
                // WifiInfo holds the IPv4 address as an int, and Formatter.formatIpAddress turns
                // it into dotted-decimal text.
                ip = Formatter.formatIpAddress(wifiInfo2.getIpAddress());
            }
            else if(isConnected(mobileInfo) || isConnected(netInfo)) {
                ip = getLocalIpAddress();
            }
        }
        return ip;
    }

    /**
     * True when any of the mobile, Wi-Fi or WiMAX networks reports CONNECTED. A missing
     * ConnectivityManager gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm != null) {
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 모바일 네트워크 체크
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // Wifi 체크
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX); // 와이맥스 체크(인터넷 연결중인가)

            if(isConnected(mobileInfo) || isConnected(wifiInfo) || isConnected(netInfo))
                isConnected = true;
        }

        return isConnected;
    }


    public static String getCurrentDate() {

        // Produces the current date as eight digits, year, month and day, in the form formatDate
        // expects.
        SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyyMMdd");
        return simpleDate.format(new Date());
    }

    /**
     * Expects exactly eight characters, YYYYMMDD, and returns "YYYY년 MM월 DD일". Any other length
     * returns "" and is not validated further.
     */
    public static String formatDate(String date) {

        String formatDate = "";

        if(date.length() == 8) {
            formatDate = date.substring(0,4) + "년 ";
            formatDate += date.substring(4, 6) + "월 ";
            formatDate += date.substring(6, 8) + "일";
        }

        return formatDate;
    }

    /**
     * Returns 0 for a plain zip, 1 when an entry is encrypted and -1 when zip4j finds no zip it
     * can read. An unreadable file returns 1.
     */
    public static int checkZipEncryption(String filePath) throws IOException {

        final int PLAIN = 0;
        final int ENCRYPTED = 1;
        final int UNSUPPORTED = -1;

        FileInputStream is = null;
        // Opening the stream first makes a missing or unreadable file fail with
        // FileNotFoundException, which is caught below. The finally block closes the stream on
        // every path.
        try {
            is = new FileInputStream(filePath);
            // zip4j reads the central directory: none is an unsupported format, and no entry
            // with an encryption flag is a plain zip
            net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(filePath);
            // The validity check runs before the encryption check, so a file that is not a zip
            // returns -1 and never reaches isEncrypted.
            if (!zip.isValidZipFile()) return UNSUPPORTED;
            if (!zip.isEncrypted()) return PLAIN;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return ENCRYPTED;
        } catch (IOException e) {
            e.printStackTrace();
            return ENCRYPTED;
        } catch (IllegalStateException e) {
            e.printStackTrace();

            if (e.getMessage().equals("ZIP not password protected.")) {
                return PLAIN;
            }
            else if (e.getMessage().equals("Strong encryption used.")) {
            	              return ENCRYPTED;
            }
            else if (e.getMessage().equals("Unsupported ZIP format.")) {
                return UNSUPPORTED;
            }

            return ENCRYPTED;
        } finally {

            if (is != null)
                is.close();
        }

        // Reached only when the zip is valid and isEncrypted returned true.
        return ENCRYPTED;
    }

    /**
     * Classifies the active network: 0 for Wi-Fi, 1 for mobile, 2 for WiMAX. No active network, or
     * any other type such as Ethernet, gives -1.
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager connManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // wifi
                return 0;
            }
            else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // mobile
                return 1;
            }
            else if(networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) { // wimax
                return 2;
            }
        }

        return -1;
    }

}
