/*
 * Checks with Robolectric that the rosary-of-the-day screen, opened with Spanish stored as the
 * language, shows the prayers text, the Spanish illustration, today's weekday name and the
 * mysteries for the current day. The expected set of mysteries is worked out from LocalDate.now(),
 * so the test follows whichever weekday it runs on. Resource names are built from that set and
 * resolved by name at run time.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;
import com.obrinia.core.domain.ConstantCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChapeletDuJourActivityTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void prayersIllustrationWeekdayAndTheMysteriesOfTheDay() {
        // The language has to be stored before the activity is built, because setup() runs
        // creation straight away; commit() writes synchronously, so the value is there in time.
        RuntimeEnvironment.getApplication().getSharedPreferences(ConstantCore.PREF, 0).edit()
                .putString("LANGUAGE", "es").commit();
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        ChapeletDuJourActivity activity = Robolectric.buildActivity(ChapeletDuJourActivity.class).setup().get();

        assertEquals(activity.getString(R.string.textPrieres3), text(activity.findViewById(R.id.textPrieres3)));
        assertEquals(R.drawable.illus_chapelet_chapeletes_es,
                shadowOf(((ImageView) activity.findViewById(R.id.imageChapelet)).getDrawable()).getCreatedFromResId());
        // Only the first letter is upper-cased to match the screen, so "lunes" is expected as
        // "Lunes".
        String weekday = day.getDisplayName(TextStyle.FULL, new Locale("es"));
        assertEquals(weekday.substring(0, 1).toUpperCase() + weekday.substring(1), text(activity.findViewById(R.id.textJour)));

        String set;
        // Monday and Saturday give LSJoyeux, Tuesday and Friday MVDouloureux, Wednesday and Sunday
        // MDGlorieux, and the remaining day, Thursday, falls to JLumineux.
        switch (day) {
            case MONDAY: case SATURDAY: set = "LSJoyeux"; break;
            case TUESDAY: case FRIDAY: set = "MVDouloureux"; break;
            case WEDNESDAY: case SUNDAY: set = "MDGlorieux"; break;
            default: set = "JLumineux";
        }
        assertEquals(string(activity, "title" + set), text(activity.findViewById(R.id.mystereDayTxt)));
        ExpandableListView list = activity.findViewById(R.id.expandableListPrieres);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        // Group index 3 is the fourth mystery, so its resource names end in "4"; its child 0 holds
        // that mystery's text.
        assertEquals(string(activity, "title" + set + "4"), adapter.getGroup(3));
        assertEquals(string(activity, "text" + set + "4"), text(adapter.getChildView(3, 0, true, null, list)));
    }

    /**
     * getIdentifier returns 0 for a name with no resource, and getString then throws, so a
     * misspelt set name fails the test instead of passing silently.
     */
    private static String string(ChapeletDuJourActivity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
