/*
 * Works out the device's storage roots and keeps them in static state, which path, space, delete,
 * rename, extension and size-formatting helpers then use. The constructor turns each app-specific
 * external files dir into its volume root. It treats the first root as primary and the rest as
 * external, adds /Download on newer builds, and falls back to the app's data or files dir when the
 * primary is empty or not writable. initPaths recomputes the same values from the stored context.
 * The path and space getters read those fields, so an instance must be built first; until then
 * externalPaths is null.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.belneTra.NetFileApp;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

public class StorageUtils {

    /**
     * Set by each constructor call. initPaths and getAppExternalPath read it later.
     */
    static Context appContext;

    public StorageUtils(Context context) {
        appContext = context;
        File[]filesDirs = androidx.core.content.ContextCompat.getExternalFilesDirs(context, null);
        ArrayList<File> externalLocations = new ArrayList<>();
        // each dir is <storage root>/Android/data/<package>/files, so go up four levels
        for (File f :filesDirs) {
            if (f!=null) externalLocations.add(f.getParentFile().getParentFile().getParentFile().getParentFile());
        }
        // Counts the secondary volumes: 0 when there is only the primary, and -1 when every entry
        // was null.
        storageCount = externalLocations.size()-1;
        if (externalLocations.size()>0) primaryPath = externalLocations.get(0).toString();

        // On API levels above Q, or an R preview build, the primary root gets /Download and
        // emulatedPath equals it; for example, /storage/emulated/0 becomes
        // /storage/emulated/0/Download. Older builds keep the bare root and use /storage/emulated
        // as the primary prefix.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || Build.VERSION.CODENAME.equals("R")) {
            primaryPath += "/Download";
            emulatedPath = primaryPath;
        } else {
            emulatedPath = "/storage/emulated";
        }

        // Index 0 of externalLocations is the primary volume, so this loop starts at 1. Entry i of
        // externalPaths is storage index i+1 in findStorageIndex.
        externalPaths = new ArrayList<>();
        for (int i = 1; i < externalLocations.size(); i++) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || Build.VERSION.CODENAME.equals("R"))
                externalPaths.add(externalLocations.get(i).toString() + "/Download");
            else
                externalPaths.add(externalLocations.get(i).toString());
        }

        String directory = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            directory = context.getDataDir().getAbsolutePath();

        String filesDirectory = context.getFilesDir().getAbsolutePath();
        // An empty or unwritable primary is replaced by the data dir where getDataDir exists (API
        // 24 and up), otherwise by the files dir. emulatedPath follows it, so the prefix checks
        // still match the primary.
        if (primaryPath.equals("") || !isWritable(primaryPath)) {
            if (directory==null) {
                primaryPath = filesDirectory;
                emulatedPath = filesDirectory;
            } else {
                primaryPath = directory;
                emulatedPath = directory;
            }
        }
        filesPath = filesDirectory;
    }

    private static String primaryPath = "";
    /**
     * emulatedPath is the prefix that marks the primary volume in isStoragePath and
     * findStorageIndex.
     */
    private static String emulatedPath = "";

    private static int storageCount;
    private static String filesPath =  "";
    private static ArrayList externalPaths;



    /**
     * Cuts at the last dot only when text both precedes and follows it. For example, 'a.txt' gives
     * 'a', while '.nomedia', 'file.' and 'noext' come back unchanged.
     */
    public static String stripExtension (String fullPath){
        int index = fullPath.lastIndexOf(".");
        int extensionStart = index + 1;
        if (extensionStart < fullPath.length() && extensionStart > 1)
            return fullPath.substring(0, index);
        else
            return fullPath;
    }

    public static boolean isWritable(String dname) {
        File dir = new File(dname);
        return dir.canWrite();
    }

    /**
     * Tests for an exact, case-insensitive match against a volume root, not for a prefix, so a
     * subfolder of a root returns false.
     */
    public static boolean isStoragePath(String dname) {
        if (dname.equalsIgnoreCase(emulatedPath)) return true;
        for (int i=0; i< externalPaths.size(); i++) {
            if (dname.equalsIgnoreCase((String) externalPaths.get(i))) return true;
        }
        return false;
    }

    /**
     * Empties directories depth-first before deleting them. Failures on children are ignored, and
     * only the delete of the argument decides the result. A plain file has no listing and is
     * simply deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        File[] list = fileOrDirectory.listFiles();
        if(list!=null) {
            for (File file: list) {
                if (file.isDirectory()) deleteRecursive(file);
                else { file.delete(); }
            }
        } return fileOrDirectory.delete();
    }

    /**
     * Returns true for a path that does not exist, without broadcasting. Otherwise it asks the
     * media scanner about the path before deleting it, then removes it the same way
     * deleteRecursive does.
     */
    public static boolean deleteFileAndScan(File fileOrDirectory) {

        File[] list = fileOrDirectory.listFiles();
        if (!fileOrDirectory.exists()) return true;
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(fileOrDirectory));
        NetFileApp.appContext.sendBroadcast(mediaScanIntent);

        if(list!=null) {
            for (File file: list) {
                if (file.isDirectory()) {
                    deleteRecursive(file);
                } else {
                    file.delete();
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * The content URI through which another app opens the file at path; the intent that carries
     * it needs Intent.FLAG_GRANT_READ_URI_PERMISSION. FileProvider serves it (res/xml/file_paths).
     */
    public static Uri getShareUri(String path) {
        return FileProvider.getUriForFile(NetFileApp.appContext, "com.belneTra.fileprovider", new File(path));
    }

    /**
     * Gives 0 for a missing path, the same result as for an empty file.
     */
    public static long getFileSize (String filePath){
        File file = new File(filePath);
        if (file.exists()) return file.length();
        else return 0;
    }

    /**
     * Divides by 1024 until the next step drops below 1, the label matches unit or the last label,
     * GB, is reached, so a terabyte shows as "1,024 GB". The label includes its leading space,
     * e.g. " MB". For 1536 with unit null the result is "1.5 KB", and sizes under 1 give "0 byte".
     */
    public static String formatSizeWithUnit (long size, String unit) {
        long FILE_SIZE_ARRAY_LENGTH = 4;
        String[] FILE_SIZE_ARRAY = new String[]{" byte", " KB", " MB", " GB"};
        long divVal = 1024;
        String sizeStr = "0" + FILE_SIZE_ARRAY[0];

        if (size < 1L) {
            return sizeStr;
        } else {
            double tempDot = size;
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);

            for (int i = 0; i < FILE_SIZE_ARRAY_LENGTH; ++i) {
                String s = FILE_SIZE_ARRAY[i];
                double tempNext = tempDot / divVal;
                // A matching unit can only stop the division early; it cannot force a larger unit.
                // For 1536 with unit ' MB', the first step yields 1.5 and the next would drop
                // below 1, so the result is still '1.5 KB'.
                if (tempNext < 1.0D || s.equals(unit) || i == FILE_SIZE_ARRAY_LENGTH - 1) {
                    sizeStr = nf.format(tempDot) + s;
                    break;
                }

                tempDot = tempNext;
            }
        }
        return sizeStr;
    }

    /**
     * Uses whole-number division, so each step truncates and positive sizes start at KB. For
     * example, 1536 gives '1KB', 1023 gives '0KB', and 5368709120 goes to 5242880 KB, then 5120
     * MB, then '5GB'. Zero or negative input gives '0Byte', and no space separates number and
     * unit.
     */
    public static String formatSizeCompact(long textSize) {

        long D = 1024;

        String GB = "GB";
        String MB = "MB";
        String KB = "KB";
        String Byte = "Byte";

        NumberFormat nf;
        String sizeStr = "";
        String upType = "";
        long resultTotalSize = 0;

        if( textSize > 0l ) {
            nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(0);

            NumberFormat fFormat = NumberFormat.getInstance();
            fFormat.setMaximumFractionDigits(1);

            resultTotalSize = textSize / D;
            String resultTotalUpType = KB;
            if( resultTotalSize < D ) {
                sizeStr = nf.format(resultTotalSize);
                upType = resultTotalUpType;
            } else {
                resultTotalSize /= D;
                resultTotalUpType = MB;
                if( resultTotalSize < D ) {
                    sizeStr = nf.format(resultTotalSize);
                    upType = resultTotalUpType;
                } else {
                    resultTotalSize /= D;
                    resultTotalUpType = GB;
                    sizeStr = fFormat.format(resultTotalSize);
                    upType = resultTotalUpType;
                }
            }
        } else {
            sizeStr = "0";
            upType = Byte;
        }

        sizeStr += upType;
        return sizeStr;
    }

    /**
     * Divides in doubles and keeps up to two decimals. Sizes up to and including 1024 stay in
     * bytes, so 1024 gives '1,024Byte' in a comma-grouping locale. For example, 1536 gives
     * '1.5KB', and 3000000 gives 2929.6875 KB and then '2.86MB'.
     */
    public static String formatBytesShort(long size) {

        String GB = "GB";
        String MB = "MB";
        String KB = "KB";
        String Byte = "Byte";

        double resultTotalSize;

        NumberFormat nf = NumberFormat.getInstance();

        if( size > 1024 ) {
            nf.setMaximumFractionDigits(2);
            resultTotalSize = size / 1024d;
            String resultTotalUpType = KB;
            if( resultTotalSize < 1024 ) {
                return nf.format(resultTotalSize) + resultTotalUpType;
            } else {
                resultTotalSize /= 1024d;
                resultTotalUpType = MB;
                if( resultTotalSize < 1024 ) {
                    return nf.format(resultTotalSize) + resultTotalUpType;
                } else {
                    resultTotalSize /= 1024d;
                    resultTotalUpType = GB;
                    return nf.format(resultTotalSize) + resultTotalUpType;
                }
            }
        } else {
            nf.setMaximumFractionDigits(0);
            return nf.format(size) + Byte;
        }
    }

    /**
     * Like formatBytesShort, but with exactly one decimal and MB as the largest unit. For example,
     * 2048 gives '2.0KB', and 5368709120 gives '5,120.0MB' in a comma-grouping locale.
     */
    public static String formatBytesOneDecimal(long size) {

        String MB = "MB";
        String KB = "KB";
        String Byte = "Byte";

        double resultTotalSize;

        NumberFormat nf = NumberFormat.getInstance();

        if( size > 1024 ) {
            nf.setMaximumFractionDigits(1);
            nf.setMinimumFractionDigits(1);
            resultTotalSize = size / 1024d;
            String resultTotalUpType = KB;
            if( resultTotalSize < 1024 ) {
                return nf.format(resultTotalSize) + resultTotalUpType;
            } else {
                resultTotalSize /= 1024d;
                resultTotalUpType = MB;
                return nf.format(resultTotalSize) + resultTotalUpType;
            }
        } else {
            nf.setMaximumFractionDigits(0);
            return nf.format(size) + Byte;
        }
    }

    public static String getPrimaryPath() {
        return primaryPath;
    }

    /**
     * Number of secondary volumes; -1 means no storage dir was found at all.
     */
    public static int getStorageCount () {return storageCount;}

    public static String getFirstExternalPath () {
        if (externalPaths.size()==0) return "";
        return (String) externalPaths.get(0);
    }

    /**
     * When the first secondary root cannot be written, returns this app's own files folder under
     * that volume instead.
     */
    public static String getAppExternalPath () {
        if (externalPaths.size()==0) return "";
        String externalPath = (String)externalPaths.get(0);
        String retPath = "";
        if (isWritable(externalPath)) retPath = (String) externalPaths.get(0);
        else {
            retPath = (String) externalPaths.get(0) + "/Android/data/" + appContext.getPackageName() + "/files";
        }
        return retPath;
    }

    /**
     * Prefix test that is case-sensitive, unlike isStoragePath. Returns 0 for the primary, i+1 for
     * externalPaths entry i and -1 for anything else. On older builds the primary prefix
     * /storage/emulated matches every user folder under it.
     */
    public static int findStorageIndex(String path) {
        if (path.startsWith (emulatedPath)) return 0;
        for (int i = 0; i< externalPaths.size(); i++) {
            if (path.startsWith ((String) externalPaths.get(i))) return i+1;
        }
        return -1;
    }

    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * True when the path already exists, even as a plain file; otherwise the result of creating it
     * with any missing parents.
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Broadcasts a media scan for the old path first, even when it does not exist, then renames.
     * Returns false for a missing source, otherwise File.renameTo's result.
     */
    public static boolean renameFile(String orgName, String newName) {
        File file = new File(orgName);

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        NetFileApp.appContext.sendBroadcast(mediaScanIntent);

        if(file.exists()) {
            return file.renameTo(new File(newName));
        }
        else return false;
    }

    /**
     * Falls back to the text after the last dot when MimeTypeMap gives an empty result; a trailing
     * dot or no dot leaves it empty. The result is lower-cased, so 'clip.MP4' ends as 'mp4'.
     */
    public static String getFileExtension(String partFilePath) {
        String extension;

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        extension = mime.getFileExtensionFromUrl(partFilePath);

        if(extension.trim().length()==0) {
            int index = partFilePath.lastIndexOf(".") + 1;
            if(index < partFilePath.length() && index > 0)
                extension = partFilePath.substring(index);
        }
        return extension.toLowerCase();
    }

    public static long getFreeSpace(String path) { File fp = new File(path); return fp.getFreeSpace(); }

    public static String getFileName(String path) { File fp = new File(path); return fp.getName(); }

    public static String getParentPath(String path) { File fp = new File(path); return fp.getParent(); }


    public static long getPrimaryFreeSpace() {
        File fp = new File(primaryPath);
        return fp.getFreeSpace();
    }

    public static long getPrimaryTotalSpace() {
        File fp = new File(primaryPath);
        return fp.getTotalSpace();
    }

    /**
     * Uses the first secondary volume: returns 0 when there is none and -1 when its path is empty.
     */
    public static long getFirstFreeSpace() {
        String path;
        if (storageCount > 0) {
            path = (String) externalPaths.get(0);
            return Objects.equals(path, "") ? -1 : new File(path).getFreeSpace();
        }
        return 0;
    }

    public static long getFirstTotalSpace() {
        String path;
        if (storageCount > 0) {
            path = (String) externalPaths.get(0);
            return Objects.equals(path, "") ? -1 : new File(path).getTotalSpace();
        }
        return 0;
    }

    /**
     * Default download folder; for example, /storage/emulated/0/Download/NetfileM on newer builds.
     * AppPrefs.getSavepath falls back to it.
     */
    public static String getNetfileDir() {
        return getPrimaryPath() + "/NetfileM";
    }


    /**
     * Recomputes primaryPath, emulatedPath, storageCount and externalPaths from the stored
     * appContext exactly as the constructor does, so a constructor call must come first. filesPath
     * is left as the constructor set it.
     */
    public void initPaths() {
        File[]filesDirs = androidx.core.content.ContextCompat.getExternalFilesDirs(appContext, null);
        ArrayList<File> externalLocations = new ArrayList<>();
        for (File f :filesDirs) {
            if (f!=null) externalLocations.add(f.getParentFile().getParentFile().getParentFile().getParentFile());
        }
        storageCount = externalLocations.size()-1;
        if (externalLocations.size()>0) primaryPath = externalLocations.get(0).toString();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || Build.VERSION.CODENAME.equals("R")) {
            primaryPath += "/Download";
            emulatedPath = primaryPath;
        } else emulatedPath = "/storage/emulated";

        externalPaths = new ArrayList<>();
        for (int i = 1; i < externalLocations.size(); i++) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || Build.VERSION.CODENAME.equals("R"))
                externalPaths.add(externalLocations.get(i).toString() + "/Download");
            else
                externalPaths.add(externalLocations.get(i).toString());
        }

        String directory = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            directory = appContext.getDataDir().getAbsolutePath();

        String filesDirectory = appContext.getFilesDir().getAbsolutePath();
        if (primaryPath.equals("") || !isWritable(primaryPath)) {
            if (directory==null) {
                primaryPath = filesDirectory;
                emulatedPath = filesDirectory;
            } else {
                primaryPath = directory;
                emulatedPath = directory;
            }
        }
    }

}
