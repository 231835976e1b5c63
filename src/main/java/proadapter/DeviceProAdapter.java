/*
 * Reuses the normal card binding and adds a long-press report for each position. Its listener type
 * extends the normal one, so one object set here serves both taps, through the base class, and
 * long presses, kept here.
 */
package proadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dj.djmclient.ui.choose.bean.DeviceChoose;

import deviceadapter.DeviceNormalAdapter;

import java.util.ArrayList;

/** The normal list's cards for the pro list; a long press is reported too. */
public class DeviceProAdapter extends DeviceNormalAdapter {
    private OnItemClickListener listener;

    public DeviceProAdapter(Context context, ArrayList<DeviceChoose> devices) {
        super(context, devices);
    }

    /**
     * Only this overload stores the long-press listener; a plain listener set through the base
     * method leaves long presses unreported.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so no tap is reported after it.
                return true;
            }
        });
        return view;
    }

    public interface OnItemClickListener extends DeviceNormalAdapter.OnItemClickListener {
        void onItemLongClick(int position);
    }
}
