/*
 * Extends the base expandable adapter so each child row uses the apparition layout and shows,
 * under its text, an image fetched from a URL list shaped like the titles and their texts.
 */
package com.jaldatia.ndlourdes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldatia.ndlourdes.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * The apparitions: each title opens its text under the image loaded from that group's URL.
 */
public class CustomExpandableListAdapter extends CustomExpandablePrieAdapter {

    /**
     * Indexed like the children: imageUrls.get(g).get(c) must exist for every child c of group g,
     * or getChildView throws.
     */
    private final List<List<String>> imageUrls;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       Map<String, List<String>> expandableListDetail, List<List<String>> imageUrls) {
        super(context, expandableListTitle, expandableListDetail);
        this.imageUrls = imageUrls;
        // Set after super() and before any row is inflated, so the apparition layout must hold
        // both expandedListItem and expandedListImage.
        childLayout = R.layout.list_item_apparition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        ImageView expandedListImage = view.findViewById(R.id.expandedListImage);
        // Picasso loads asynchronously and cancels an earlier request on a recycled ImageView, so
        // a reused row does not end with the previous child's image.
        Picasso.get().load(imageUrls.get(groupPosition).get(childPosition)).into(expandedListImage);
        return view;
    }
}
