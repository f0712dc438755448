/*
 * Robolectric test of the friends map fragment, FragmentAmisCarte, hosted alone in a bare
 * FragmentActivity. Three friends are set up on the stub: two are given a position, and one of
 * those also gets a photo. The friend list is read back from the stub and turned into Friend
 * objects, which become the fragment's input. The test counts the map's Marker overlays, flips the
 * visibility switch and checks the server flag. It then stops the stub, flips the switch again and
 * removes the fragment, checking that the late failure shows no toast.
 */
package com.obrinia.mesamis.fragment;

import static com.obrinia.mesamis.Communaute.account;
import static com.obrinia.mesamis.Communaute.befriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.jaldatia.ndlourdes.TestWebService;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceSwitch;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.object.Friend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class FragmentAmisCarteTest {
    private WebServiceStub stub;

    @Before
    public void setUp() throws Exception {
        stub = TestWebService.start();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void mapShowsAMarkerPerLocatedFriendAndTheSwitchSetsMyVisibility() throws Exception {
        JSONObject me = account(stub, "jean"), alice = account(stub, "alice"), bob = account(stub, "bob");
        JSONObject carol = account(stub, "carol");
        befriend(stub, me, alice);
        befriend(stub, me, bob);
        befriend(stub, me, carol);
        // alice and carol are located, carol with a photo; bob sent no position
        stub.call(new JSONObject().put("Function", "UPDATE_PHOTO").put("PARTNER_ID", carol.getString("PARTNER_ID")).put("UID", carol.getString("UID"))
                .put("PHOTO", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/photo_de_profil.png")))).toString());
        // Both friends get the same coordinates, which lets the marker loop below check every
        // marker against one pair of values.
        for (JSONObject located : List.of(alice, carol)) {
            stub.call(new JSONObject().put("Function", "REALTIMETRACKER_POSITION").put("PARTNER_ID", located.getString("PARTNER_ID"))
                    .put("UID", located.getString("UID")).put("LATITUDE", 43.0975).put("LONGITUDE", -0.0583).toString());
        }
        // The fragment's input is the stub's own reply to the friend-list message; each Amis
        // entry's string fields go into a Friend in constructor order, tagged "ami".
        JSONObject reply = stub.call(ObriniaHelpers.generateMessageGetAllFriendOdoo(me.getString("PARTNER_ID"), ConstantCore.SITE_ID, me.getString("UID")));
        ArrayList<Friend> friends = new ArrayList<>();
        JSONArray amis = reply.getJSONArray("Amis");
        for (int i = 0; i < amis.length(); i++) {
            JSONObject o = amis.getJSONObject(i);
            friends.add(new Friend(o.getString("pseudo"), o.getString("token"), o.getString("status"), o.getString("latitude"),
                    o.getString("longitude"), o.getString("timeStampGPS"), o.getString("photo"), "ami"));
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // newInstance takes the friends, the Visible flag from that same reply and jean's ids;
        // commitNow adds the fragment at once, so getView is ready on the next line.
        FragmentAmisCarte carte = FragmentAmisCarte.newInstance(friends, reply.getBoolean("Visible"), me.getString("PARTNER_ID"), me.getString("UID"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, carte).commitNow();
        MapView map = carte.getView().findViewById(R.id.mapOSM);
        // Three friends but only two markers are expected, since bob sent no position; the test
        // waits because markers can be added after the view exists.
        TestWebService.idleUntil(() -> markers(map).size() == 2);
        for (Marker marker : markers(map)) {
            assertEquals(43.0975, marker.getPosition().getLatitude(), 1e-6);
            assertEquals(-0.0583, marker.getPosition().getLongitude(), 1e-6);
        }

        IntenceSwitch visible = carte.getView().findViewById(R.id.switchPosition);
        // The test waits until the last request the stub received is SET_VISIBLE_FOR_FRIENDS; the
        // Visible flag read back must then be false.
        visible.getSwitch().performClick();
        TestWebService.idleUntil(() -> stub.requests().get(stub.requests().size() - 1).optString("Function").equals("SET_VISIBLE_FOR_FRIENDS"));
        assertFalse(stub.call(ObriniaHelpers.generateMessageGetAllFriendOdoo(me.getString("PARTNER_ID"), ConstantCore.SITE_ID, me.getString("UID")))
                .getBoolean("Visible"));

        // the server gone, the switch set again and the map left before the failure comes back
        stub.stop();
        // With the stub stopped, this second change can only fail.
        visible.getSwitch().performClick();
        // The fragment is removed at once, before the failure has been handled.
        host.getSupportFragmentManager().beginTransaction().remove(carte).commitNow();
        // Earlier toasts are cleared so the null check sees only what comes after.
        ShadowToast.reset();
        // settle is called so the failed call finishes before the check.
        TestWebService.settle();
        assertNull(ShadowToast.getLatestToast()); // that failure shows nothing on the screen left
    }

    /**
     * Collects only the Marker overlays, so other overlay kinds on the map do not count.
     */
    private static List<Marker> markers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay o : map.getOverlays()) if (o instanceof Marker) markers.add((Marker) o);
        return markers;
    }
}
