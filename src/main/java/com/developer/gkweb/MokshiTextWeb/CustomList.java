/*
 * Turns a list of ListItem entries into rows of the list_single layout. Each row shows the title,
 * the description and the image resource of the item at its position.
 */
package com.developer.gkweb.MokshiTextWeb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomList extends ArrayAdapter<ListItem> {
    private final Activity context;
    private final ArrayList<ListItem> itemsArrayList;

    public CustomList(Context context, ArrayList<ListItem> itemsArrayList) {
        super(context, R.layout.list_single, itemsArrayList);
        // The cast means the context must be an Activity; any other Context throws
        // ClassCastException when the adapter is built.
        this.context = (Activity) context;
        this.itemsArrayList = itemsArrayList;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view passed in is not reused.
        // Passing false lets the ListView attach the row itself, while the parent still supplies
        // its layout params.
        View rowView = inflater.inflate(R.layout.list_single, parent, false);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        TextView txtDescription = (TextView) rowView.findViewById(R.id.tvDescription);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);

        txtTitle.setText(itemsArrayList.get(position).getTitle());
        txtDescription.setText(itemsArrayList.get(position).getDescription());
        imageView.setImageResource(itemsArrayList.get(position).getImageid());


        return rowView;

    }

}
