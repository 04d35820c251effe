/*
 * Adapter with two modes, fixed by which constructor is used. The no-argument constructor gives
 * mode 0, a plain list of string titles whose layoutRes, items, inflater and clickListener are
 * assigned afterwards. The SelectBluetoothDevices constructor gives mode 1, a checklist of
 * BluetoothDeviceEntry rows it wires itself with item_selectbluetooth_devices and a
 * ViewClickListener. Both modes hand every row the same listener: mode 0 sets each row's view id
 * to its position, while mode 1 sets each checkbox's tag to its position.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.colorpicker.ViewClickListener;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.SelectBluetoothDevices;

import java.util.ArrayList;

public final class SelectableItemAdapter extends BaseAdapter {
    public View.OnClickListener clickListener;
    public int layoutRes;
    public ArrayList items;
    public LayoutInflater inflater;
    /**
     * Fixed at construction: 0 for the title list, 1 for the Bluetooth device list.
     */
    public final int mode;

    public SelectableItemAdapter() {
        super();
        this.mode = 0;
    }

    public SelectableItemAdapter(SelectBluetoothDevices context, ArrayList items) {
        super();
        this.mode = 1;
        this.clickListener = new ViewClickListener(1, this);
        this.items = items;
        context.getPackageManager();

        this.layoutRes = R.layout.item_selectbluetooth_devices;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        switch(this.mode) {
            case 0: {
                return this.items.size();
            }
            default: {
                return this.items.size();
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        switch(this.mode) {
            case 0: {
                return this.items.get(position);
            }
            default: {
                // Mode 1 returns null here, so devices are read from items rather than through
                // getItem.
                return null;
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        switch(this.mode) {
            case 0: {
                return position;
            }
            default: {
                return position;
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        switch(this.mode) {
            case 1: {
                // Every device row is enabled; mode 0 keeps the BaseAdapter default.
                return true;
            }
            default: {
                return super.isEnabled(position);
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch(this.mode) {
            case 0: {
                TitleViewHolder holder;
                if(convertView == null) {
                    convertView = inflater.inflate(this.layoutRes, null);
                    holder = new TitleViewHolder();
                    holder.title = convertView.findViewById(R.id.itemTitle);
                    convertView.setTag(holder);
                } else {
                    holder = (TitleViewHolder)convertView.getTag();
                }

                convertView.setId(position);
                // The cast requires clickListener to be a ViewClickListener; anything else makes
                // binding throw ClassCastException.
                convertView.setOnClickListener((ViewClickListener)this.clickListener);
                // Items in mode 0 must be strings or this cast throws.
                String title = (String)this.items.get(position);
                NotificationUtils.setTextOrGone(holder.title, -1, title);
                return convertView;
            }
            default: {
                ViewClickListener clickListener = (ViewClickListener)this.clickListener;
                CheckableViewHolder holder;
                if(convertView == null) {
                    convertView = inflater.inflate(layoutRes, null);
                    holder = new CheckableViewHolder();
                    holder.labelView = convertView.findViewById(R.id.itemName);
                    holder.checkBox = convertView.findViewById(R.id.isselected);
                    // Attached only when inflating because one listener instance serves every row;
                    // the row and its checkbox both report to it.
                    convertView.setOnClickListener(clickListener);
                    holder.checkBox.setOnClickListener(clickListener);
                    convertView.setTag(holder);
                } else {
                    holder = (CheckableViewHolder)convertView.getTag();
                }

                BluetoothDeviceEntry item = (BluetoothDeviceEntry)this.items.get(position);
                // Check state and tag are reset on each bind so a recycled row shows and reports
                // the current device, not the previous one.
                holder.checkBox.setChecked(item.selected);
                holder.checkBox.setTag(Integer.valueOf(position));
                NotificationUtils.setTextOrGone(holder.labelView, -1, item.name);
                return convertView;
            }
        }
    }
}
