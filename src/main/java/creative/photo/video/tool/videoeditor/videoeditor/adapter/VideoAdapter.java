/*
 * Backs a list of saved video paths: each row shows a name cut from the path, the file size in KB
 * or MB, a duration read with MediaMetadataRetriever and a Glide thumbnail, plus share and delete
 * buttons. Share first scans the file with MediaScannerConnection and, in the scan callback, sends
 * the URI it returns through a chooser. Delete asks in a dialog, removes the file and its path
 * from the list given to the constructor, and refreshes the list. Each getView call inflates a new
 * row.
 */
package creative.photo.video.tool.videoeditor.videoeditor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter  extends BaseAdapter{

    /**
     * The caller's list object itself, since only the reference is stored; removing a path on
     * delete changes that list too.
     */
    ArrayList<String> paths;
    Context context;
    /**
     * Static, so every instance shares one inflater and each constructor replaces it.
     */
    private static LayoutInflater inflater=null;


    public VideoAdapter(Activity activity, ArrayList<String> paths) {
        this.paths=paths;
        context=activity;
        inflater = ( LayoutInflater ) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The share intent is built inside the scan callback because the URI for EXTRA_STREAM only
     * exists once the scan completes; any exception from starting the chooser is caught and
     * reported with a toast.
     */
    public void shareVideo(String s, String videoPath) {

            MediaScannerConnection.scanFile(context, new String[]{videoPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");


                            shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name) +" Create By : https://play.google.com/store/apps/details?id=" + context.getPackageName());
                            try {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));
                            } catch (Exception e) {
                                Toast.makeText(context, "Share are not support.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
    }
    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder and a freshly inflated row on every call; convertView is not reused and the
        // holder is not stored on the row.
        ViewHolder holder=new ViewHolder();


        View rowView = inflater.inflate(R.layout.list_favouritevideo, null);
        holder.title = (TextView) rowView.findViewById(R.id.textView1);

        holder.time = (TextView) rowView.findViewById(R.id.txtTime);
        holder.size = (TextView) rowView.findViewById(R.id.txtSize);
        holder.thumbnail = (ImageView) rowView.findViewById(R.id.imageView1);
        holder.shareButton = (ImageView) rowView.findViewById(R.id.btnShare);
        holder.deleteButton = (ImageView) rowView.findViewById(R.id.btnDelete);

        final String videoPath = paths.get(position);
        // The label is the text between "Video Editor/" and ".mp4" in the path, as returned by
        // EditorUtils.substringBetween.
        String filename = EditorUtils.substringBetween(videoPath, "Video Editor/", ".mp4");
        System.out.println("okko--"+filename);
        File file = new File(videoPath);

        // Bytes become whole KB, then MB only above 1024 KB, both by truncating division:
        // 3,500,000 bytes gives 3417 KB and shows "3MB"; 800,000 bytes gives 781 KB and shows
        // "781KB"; exactly 1024 KB still shows "1024KB".
        int file_size = (int) (file.length() / 1024);
        if (file_size > 1024) {
            holder.size.setText((file_size / 1024) + "MB");
        } else {
            holder.size.setText(file_size + "KB");
        }
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVideo("Converted Video",videoPath);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                    AlertDialog.Builder adb = new AlertDialog.Builder(context);

                    adb.setMessage("Are you sure to delete ?.");
                    adb.setCancelable(true);
                    adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row position is captured when getView ran and the path is read
                            // when "Yes" is pressed; remove(path) drops the first equal entry.
                            String path = paths.get(position);
                            File file = new File(path);
                            // When the file is already gone, only the row is removed.
                            if (file.exists()) {
                                file.delete();
                            }
                            paths.remove(path);
                            notifyDataSetChanged();
                            // The toast decision uses a fresh folder listing rather than the
                            // adapter's own list.
                            if (EditorUtils.listVideos(EditorUtils.appFolder).size() == 0) {
                                Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                    adb.setNegativeButton("No", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alert11 = adb.create();
                alert11.show();



            }
        });

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Duration metadata comes back as a millisecond string; a null value or parse failure
            // lands in the catch and shows "00:00".
            retriever.setDataSource(context, Uri.parse(videoPath));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            long dur = Long.parseLong(duration);
            holder.time.setText(EditorUtils.formatDuration(dur));
        } catch (Exception e){
            holder.time.setText("00:00");
            e.printStackTrace();
        }

        holder.title.setText(filename);
        // Glide decodes the video as a bitmap to fill the thumbnail.
        Glide.with(context).load(videoPath).asBitmap().into(holder.thumbnail);

        return rowView;
    }

    /**
     * Groups the row's views for getView; each instance lives only for one call.
     */
    public class ViewHolder{

        TextView title;
        TextView time;
        TextView size;
        ImageView thumbnail;
        ImageView shareButton;
        ImageView deleteButton;
    }
}
