/*
 * Shows the user's friends as markers on an osmdroid map and lets the user switch their own
 * visibility on or off. newInstance packs the friend list, a visibility flag and two ids into
 * arguments; onCreate unpacks them, and onCreateView sets the tile cache, inflates the layout,
 * builds the map in initMap and adds markers through setMarkerFriend. listMarkers is filled in the
 * same order as the friends, with a blank marker for each friend without coordinates, so
 * openAmiGeoloc can find a marker by list position. Toggling the switch sends a message through
 * ObriniaClient, whose reply arrives in OnSocketCompleted.
 */
package com.obrinia.mesamis.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.objects.IntenceSwitch;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.object.Friend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.MapTileProviderBasic;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.infowindow.InfoWindow;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Map of friends' positions, with a switch that sends the user's own visibility setting through
 * ObriniaClient.
 */
public class FragmentAmisCarte extends Fragment implements MapEventsReceiver, OnSocketCompleted {

    /**
     * Set to the fragment whose onCreate ran last, so getInstance returns null until one has been
     * created.
     */
    private static FragmentAmisCarte instance;

    private MyLocationNewOverlay mLocationOverlay;

    private MapEventsOverlay mapEventsOverlay;

    private ImageView ivBtnLocalisation, ivBtnLayer, ivBtnRefresh, imgPlan;

    private MapView mapOSM = null;

    /**
     * visibility holds the initial switch state from the arguments; checked records each later
     * toggle.
     */
    private boolean checked, visibility;

    /**
     * Replaced in onCreate by the list passed to newInstance; stays empty if the fragment has no
     * arguments.
     */
    private ArrayList<Friend> listFriendsMap = new ArrayList<>();

    /**
     * Index i is the marker for friend i, because every friend appends exactly one marker: a real
     * one or a blank placeholder that is never put on the map.
     */
    private ArrayList<Marker> listMarkers = new ArrayList<>();

    private MapController mapCtrl;

    private IntenceSwitch switchPosition;

    Marker marker;

    /**
     * True while one friend's info window is open, so opening a second window closes the first.
     */
    boolean lastOpenedInfoWindow = false;

    int size;

    /**
     * Holds the Glide targets returned by into; each finished photo load clears the whole list.
     */
    private List<Target> targets = new ArrayList<>();

    private String partnerId, uid;

    public FragmentAmisCarte() {
        // Required empty public constructor
    }

    /**
     * The bundle keys must match those read in onCreate; the friend list travels as a
     * Serializable.
     */
    public static FragmentAmisCarte newInstance(ArrayList<Friend> listFriends, boolean visibility, String partnerId, String uid) {
        FragmentAmisCarte fragment = new FragmentAmisCarte();
        Bundle args = new Bundle();
        args.putSerializable("LIST_FRIENDS", listFriends);
        args.putBoolean("VISIBLE", visibility);
        args.putString("partnerId", partnerId);
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentAmisCarte getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the arguments are read, so getInstance returns this fragment as soon as
        // it is created.
        instance = this;
        if(getArguments() != null) {
            listFriendsMap = (ArrayList<Friend>)getArguments().getSerializable("LIST_FRIENDS");
            visibility = getArguments().getBoolean("VISIBLE");
            partnerId = getArguments().getString("partnerId");
            uid = getArguments().getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //CACHE FOLDER
        Log.d("TEST CACHE 1",Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());
        // getDir creates the private folder if needed; it is set before the layout inflates the
        // MapView so the map caches tiles there.
        File tileCacheDir = getContext().getDir("TileCacheOSM", Context.MODE_PRIVATE);
        Configuration.getInstance().setOsmdroidTileCache(tileCacheDir);

        Log.d("TEST CACHE 2",Configuration.getInstance().getOsmdroidTileCache().getAbsolutePath());

        View view = inflater.inflate(R.layout.fragment_amis_carte, container, false);
        getUI(view);

        switchPosition.setSwitchColor(getResources().getColor(R.color.colorSuccess));

        // The initial state is applied before the listener below is attached, so restoring it
        // sends no visibility message.
        if (visibility) {
            switchPosition.getSwitch().setChecked(true);
        } else {
            switchPosition.getSwitch().setChecked(false);
        }


        // Kept for openAmiGeoloc, which animates the map to a friend.
        mapCtrl = (MapController) mapOSM.getController();

        ivBtnLocalisation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoWindow.closeAllInfoWindowsOn(mapOSM);
                // Flies to the user's own position at zoom 18 over 2000 ms.
                mapOSM.getController().animateTo(mLocationOverlay.getMyLocation(), 18.0,2000L);
            }
        });

        initMap();

        // Coordinates arrive as text, and the literal "null" means no known position; such a
        // friend gets a placeholder so that later indexes still line up.
        for (int i = 0; i < listFriendsMap.size(); i++) {
            if (!(listFriendsMap.get(i).getLatitude().equals("null")) && !(listFriendsMap.get(i).getLongitude().equals("null"))) {
                setMarkerFriend(listFriendsMap.get(i));
            } else {
                listMarkers.add(new Marker(mapOSM));
            }
        }

        // From here on, every toggle by the user sends the new state to the server.
        switchPosition.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
                setVisibility(isChecked);
            }
        });

        ivBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to a Handler on the current thread runs the restart after the click
                // handling returns.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Relaunches the same activity with its own intent plus VIENT_DE set to
                        // "carte"; the zero transitions around finish suppress the close and open
                        // animations.
                        Intent intent = getActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        getActivity().overridePendingTransition(0, 0);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, 0);
                        intent.putExtra("VIENT_DE", "carte");
                        startActivity(intent);
                    }

                });
            }
        });

        return view;
    }

    /**
     * The marker joins listMarkers at once but only appears on the map once its photo has loaded.
     */
    private void setMarkerFriend(Friend friend) {
        Marker marker = new Marker(mapOSM);
        // Callers filter out the text "null" first; any other non-numeric text would make
        // parseDouble throw NumberFormatException.
        marker.setPosition(new GeoPoint(Double.parseDouble(friend.getLatitude()), Double.parseDouble(friend.getLongitude())));
        // Anchors the icon at its bottom centre, so the bottom edge of the picture sits on the
        // friend's position.
        marker.setAnchor(0.5f, 1.0f);
        marker.setInfoWindow(new InfoWindow(R.layout.view_marker_friend, mapOSM) {
            @Override
            public void onOpen(Object item) {
                // Closing all windows first keeps at most one friend window open at a time.
                if (lastOpenedInfoWindow) {
                    InfoWindow.closeAllInfoWindowsOn(mapOSM);
                }
                lastOpenedInfoWindow = true;
                TextView textViewPseudo = mView.findViewById(R.id.pseudoMarker);
                textViewPseudo.setText(friend.getPseudo());

                TextView textViewTime = mView.findViewById(R.id.heureMarker);

                // The time is split on colons, so "14:05:00" gives "14" and "05"; text without a
                // colon would leave no second part.
                if (!friend.getTimestampGps().equals("null")) {
                    String[] timestamp = friend.getTimestampGps().split(":");
                    String stringHours = timestamp[0];
                    String stringMinutes = timestamp[1];
                }
            }

            @Override
            public void onClose() {
                lastOpenedInfoWindow = false;
            }

            @Override
            public void setRelatedObject(Object o) {

            }
        });
        // The dimension in pixels is stored in a shared field and read later by the load callback.
        size = (int) getResources().getDimension(R.dimen.ami_size);
        // The photo is the URL that the friends list loads too, or "None": then the placeholder.
        // Glide gives the callback below a bitmap to scale to size x size pixels.
        Object photo = friend.getPhoto().startsWith("http") ? friend.getPhoto()
                : getResources().getIdentifier("photo_de_profil", "drawable", getContext().getPackageName());
        // The load runs in the background, and onResourceReady is called on the main thread with
        // the bitmap.
        Target target = Glide.with(getContext())
                .asBitmap()
                .load(photo)
                .into((new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        Log.d("FRIENDS", "passe dans onresourceready");
                        targets.clear();
                        // A radius of half the side turns the square into a circle: with size 96,
                        // the radius is 48.
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), Bitmap.createScaledBitmap(resource, size, size, true));
                        roundedBitmapDrawable.setCornerRadius(size * .5f);
                        marker.setIcon(roundedBitmapDrawable);
                        // The marker reaches the map overlays only here, so if the load never
                        // succeeds, it stays in listMarkers but is never drawn.
                        mapOSM.getOverlays().add(marker);
                        mapOSM.invalidate();
                    }
                }));
        targets.add(target);
        listMarkers.add(marker);

    }

    /**
     * On JSONException, message stays null and is still handed to the client.
     */
    private void setVisibility(boolean visibility) {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageSetVisible(partnerId, uid, visibility);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        // A new client is used for each toggle; the thread pool executor lets requests run in
        // parallel, and the reply is delivered to OnSocketCompleted because this fragment is
        // passed as the callback.
        ObriniaClient obriniaClient = new ObriniaClient(this, getContext());
        obriniaClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }

    /**
     * Stacks the layers: the default base source, a site-specific tile overlay, the tap-events
     * overlay at the bottom and the user's location overlay on top.
     */
    private void initMap() {
        Configuration.getInstance().setUserAgentValue("ACMEMAP");

        // The base map comes from the library's default source; the XY source chosen below is
        // drawn over it.
        OnlineTileSourceBase mapTileSource = TileSourceFactory.DEFAULT_TILE_SOURCE;
        XYTileSource ignSource;

        Log.d("PLAN", "site id = " + ConstantCore.SITE_ID);
        // The tile server depends on SITE_ID: zooms 1–20 in PNG, 13–19 in JPEG, or 13–18 in JPEG
        // for any other site, all with 256-pixel tiles.
        if(ConstantCore.SITE_ID.equals("51")) {
            ignSource = new XYTileSource("Acmemap",1,20 , 256, ".png",
                    new String[] {"https://tiles-resort.acmemap.example/"
                    });
        } else if(ConstantCore.SITE_ID.equals("811")){
            ignSource = new XYTileSource("Tuilage",13,19, 256, ".jpg",
                    new String[] { "https://map-site.tilehost.example/"
                    });
        } else {
            ignSource = new XYTileSource("Acmemap",13,18 , 256, ".jpg",
                    new String[] {"https://tiles.acmemap.example/"
                    });
        }

        MapTileProviderBasic tileProviderGEOPORTAIL = new MapTileProviderBasic(getContext(), ignSource);
        TilesOverlay tilesOverlayGEOPORTAIL = new TilesOverlay(tileProviderGEOPORTAIL, getContext());
        // A transparent background while loading lets the base map show beneath tiles that have
        // not arrived yet.
        tilesOverlayGEOPORTAIL.setLoadingBackgroundColor(Color.TRANSPARENT);

        mapOSM.setTileSource(mapTileSource);
        mapOSM.getOverlays().add(tilesOverlayGEOPORTAIL);

        // The zoom buttons are hidden, so pinch zoom is the only way to zoom, limited to levels
        // 8–20.
        mapOSM.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        mapOSM.setMultiTouchControls(true);

        mapOSM.setMinZoomLevel(8.0);
        mapOSM.setMaxZoomLevel(20.0);

        // The map opens at zoom 18 on the fixed point in ConstantCore, not on the user's position.
        mapOSM.getController().setZoom(18.0);
        mapOSM.getController().setCenter(new GeoPoint(ConstantCore.LATITUDE, ConstantCore.LONGITUDE));

        // Starts listening for GPS updates, which the location button later reads through
        // getMyLocation.
        mLocationOverlay = new MyLocationNewOverlay(new GpsMyLocationProvider(getContext()), mapOSM);
        mLocationOverlay.enableMyLocation();

        mapEventsOverlay = new MapEventsOverlay(this);
        // Placed at index 0, below the markers added later, so markers get taps first and a tap on
        // empty map reaches singleTapConfirmedHelper.
        mapOSM.getOverlays().add(0, mapEventsOverlay);

        mapOSM.getOverlays().add(this.mLocationOverlay);

        // The person drawable must be a bitmap resource for this cast; the scaled copy is 48 dp
        // square, which is 96 px at density 2.
        Bitmap iconBit = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.person, null)).getBitmap();
        BitmapDrawable iconDraw = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(iconBit, (int) (48 * getResources().getDisplayMetrics().density), (int) (48 * getResources().getDisplayMetrics().density), true));
        marker = new Marker(mapOSM);
        marker.setIcon(iconDraw);

        // The location overlay uses the unscaled bitmap, not the 48 dp copy.
        mLocationOverlay.setPersonIcon(iconBit);
        mapOSM.invalidate();
    }

    private void getUI(View view) {
        ivBtnLocalisation = view.findViewById(R.id.ivBtnLocalisation);
        ivBtnLayer = view.findViewById(R.id.ivBtnLayer);
        ivBtnRefresh = view.findViewById(R.id.ivBtnRefresh);

        mapOSM = view.findViewById(R.id.mapOSM);
        imgPlan = view.findViewById(R.id.image);

        switchPosition = view.findViewById(R.id.switchPosition);
        Log.d("SWITCHCOMPAT", switchPosition.toString());
    }

    /**
     * A tap on empty map closes every open friend window and consumes the event.
     */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint p) {
        InfoWindow.closeAllInfoWindowsOn(mapOSM);
        return true;
    }

    /**
     * Returning false leaves long presses to other handlers.
     */
    @Override
    public boolean longPressHelper(GeoPoint p) {
        return false;
    }


    /**
     * Any failure shows the same toast: a null response, unparsable JSON, Status false, or a
     * missing "Status" or "Function" key, since getString throws JSONException. A reply that
     * comes after the user has left the map shows nothing.
     */
    @Override
    public void OnSocketCompleted(String response) {
        if (!isAdded()) return;
        if(response != null) {
            JSONObject jObj;
            try {
                jObj = new JSONObject(response);
                String TAG = "FriendsActivity";
                Log.d(TAG, "response : " + jObj.toString());
                boolean status = jObj.getBoolean("Status");
                Log.d(TAG, "status : " + status);
                String function = jObj.getString("Function");
                if(!status) {
                    Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * position must be a valid index into listMarkers; the map moves to the point the caller
     * gives, not to the marker's stored position.
     */
    public void openAmiGeoloc(int position, GeoPoint geoPoint) {
        listMarkers.get(position).showInfoWindow();
        mapCtrl.animateTo(geoPoint);
    }

    /**
     * Appends one marker, real or placeholder, to keep indexes aligned; listFriendsMap is only
     * logged, not extended.
     */
    public void updateFriendsList(Friend friend) {
        Log.d("FRIENDS", "update friends list");
        Log.d("FRIENDSMAP", listFriendsMap.toString());
        if (!friend.getLatitude().equals("null") && !friend.getLongitude().equals("null")) {
            setMarkerFriend(friend);
        } else {
            listMarkers.add(new Marker(mapOSM));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
