/*
 * Feeds a list of AppInfo entries to a grid or list view, one row per entry with its name and a
 * Glide-loaded icon. Two flags fixed at construction pick the row layout. Recycled rows get their
 * ViewHolder back from the view tag instead of looking up their children again.
 */
package creative.photo.video.tool.videoeditor.splashexit.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import creative.photo.video.tool.videoeditor.R;
import creative.photo.video.tool.videoeditor.splashexit.model.AppInfo;

import java.util.ArrayList;

public class AppAdapter extends BaseAdapter {

	ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	SparseBooleanArray selection;
	private Activity activity;
	private LayoutInflater inflater = null;
	boolean useAltLayout;
	boolean exitMode;

	/**
	 * list must be non-null because its size is read here. It is kept by reference, not copied.
	 */
	public AppAdapter(Activity activity, ArrayList<AppInfo> list, boolean useAltList, boolean isExitApps) {
		apps = list;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selection = new SparseBooleanArray(apps.size());
		useAltLayout = useAltList;
		exitMode = isExitApps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	/**
	 * Returns the position, not the AppInfo, so callers index their own list, as ExitActivity does
	 * with exitApps.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			// exitMode takes priority: when true it always gives exit_list_item, and otherwise
			// useAltLayout chooses splash_list_item1 over splash_list_item. A recycled row keeps
			// its layout, which matches because this class never changes the flags after
			// construction.
			if (!exitMode) {
				if (useAltLayout)
					vi = LayoutInflater.from(activity).inflate(R.layout.splash_list_item1, arg2, false);
				else
					vi = LayoutInflater.from(activity).inflate(R.layout.splash_list_item, arg2, false);
			} else {
				vi = LayoutInflater.from(activity).inflate(R.layout.exit_list_item, arg2, false);
			}

			holder = new ViewHolder();
			holder.icon = (ImageView) vi.findViewById(R.id.ivApp);
			holder.name = (TextView) vi.findViewById(R.id.txtName);
			holder.card = (LinearLayout) vi.findViewById(R.id.card_view);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		holder.name.setText(apps.get(position).getAppName());
		holder.name.setSelected(true);
		
		Glide
				.with(activity)
				.load(apps.get(position).getIconLink()).centerCrop()
				.placeholder(R.mipmap.ic_launcher).crossFade()
				.into(holder.icon);
		
		// Clips the icon's drawing to the view's outline.
		holder.icon.setClipToOutline(true);
		System.gc();
		
		return vi;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		LinearLayout card;
	}
}
