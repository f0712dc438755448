/*
 * Checks the apparitions screen: its title, its 18 groups numbered from 1, that opening one group
 * closes the one open before, and that a child view shows its text and asks for its image. Image
 * loads are observed by putting a recording Picasso into Picasso's private singleton field through
 * reflection. The @After method clears that field again.
 */
package com.jaldatia.ndlourdes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApparitionsActivityTest {

    /** Puts in a Picasso that records the URL of every image the app loads and fetches none. */
    static List<String> recordImageLoads() throws Exception {
        List<String> urls = new ArrayList<>();
        Picasso recorder = new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(request -> {
                    // Runs as each request is created, so the URL is recorded even though the
                    // download below fails every time with an IOException.
                    urls.add(String.valueOf(request.uri));
                    return request;
                })
                .downloader(new Downloader() {
                    @Override
                    public okhttp3.Response load(okhttp3.Request request) throws IOException {
                        throw new IOException("no network in tests");
                    }

                    @Override
                    public void shutdown() {
                    }
                })
                .build();
        // The field is static, so null is the target object; later lookups of the shared Picasso
        // instance then return this recorder.
        singleton().set(null, recorder);
        return urls;
    }

    /** Takes the recording Picasso out again, so that no other test gets it. */
    @After
    public void stopRecordingImageLoads() throws Exception {
        // Setting the field back to null lets the next user of the shared instance build a fresh
        // default one.
        singleton().set(null, null);
    }

    private static Field singleton() throws Exception {
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        return singleton;
    }

    @Test
    public void eighteenApparitionsOneOpenAtATimeEachWithTextAndImage() throws Exception {
        List<String> images = recordImageLoads();
        ApparitionsActivity activity = Robolectric.buildActivity(ApparitionsActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        assertEquals(activity.getString(R.string.titleApparitions),
                ((TextView) activity.findViewById(R.id.titleToolbar)).getText().toString());
        assertEquals(18, adapter.getGroupCount());
        // Groups are zero-based while labels start at 1, so index 11 reads "12. " followed by the
        // title.
        assertEquals("12. " + activity.getString(R.string.titleApparition12), adapter.getGroup(11));

        list.expandGroup(0);
        list.expandGroup(11);
        // Expanding group 11 is expected to collapse group 0, since only one group may be open at
        // a time.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(11));

        View child = adapter.getChildView(11, 0, true, null, list);
        assertEquals(activity.getString(R.string.txtApparition12),
                ((TextView) child.findViewById(R.id.expandedListItem)).getText().toString());
        // The last recorded load comes from the child view just built for group 11.
        assertEquals("https://static.media-host.example/img/app-site/apparitions/Apparition12.jpg",
                images.get(images.size() - 1));
    }
}
