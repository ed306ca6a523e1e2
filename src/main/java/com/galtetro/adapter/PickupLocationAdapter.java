/*
 * Shows each address string as two lines in pickuplocation_adapter rows. The text before the first
 * comma goes on the top line and the trimmed rest below. The list is kept by reference, so changes
 * the caller makes appear once the list is refreshed.
 */
package com.galtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtetro.R;

import java.util.ArrayList;
import java.util.List;

public class PickupLocationAdapter extends BaseAdapter {

    Context context;

    private List<String> arr_address = new ArrayList<>();

    public PickupLocationAdapter(Context context, ArrayList<String> arr_address) {
        this.context = context;
        this.arr_address = arr_address;
    }

    public int getCount() {
        return arr_address.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pickuplocation_adapter, null);

        TextView pladapter_address1 = (TextView) v.findViewById(R.id.pladapter_address1);
        TextView pladapter_address2 = (TextView) v.findViewById(R.id.pladapter_address2);

        // The guard keeps get from running past the end of the list; in that case the row is
        // returned with its layout's own text.
        if (arr_address.size() > position) {
            String data = arr_address.get(position);

            try {
                String address1,address2;
                // This line is made visible before the split because the catch below hides it.
                pladapter_address2.setVisibility(View.VISIBLE);
                // With no comma, indexOf returns -1 and substring(0, -1) throws
                // StringIndexOutOfBoundsException, which sends control to the catch. For example,
                // "A, B" gives "A" on top and "B" below after the trim.
                address1=data.substring(0, data.indexOf(","));
                address2=data.substring(data.indexOf(",") + 1, data.length());

                pladapter_address1.setText(address1);
                pladapter_address2.setText(address2.trim());

            }catch (Exception e){
                // no comma in the address: show it on a single line
                pladapter_address1.setText(data);
                pladapter_address2.setVisibility(View.GONE);
            }

        }

        return v;
    }
}
