package creative.photo.video.tool.videoeditor.videoeditor.media;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class EditorUtils {
    public static String appFolder = "Video Editor";
    public static String audioFolder = "Audio";
    public static String imageFolder = "Image";
    public static String storageRoot = Environment.getExternalStorageDirectory() + "/";
    public static float width, height, xOffset, yOffset;

    /**
     * Takes milliseconds. Hours appear only when nonzero, and minutes and seconds are padded to
     * two digits: 3725000 gives "1:02:05", 65000 gives "01:05".
     */
    public static String formatDuration(long duration) {

        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String hrs = hours > 0 ? hours + ":" : "";
        String mns = minutes < 10 ? "0" + minutes : minutes + "";
        String scs = seconds < 10 ? "0" + seconds : "" + seconds;
        return hrs + mns + ":" + scs;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no row.
     * Calling loadInBackground directly runs the query on the calling thread.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {

        String[] proj = { MediaStore.Video.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

        String result = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();

        return result;
    }

    public static String saveBitmap(Bitmap bitmap) {
        String name;
        File dir = new File(storageRoot + appFolder + "/" + imageFolder);
        System.out.println("dir-" + dir);
        dir.mkdirs();
        Random r = new Random();
        // Two random numbers are joined as text, e.g. 42 and 7 give "Image-427.jpg". Different
        // pairs can give the same name, and a file with that name is deleted below.
        name = "Image-" + r.nextInt(10000) + (r.nextInt(10000) + 2) + ".jpg";
        File file = new File(dir, name);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the maximum JPEG quality.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                name = null;
            }
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            name = null;
        }
        // Only the file name is returned, not the full path; null is returned when writing failed.
        return name;
    }

    /**
     * Gives the text between the first open and the first close after it, e.g. ("a[b]c", "[", "]")
     * gives "b". The close search starts after open, so equal delimiters work.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start != -1) {
            int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return str.substring(start + open.length(), end);
            }
        }
        return null;
    }

    public static void logException(IOException e) {
        e.printStackTrace();
    }

    /**
     * Each name gets its own file in the app data directory, all written from the same stream. A
     * failed save is logged and the loop goes on.
     */
    public static void installBinaries(String names[], InputStream is) {
        int i;
        for (i = 0; i < names.length; i++) {
            try {
                StreamSaver s = new StreamSaver(is, "/data/data/" + "creative.photo.video.tool.videoeditor"
                        + "/" + names[i]);
                s.save();
            } catch (IOException e) {
                EditorUtils.logException(e);
            }
        }

        try {
            // Only ffmpeg is made executable, whatever names were written.
            String[] cmd = {"/system/bin/chmod",
                    "755",
                    "/data/data/" + "creative.photo.video.tool.videoeditor" + "/ffmpeg"};
            Process p = new ProcessBuilder(cmd).start();
            try {
                // Blocks until chmod exits. An interruption is only printed before the process is
                // destroyed.
                p.waitFor();
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
            }
            p.destroy();
            return;
        }
        catch(IOException e) {
            EditorUtils.logException(e);
        }
        return;
    }



    public static boolean createFolder(String foldername)   // for creating folder
    {
        File file = new File(Environment.getExternalStorageDirectory(), "/"+foldername);
        boolean success = true;
        if (!file.exists()) {
            file.mkdir();
            if(!file.mkdirs() && !file.isDirectory())
            {
                success = false;}
        }
        else
        {
            System.out.println("Can't create folder");
        }

        // Returns true when the folder already exists.
        return success;
    }

    /**
     * Lists only files directly in the folder whose names contain ".mp4" anywhere and that are
     * larger than 1024 bytes. A missing or unreadable folder gives an empty list.
     */
    public static ArrayList<String> listVideos(String folderName)
    {
        ArrayList<String> videoFileStr = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(),  "/"+folderName);
        File[] filesarr = file.listFiles();    // getting an array of a files inside folder
        for(int i = 0; filesarr != null && i<filesarr.length; i++)     // loop to iterate array of files
        {

            if(filesarr[i].isFile())     // checking if the file is actually a File or Directory
            {
                System.out.println("File " + filesarr[i].getName());    // if file then printing its name in list of files
                if(filesarr[i].getName().contains(".mp4"))
                {
                    File f = new File(filesarr[i].getPath().toString());
                    if (f.length() > 1024) {

                        videoFileStr.add(filesarr[i].getPath());
                    }
                }
            }
            else if(filesarr[i].isDirectory())     // if Directory then print its name
            {
                System.out.println("Directory " + filesarr[i].getName());    // priting directory name
            }

        }
        return videoFileStr;
    }
}
