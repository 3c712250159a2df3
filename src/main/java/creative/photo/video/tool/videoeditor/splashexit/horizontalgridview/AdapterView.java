package creative.photo.video.tool.videoeditor.splashexit.horizontalgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling strip of adapter views that reports taps on its items.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface ItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    protected T adapter;

    private ItemClickListener listener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /** Tells the listener, if any, that the item at position was tapped. */
    protected void performItemClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(this, view, position, adapter.getItemId(position));
        }
    }
}
