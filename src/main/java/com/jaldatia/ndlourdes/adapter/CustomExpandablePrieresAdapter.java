package com.jaldatia.ndlourdes.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The pilgrims' prayers: each child is the name of a string resource, shown as that string's text.
 */
public class CustomExpandablePrieresAdapter extends CustomExpandablePrieAdapter {

    public CustomExpandablePrieresAdapter(Context context, List<String> expandableListTitle,
                                          Map<String, List<String>> expandableListDetail) {
        super(context, expandableListTitle, expandableListDetail);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String name = (String) super.getChild(groupPosition, childPosition);
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
