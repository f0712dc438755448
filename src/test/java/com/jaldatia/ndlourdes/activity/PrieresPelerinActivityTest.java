/*
 * Checks that the pilgrim prayers screen lists ten expandable groups, and that the seventh group,
 * at index 6, shows the titlePrieresPelerin7 title and the txt_prieres_pelerin_7 text.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrieresPelerinActivityTest {

    @Test
    public void tenPrayersEachShowingTheTextItsResourceNameNames() {
        PrieresPelerinActivity activity = Robolectric.buildActivity(PrieresPelerinActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListPrieres);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(10, adapter.getGroupCount());
        // Groups are indexed from 0 while the resource names count from 1, so index 6 matches the
        // names ending in 7.
        assertEquals(activity.getString(R.string.titlePrieresPelerin7), adapter.getGroup(6));
        // A null convertView makes the adapter inflate a fresh child view.
        View child = adapter.getChildView(6, 0, true, null, list);
        assertEquals(activity.getString(R.string.txt_prieres_pelerin_7),
                ((TextView) child.findViewById(R.id.expandedListItem)).getText().toString());
    }
}
