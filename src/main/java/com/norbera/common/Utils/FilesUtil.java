/*
 * Resolves a storage folder per confid and builds file, asset, resource and archive helpers on top
 * of it. getDir prefers the app's external files folder and falls back to internal storage;
 * getFile, openFileInput, openFileOutput, createEventDirectory and unzipAssetToFile all build
 * their paths from it, and a null or empty confid means the current one from App.data(). Image and
 * resource lookups return null or 0 on failure and show a Toast when warning messages are enabled.
 * Zip extraction checks that each entry stays inside its target folder, and unzip_universal falls
 * back to 7z extraction when zip extraction fails.
 */
package com.norbera.common.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.norbera.common.AndUn7z;
import com.norbera.common.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FilesUtil {
    private static final String TAG = "FilesUtil";
    /**
     * 4096-byte buffer size for both streams in copyFileToFile.
     */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    private FilesUtil() {}
    /**
     * Guards unpack7Zip2 against a second call while one is running; set on entry and cleared
     * before it returns.
     */
    static boolean bDecompressing = false;

    // Returns the path of the current confid folder.
    public static String getDir() {
        return getDir(App.data().getCurrentConfid());
    }

    /**
     * Tries external storage first: the confid folder is created there if missing and used only if
     * it exists afterwards. Otherwise the same folder under internal storage is created and used.
     * For confid "abc" the result is "<external files>/abc/" or "<internal files>/abc/".
     */
    public static String getDir(String confid) {
        if (confid == null || confid.equals("")) {
            confid = App.data().getCurrentConfid();
        }

        boolean externalAvailable = false;
        File dir = App.getAppContext().getExternalFilesDir(null);
        if (dir != null) {
            String path = dir.getAbsolutePath() + "/" + confid + "/";
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // getExternalFilesDir returns null when external storage is unavailable, and mkdirs
            // can fail when it is full; either way the internal branch below is taken.
            externalAvailable = dir.exists();
        }

        if (externalAvailable == false) {
            // External device has become unavailable or full, specify internal device
            String path = App.getAppContext().getFilesDir().getAbsolutePath() + "/" + confid + "/";
            dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // The trailing "/" lets callers such as getFile append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    // Returns a fully qualified path to the specified file, exists in the current event folder
    public static String getFile(String confid, String fileName) {
        return(getDir(confid) + fileName);
    }

    public static String getDatabaseFile(String fileName) {
        return App.getAppContext().getDatabasePath(fileName).getAbsolutePath();
    }

    /**
     * Returns null instead of throwing when the file is missing, so callers must check for null
     * and close the stream themselves.
     */
    public static FileInputStream openFileInput(String confid, String fileName) {
        String path = getFile(confid, fileName);

        File file = new File( path );
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (java.io.FileNotFoundException fnf) {
            fin = null;
            LogUtil.w(TAG, "openFileInput(" + confid + ") failed: " + path);
        }

        return(fin);
    }

    public static FileInputStream openFileInput(String fileName) {
        // open the file from the current confid folder
        return(openFileInput("", fileName));
    }


    /**
     * Always targets the current confid folder; FileOutputStream truncates an existing file, and
     * any open failure yields null after logging.
     */
    public static FileOutputStream openFileOutput(String fileName) {
        FileOutputStream fos = null;

        // attempt to open the file in the current confid folder
        try {
            String path = getFile("", fileName);
            fos = new FileOutputStream(path);
        }
        catch(FileNotFoundException fnf) {
            fos = null;
            LogUtil.e(TAG, "OpenFileOutput failed: " + fileName + ": " + fnf.getLocalizedMessage());
        }
        catch(SecurityException se) {
            fos = null;
            LogUtil.e(TAG, "OpenFileOutput SecurityException: " + fileName + ": " + se.getLocalizedMessage());
        }

        return(fos);
    }


    /**
     * Resolves against App.data().getPackageName() rather than the context's package;
     * getIdentifier returns 0 when the name is not found.
     */
    public static int getResourceByName(String name, String type, Context context) {
        final int      resourceID;
        final Resources res = context.getResources();

        resourceID = res.getIdentifier(name, type, App.data().getPackageName());
        return resourceID;
    }

    /**
     * Uses the fully qualified "package:layout/name" form, so type and package arguments are null;
     * the Toast appears on a miss regardless of the warning setting.
     */
    public static int getLayoutResource(String layout, Context context) {
        String pack = context.getPackageName() + ":layout/";
        String res = pack + layout;

        int resource = context.getResources().getIdentifier(res, null, null);
        if (resource == 0) {
            Toast.makeText(context, "Resource Error, unable to find resource layout: " + layout, Toast.LENGTH_SHORT).show();
            return(0);
        }
        return(resource);
    }

    public static Bitmap getBitmapFromPath(String path) {
        Bitmap b;

        b = BitmapFactory.decodeFile(path);
        if (b != null) {
            return(b);
        } else {
            if (App.data().defines().bWarningMessagesEnabled) {
                Toast.makeText(App.getAppContext(), "Assets Error, unable to find image: " + path, Toast.LENGTH_SHORT).show();
            }
            return(null);
        }
    }

    /**
     * Wraps the name as an asset path, e.g. "logo" becomes "images/logo.png"; a failure to show
     * the Toast is logged instead of propagating.
     */
    public static Bitmap getBitmap(String image) {
        Bitmap b = EPUtility.CreateBitampFromAssets("images/" + image + ".png");

        if (b != null) {
            return(b);
        } else {
            if (App.data().defines().bWarningMessagesEnabled) {
                try {
                    Toast.makeText(App.getAppContext(),"Assets Error, unable to find image: images/" + image + ".png", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtil.e(TAG, "Toast Exception: " + e.getLocalizedMessage());
                }
            }
            return(null);
        }
    }

    /**
     * Only ".png" is appended, so image must already include any asset folder.
     */
    public static Bitmap getBitmapFromAssetImages(String image) {
        Bitmap b = EPUtility.CreateBitampFromAssets(image + ".png");

        if (b != null) {
            return(b);
        } else {
            if (App.data().defines().bWarningMessagesEnabled) {
                Toast.makeText(App.getAppContext(),"Assets Error, unable to find image: " + image + ".png", Toast.LENGTH_SHORT).show();
            }
            return(null);
        }
    }


    /**
     * Looks the name up under the event_static_images asset folder with ".png" appended.
     */
    public static Bitmap getStaticEventBitmap(String static_event) {
        Bitmap b = EPUtility.CreateBitampFromAssets("event_static_images/" + static_event + ".png");

        if (b != null) {
            return(b);
        } else {
            if (App.data().defines().bWarningMessagesEnabled) {
                Toast.makeText(App.getAppContext(),"Assets Error, unable to find image: event_static_images/" + static_event + "_sta_p.png", Toast.LENGTH_SHORT).show();
            }
            return(null);
        }
    }

    public static int getDrawableResource(String drawable) {
        return(getDrawableResourceWithOptions(drawable, false));
    }

    /**
     * bSuppressErrorWarning only silences the Toast; a missing drawable still returns 0.
     */
    public static int getDrawableResourceWithOptions(String drawable, boolean bSuppressErrorWarning) {
        String pack = App.data().getPackageName() + ":drawable/";
        String res = pack + drawable;

        int resource = App.getAppContext().getResources().getIdentifier(res, null, null);
        if (resource == 0) {
            if (App.data().defines().bWarningMessagesEnabled && bSuppressErrorWarning == false) {
                Toast.makeText(App.getAppContext(), "Resource Error, unable to find resource: " + drawable, Toast.LENGTH_SHORT).show();
            }
            return(0);
        }
        return(resource);
    }

    public static boolean eventDirectoryExists(String confid) {
        String path = FilesUtil.getDir(confid);
        File dir = new File(path, "");

        if (dir.isDirectory()) {
            return(true);
        }
        return(false);
    }

    /**
     * Returns true when the folder already exists or was created. getDir itself creates the
     * folder, so it is usually found already present here.
     */
    public static boolean createEventDirectory(String confid) {
        boolean retval = true;
        String path = FilesUtil.getDir(confid);
        File dir = new File(path, "");

        if (dir.isDirectory()) {
            LogUtil.i(TAG, "Directory already exists: " + path);
        } else {
            if (dir.mkdirs() == false) {
                retval = false;
                LogUtil.e(TAG, "Unable to create directory: " + path);
            }
        }

        return(retval);
    }

    /**
     * The path is used as given, not resolved against a confid folder; the result is only logged
     * and returned.
     */
    public static boolean fileExists(String path) {
        File f = new File(path);
        boolean retval = f.exists();

        if (retval) {
            LogUtil.v(TAG, "FileExistsLocal: File exists: " + path);
        } else {
            LogUtil.w(TAG, "FileExistsLocal: File does not exist: " + path);
        }

        return(retval);
    }


    /*****************************************************************************************
    * unzip
    *
    * @param inputStream - The InputStream to decompress.
    * @param extractTo - The destination file path.
    *
    * @return true if unzip operation is successful, false otherwise.
    */
    public static boolean unzip(InputStream inputStream, String extractTo, boolean createDirectories) {
        // Counts written file entries; directory entries skip the count, so the method returns
        // true only if at least one file was extracted. With createDirectories false, every entry
        // is written to extractTo itself, each replacing the last, so only the final entry's bytes
        // remain.
        int count = 0;

        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                FileOutputStream fout;
                if(createDirectories) {
                    String path = extractTo + File.separatorChar + ze.getName();
                    // Both separator styles are normalised, so "a/b.txt" and "a\b.txt" land in the
                    // same subfolder.
                    path = path.replace('/', File.separatorChar);
                    path = path.replace('\\', File.separatorChar);

                    File target = new File(path);
                    // Rejects entries such as "../x" that resolve outside extractTo; the thrown
                    // IOException ends extraction and makes the method return false.
                    if (!isInsideDir(new File(extractTo), target)) {
                        throw new IOException("Invalid zip entry: " + ze.getName());
                    }
                    if (ze.isDirectory()) {
                        // If a directory can neither be created nor found, extraction stops and
                        // the result depends on how many files were already written.
                        if (target.mkdirs() == false && !target.isDirectory()) {
                            break;
                        }
                        continue;
                    } else {
                        // Parent folders are not created for file entries here, so nested files
                        // need their directory entry to come earlier in the archive.
                        fout = new FileOutputStream(path);
                    }
                } else {
                    fout = new FileOutputStream(extractTo);
                }
                try (BufferedOutputStream Dest = new BufferedOutputStream(fout)) {
                    int c;
                    byte data[] = new byte[1024];
                    // read returns -1 at the end of the current entry, ending the copy for that
                    // entry.
                    while ((c = zin.read(data, 0, 1024)) >= 0) {
                        Dest.write(data, 0, c);
                    }
                }
                zin.closeEntry();
                ++count;
            }
        } catch(IOException ioe) {
            LogUtil.e(TAG, "Unzip: " + ioe.getLocalizedMessage());
            return(false);
        }

        return count != 0;
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so that
     * base "/data/a" does not accept "/data/ab/x" through a bare prefix match.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Extracts outDir + inFile as a zip into outDir, and retries the same file with 7z whenever
     * that returns false, including for an archive with no entries.
     */
    public static boolean unzip_universal(String outDir,
                                          String inFile) {
        boolean ret = unzip(outDir, inFile);

        if(ret == false) {
            // try unzip by 7z method
            ret = unpack7Zip2(outDir, inFile);
        }
        return ret;
    }

    /**
     * Extracts the contents of the specified file to the specified directory
     * @param zipLocation The name of the zip file inside waypoint
     * @param waypoint The full path to where the data should be built at
     * @return Whether the file was unzipped successfully
     */
    public static boolean unzip(String waypoint, String zipLocation) {
        // waypoint is concatenated directly with names, so it must end with a separator, as
        // getDir's result does. couldExtract becomes true once any entry is read; any IOException,
        // including a rejected entry, turns it false.
        boolean couldExtract = true;
        try (FileInputStream fileInput = new FileInputStream(waypoint + zipLocation);
             ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(fileInput))) {
            ZipEntry zipEntry;
            int bytesRead;
            couldExtract = false;

            while ((zipEntry = zipInput.getNextEntry()) != null) {
                couldExtract = true;
                final int bufferLength = 1024;
                byte[] byteBuffer = new byte[bufferLength];
                ByteArrayOutputStream byteContent = new ByteArrayOutputStream();
                String zipName = zipEntry.getName();
                if (zipName.equals("manifest.xml")) {
                    // write manifest file with temporary name so old one won't be written over
                    zipName = "manifest_tmp.xml";
                }
                // Entry names are joined to waypoint as given, so "img/a.png" becomes
                // "<waypoint>img/a.png".
                File unzippedTarget = new File(waypoint + zipName);
                if (!isInsideDir(new File(waypoint), unzippedTarget)) {
                    throw new IOException("Invalid zip entry: " + zipName);
                }
                if (zipEntry.isDirectory()) {
                    unzippedTarget.mkdirs();
                    continue;
                }
                // Creates the entry's parent folders, so nested files extract even without a
                // preceding directory entry.
                unzippedTarget.getParentFile().mkdirs();
                try (FileOutputStream unzippedFile = new FileOutputStream(unzippedTarget)) {
                    // Each chunk is buffered, written out and the buffer reset, so the file
                    // receives the entry's bytes in order.
                    while ((bytesRead = zipInput.read(byteBuffer)) != -1) {
                        byteContent.write(byteBuffer, 0, bytesRead);
                        unzippedFile.write(byteContent.toByteArray());
                        byteContent.reset();
                    }
                }
                zipInput.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            couldExtract = false;
        }

        return(couldExtract);
    }

    /**
     * Without directory creation, the whole archive is written into the single file extractTo.
     */
    public static boolean unzipAssetToFile(String confid, String assetToExtract, String extractTo) {
        return(unzipAssetToFile(confid, assetToExtract, extractTo, false));
    }

    /**
     * extractTo is relative to the confid folder. The folder is ensured before extraction, and
     * closing the ZipInputStream inside unzip also closes this asset stream.
     */
    public static boolean unzipAssetToFile(String confid, String assetToExtract, String extractTo, boolean createDirectories) {
        AssetManager assetManager = App.getAppContext().getAssets();
        InputStream inputStream = null;

        try {
            inputStream = assetManager.open(assetToExtract);
        } catch (IOException e) {
            LogUtil.e(TAG, "IOException: " + extractTo + ": " + e.getLocalizedMessage());
            inputStream = null;
        }

        if (inputStream != null) {

            String path = FilesUtil.getFile(confid, extractTo);
            FilesUtil.createEventDirectory(confid);

            return(FilesUtil.unzip(inputStream, path, createDirectories));
        }

        LogUtil.e(TAG, "Invalid asset stream: " + assetToExtract);
        return(false);
    }

    /**
     * Returns false at once if another call is in progress. It extracts destPath + srcName into
     * destPath + "tmp/", then moves each top-level item up into destPath, with manifest.xml stored
     * as manifest_tmp.xml. It returns true only when the tmp folder held at least one item; an
     * exception is logged and leaves ret as it was.
     */
    public static boolean unpack7Zip2(String destPath, String srcName) {
        if (!bDecompressing) {
            bDecompressing = true;
        } else {
            return false;
        }

        boolean ret = false;

        try {

            //call AndUn7z library

            String filePath = destPath + srcName;
            // Staging folder, so extraction does not write directly over existing files in
            // destPath.
            String dest = destPath + "tmp/";
            if (AndUn7z.extract7z(filePath, dest) == true) {
                File tmp = new File(dest);
                if (tmp != null) {
                    for (File f : tmp.listFiles()) {
                        ret = true;
                        if(f.getName().equals("manifest.xml")) {
                            // write manifest file with temporary name so old one won't be written over
                            f.renameTo( new File(destPath + "manifest_tmp.xml"));
                        } else {
                            f.renameTo( new File(destPath + f.getName()));
                        }
                    }
                }
            } else {
                ret = false;
            }
        } catch (Exception e) {
            bDecompressing = false;
            LogUtil.e(TAG, "AndUn7z.extract7z exception: " + e.getMessage());
        }

        bDecompressing = false;
        return ret;
    }
    /*****************************************************************************************
    * copyFileToFile
    *
    * @param srcPath - The source file path.
    * @param destPath - The destination file path.
    *
    * @return true if operation successful, false otherwise.
    */
    public static boolean copyFileToFile(String srcPath, String destPath) {
        File srcFile = new File(srcPath);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(srcFile);
        } catch (java.io.FileNotFoundException fnf) {
            LogUtil.e(TAG, "Exception: " + fnf.getLocalizedMessage());
            return(false);
        }

        if(fis != null) {
            // Open the files for reading and writing
            File destFile = new File(destPath);
            destFile.delete();

            destFile.getParentFile().mkdirs();

            // create file if it does not exist
            try (BufferedInputStream in = new BufferedInputStream(fis, IO_BUFFER_SIZE)) {
                destFile.createNewFile();

                FileOutputStream fos = new FileOutputStream(destFile);
                try (BufferedOutputStream out = new BufferedOutputStream(fos, IO_BUFFER_SIZE)) {
                    EPUtility.copy(in, out);
                }
            } catch (java.io.FileNotFoundException fnf) {
                LogUtil.e(TAG, "FileNotFoundException: " + fnf.getLocalizedMessage());
                return(false);
            } catch (java.io.IOException e) {
                LogUtil.e(TAG, "IOException: " + e.getLocalizedMessage());
                return(false);
            }
        }

        return(true);
    }

    /**
     * Places an empty ".nomedia" file in path; an existing file is left alone, and failures are
     * logged rather than thrown.
     */
    public static void createNoMedia(String path) {
        File noMedia = new File(path, ".nomedia");

        try {
            if (noMedia.exists()) {
                LogUtil.i(TAG, ".nomedia file already exists: " + path);
            } else {
                if (noMedia.createNewFile()) {
                    LogUtil.i(TAG, ".nomedia file created: " + path);
                } else {
                    LogUtil.w(TAG, ".nomedia could not be created: " + path);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, ".nomedia creation failed: " + path + ": " + e.getLocalizedMessage());
        }
    }

    /*
    * Create required sub folders if they don't already exist
    * */
    public static boolean createDirsIfNecessary(String path) {
        // Keeps the text before the last "/", e.g. "a/b/c.txt" gives "a/b", so path must contain
        // "/". mkdirs also returns false when the folders already exist.
        String dir = path.substring(0, path.lastIndexOf("/"));
        File mydirs = new File(dir);

        return(mydirs.mkdirs());
    }
}
