/*
 * Shows the rosary's mysteries with the base expandable adapter unchanged: titles become groups
 * and each title's stored texts become children in the default prayer row layout.
 */
package com.jaldatia.ndlourdes.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The rosary's mysteries: each title opens its text.
 */
public class CustomExpandableChapeletAdapter extends CustomExpandablePrieAdapter {

    public CustomExpandableChapeletAdapter(Context context, List<String> expandableListTitle,
                                           Map<String, List<String>> expandableListDetail) {
        super(context, expandableListTitle, expandableListDetail);
    }
}
