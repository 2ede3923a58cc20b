/*
 * Captures the current activity's window as JPEG files in the app's private files directory and
 * sends feedback mail through a chooser. saveScreenshot writes under files/<logFolder>/screenshots
 * and names files by screenshotCount unless a name is given. screenshotCount and lastBitmap carry
 * state from one logged capture to the next, so an unchanged screen overwrites the same file.
 * sendFeedback reads files/feedback/screenshots, moves one file to a second folder under files and
 * shares it through a FileProvider whose authority is the package name.
 */
package com.jaltalin.common.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.jaltalin.common.activities.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

public class FeedbackHelper {

    private static FeedbackHelper instance = new FeedbackHelper();
    private Context context;
    /**
     * Bitmap from the previous logged capture, compared pixel by pixel with the next one.
     */
    private Bitmap lastBitmap;
    /**
     * Number used to name the next file. It rises only when a logged capture differs from the last
     * one or the previous numbered file is missing.
     */
    private int screenshotCount = 0;

    private Runnable logRunnable = new Runnable() {
        private Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                saveScreenshot("Log", null, true);
            }
        };

        @Override
        public void run() {
            try {
                AppState.getInstance().getCurrentActivity().runOnUiThread(uiRunnable);
            }
            catch (Exception e) {
                AppHelper.log("Caught Exception " + e.getMessage());
            }
        }
    };

    public void sendFeedback(final BaseActivity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Feedback:");
        emailIntent.putExtra(Intent.EXTRA_EMAIL,  new String[] {"feedback@acme.example"});
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        String filesPath = activity.getFilesDir().getAbsolutePath() + File.separator
                + "feedback" + File.separator + "screenshots" + File.separator;
        File currentDir = new File(filesPath);
        // Only the first entry returned by listFiles is attached. Which file that is depends on
        // the filesystem's listing order. Without a screenshot the mail goes as plain text.
        File[] screenshots = currentDir.listFiles();
        if (screenshots != null && screenshots.length > 0) {
            File fileToRead = screenshots[0];
            String fileName = fileToRead.getName();
            // The screenshot is moved within the app's private files directory before a
            // FileProvider URI is built for it, so only the granted mail app can read it.
            File fileForUri = moveFile(filesPath, fileName, activity.getFilesDir().getAbsolutePath() + File.separator +
                    "acme" + File.separator);

            // The mail starts as plain text with an empty body. Attaching a screenshot switches
            // the type to image/jpeg and lets the chosen app read the content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setType("image/jpeg");
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    android.support.v4.content.FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName(),
                            fileForUri));
        }

        // If no app can handle the chooser, a toast is shown instead of the exception escaping.
        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Send email"));
        } catch (android.content.ActivityNotFoundException ex) {
            AppHelper.showAppToast("There are no email clients installed.");
        }
    }

    private FeedbackHelper() {

    }

    public static FeedbackHelper getInstance() {
        return instance;
    }

    /**
     * Touches the decor view's drawing cache, which the view system expects on the UI thread. Any
     * failure, including no current activity, is only printed, and the capture is dropped.
     */
    private void saveScreenshot(String logFolder, String fileName, boolean writeLog) {
        try {
            String screenshotCaptureDir = AppHelper.getContext().getFilesDir().getAbsolutePath();
            screenshotCaptureDir = screenshotCaptureDir + File.separator + logFolder + File.separator + "screenshots";
            File dir = new File(screenshotCaptureDir);

            if(!dir.exists()) {
                dir.mkdirs();
            }

            // With no file name the counter supplies it; for example, screenshotCount 3 writes
            // 3.jpg.
            String locFile = screenshotCaptureDir + File.separator + (AppHelper.isNotEmpty(fileName) ? fileName :  screenshotCount)  + ".jpg";
            View     rootView = AppState.getInstance().getCurrentActivity().getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // The cache bitmap is copied before the cache is disabled, because disabling it
            // releases that bitmap.
            Bitmap   drawingCache = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);
            File     file = new File(locFile);
            FileOutputStream out = new FileOutputStream(file);

            // JPEG quality 40 of 100 keeps files small at the cost of detail.
            drawingCache.compress(Bitmap.CompressFormat.JPEG, 40, out);
            out.flush();
            out.close();

            if (writeLog) {
                // On the first logged call, count 0 writes 0.jpg and -1.jpg is missing, so count
                // becomes 1. The next call writes 1.jpg; 0.jpg exists, so count rises to 2 only if
                // the pixels differ from lastBitmap. Otherwise the following capture overwrites
                // 1.jpg.
                File previousFile = new File(dir + File.separator + (screenshotCount - 1) + ".jpg");
                if (!previousFile.exists() || isDifferent(drawingCache, this.lastBitmap)) {
                    screenshotCount++;
                }
                this.lastBitmap = drawingCache;
                // Both sizes are in kilobytes, rounded down.
                AppHelper.log(String.format(Locale.getDefault(), "Folder Size: %.2f File size: %s", getFolderSize(dir), getFileSizeKb(file)));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies inputPath + inputFile into outputPath, then deletes the source. Both paths must end
     * with a separator because names are concatenated. Errors are only logged; then the source,
     * which is deleted only after a complete copy, is returned instead of the output.
     */
    private File moveFile(String inputPath, String inputFile, String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            //create output directory if it doesn't exist
            File dir = new File (outputPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Streams are set to null after closing, so the finally block closes only what an
            // exception left open.
            in.close();
            in = null;

            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();


        }
        catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
            return new File (inputPath + inputFile);
        }
        catch (Exception e) {
            Log.e("tag", e.getMessage());
            return new File (inputPath + inputFile);
        }
        finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }

        return new File (outputPath + inputFile);

    }

    /**
     * Whole kilobytes, rounded down: 1,500 bytes gives 1.
     */
    private int getFileSizeKb(File f) {
        return Integer.parseInt(String.valueOf(f.length() / 1024));
    }

    /**
     * Adds file lengths through all subfolders recursively. size / 1024 is long division done
     * before the float return, so 3,500 bytes gives 3.0.
     */
    private float getFolderSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
            else
                size += getFolderSize(file);
        }
        return size / 1024;
    }

    /**
     * Compares the raw pixel bytes of both bitmaps. Bitmaps of different size give arrays of
     * different length and count as different. If either is null the result is false, so the first
     * logged capture depends only on the missing-file check.
     */
    public boolean isDifferent(Bitmap currScreen, Bitmap lastScreen) {
        if (currScreen != null && lastScreen != null) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(currScreen.getHeight() * currScreen.getRowBytes());
            currScreen.copyPixelsToBuffer(byteBuffer);

            ByteBuffer secondByteBuffer = ByteBuffer.allocate(lastScreen.getHeight() * lastScreen.getRowBytes());
            lastScreen.copyPixelsToBuffer(secondByteBuffer);
            return !Arrays.equals(byteBuffer.array(), secondByteBuffer.array());
        }
        return false;
    }
}
