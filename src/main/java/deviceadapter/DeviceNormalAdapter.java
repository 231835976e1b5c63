/*
 * Feeds a list view with one card per DeviceChoose, filling the background, name and description
 * from the item at each position. The adapter keeps the caller's list itself rather than a copy,
 * so the caller edits that list and then refreshes the adapter. A tap on a card is reported by
 * index to whatever listener is set at that moment.
 */
package deviceadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.djmclient.ui.choose.bean.DeviceChoose;
import com.dj.djmshare_dy.R;

import java.util.ArrayList;

/** Shows one card per device of the normal list and reports a tap by position. */
public class DeviceNormalAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DeviceChoose> devices;
    /**
     * Read when a card is tapped, not when it is bound, so a listener set after the list is shown
     * still gets taps; null means taps are ignored.
     */
    private OnItemClickListener listener;

    public DeviceNormalAdapter(Context context, ArrayList<DeviceChoose> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index, so ids only stay stable while the list order does not change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled card is reused as is. Everything below is set again on every call, so no
        // value or handler from its earlier position survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_device_choose, parent, false);
        }
        DeviceChoose device = devices.get(position);
        convertView.setBackgroundResource(device.getBackgroundRes());
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getName());
        ((TextView) convertView.findViewById(R.id.tv_device_description)).setText(device.getDescription());
        // A new handler is made on each bind and captures this position, replacing the one a
        // recycled view carried.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
