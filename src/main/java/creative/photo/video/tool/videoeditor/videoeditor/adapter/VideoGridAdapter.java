/*
 * Each cell is inflated fresh, given the full screen width, and filled from the ClipInfo at its
 * position: Glide loads a thumbnail from the path, the size is read from the file, the title comes
 * from getTitle and the duration string is formatted with EditorUtils.formatDuration. getItem
 * returns the ClipInfo itself, so callers can read the entry behind a tapped cell.
 */
package creative.photo.video.tool.videoeditor.videoeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.videoeditor.media.EditorUtils;
import creative.photo.video.tool.videoeditor.videoeditor.model.ClipInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter over ClipInfo entries: the path gives the thumbnail and the size, the title the
 * label.
 */
public class VideoGridAdapter extends BaseAdapter {
	public Context context;

	/**
	 * Stored as passed, so later changes to the caller's list show up on the next refresh.
	 */
	public List<ClipInfo> videos;
	LayoutInflater inflater;

	public VideoGridAdapter(Context context, ArrayList<ClipInfo> videos) {
		this.context = context;
		this.videos = videos;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return this.videos.size();
	}

	public Object getItem(int position) {
		return this.videos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		 // convertView is always overwritten with a new inflation, so cells are never recycled.
		 convertView = this.inflater.inflate(R.layout.list_video, null);
		int widthPixels = this.context.getResources().getDisplayMetrics().widthPixels;
		// The cell is as wide as the screen and wraps its content in height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(widthPixels, AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(params);

		ImageView imageView = (ImageView)  convertView.findViewById(R.id.ImageView);
		Glide.with(this.context).load(this.videos.get(position).path).asBitmap().into( imageView);
		TextView titleText = (TextView)  convertView.findViewById(R.id.TextView);
		TextView size = (TextView)  convertView.findViewById(R.id.txtSize);
		TextView time = (TextView)  convertView.findViewById(R.id.txtTime);
		titleText.setText(videos.get(position).getTitle());
		// Same rule as the list rows: 2,097,152 bytes gives 2048 KB and shows "2MB"; at most 1024
		// KB it stays in KB.
		int file_size = (int) (new File(videos.get(position).path).length() / 1024);
		if (file_size > 1024) {
			size.setText((file_size / 1024) + "MB");
		} else {
			size.setText(file_size + "KB");
		}

		// The duration is stored as a string and parsed as milliseconds; a null or non-numeric
		// value shows "00:00".
		try {
			time.setText(EditorUtils.formatDuration(Long.parseLong(videos.get(position).getDuration())));
		} catch (Exception e) {
			time.setText("00:00");
		}
		return  convertView;
	}
}
