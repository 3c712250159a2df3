/*
 * Lists the saved videos in EditorUtils.appFolder: when there are none, a placeholder image and
 * text are shown; otherwise a VideoAdapter fills the list. A tap opens the file in an external
 * player through ACTION_VIEW, and a long-press asks for confirmation, deletes the file and
 * rebuilds the adapter. Every step calls EditorUtils.listVideos again and indexes it by row
 * position, so it depends on that listing keeping the same order between display and tap.
 */
package creative.photo.video.tool.videoeditor.videoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.videoeditor.adapter.VideoAdapter;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;

import java.io.File;

public class MyVideoListActivity extends AppCompatActivity {

	ImageView noVideoImage;
	TextView noVideoText;
	VideoAdapter videoAdapter;

	/**
	 * Static, so shared by all instances; onCreate resets it to false after the list loads and
	 * each tap sets it to true.
	 */
	public static boolean videoOpened = false;
	private ListView videoList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video_list);
		loadVideoList();
		videoOpened = false;
	}
	public void loadVideoList(){

		videoList = (ListView) findViewById(R.id.lstfavouriteVideo);
		noVideoImage = (ImageView) findViewById(R.id.novideoimg);
		noVideoText = (TextView) findViewById(R.id.novideotext);

		// When empty the list is made INVISIBLE, which keeps its layout space, while the
		// placeholders become VISIBLE.
		if (EditorUtils.listVideos(EditorUtils.appFolder).size() == 0) {
			noVideoText.setVisibility(View.VISIBLE);
			noVideoImage.setVisibility(View.VISIBLE);
			videoList.setVisibility(View.INVISIBLE);
		}else {
			noVideoText.setVisibility(View.GONE);
			noVideoImage.setVisibility(View.GONE);
			videoAdapter = new VideoAdapter(MyVideoListActivity.this,EditorUtils.listVideos(EditorUtils.appFolder));
			videoList.setAdapter(videoAdapter);
		}
		System.out.println("DD--"+EditorUtils.listVideos(EditorUtils.appFolder));
		System.out.println("DD--"+EditorUtils.listVideos(EditorUtils.appFolder).size());

		// Row i is looked up in a fresh listing, so it matches the displayed row only while the
		// folder is unchanged.
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adptr, View v, final int i, long l)
			{
				String video_path=EditorUtils.listVideos(EditorUtils.appFolder).get(i);
				videoOpened = true;
				Bundle bnd = new Bundle();
				bnd.putString("key", video_path);

				String videoPath = EditorUtils.listVideos(EditorUtils.appFolder).get(i);
				Intent share = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(videoPath)));
				share.setDataAndType(Uri.fromFile(new File(video_path)), "video/*");
				startActivity(share);
			}
		});

		// Returning true consumes the long-press so the item click listener does not also open the
		// video.
		videoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
				System.out.println("DDD-");


					AlertDialog.Builder adb = new AlertDialog.Builder(MyVideoListActivity.this);

					adb.setMessage("Are you sure to delete ?.");
					adb.setCancelable(true);
					adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The path is resolved when "Yes" is pressed, against a new listing,
							// using the position captured at long-press time.
							String path = EditorUtils.listVideos(EditorUtils.appFolder).get(position);
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}

							// The adapter is rebuilt from a fresh listing so the list matches the
							// folder after the delete, and the empty state shows once none is left.
							videoList = (ListView) findViewById(R.id.lstfavouriteVideo);
							videoAdapter = new VideoAdapter(MyVideoListActivity.this,EditorUtils.listVideos(EditorUtils.appFolder));
							videoList.setAdapter(videoAdapter);
							if (videoAdapter.getCount() == 0) {
								noVideoText.setVisibility(View.VISIBLE);
								noVideoImage.setVisibility(View.VISIBLE);
								videoList.setVisibility(View.INVISIBLE);
							}
						}
					});

					adb.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling leaves the file and list untouched.
							dialog.cancel();
						}
					});
					AlertDialog alert11 = adb.create();
					alert11.show();

				return true;
			}
		});

	}
}
