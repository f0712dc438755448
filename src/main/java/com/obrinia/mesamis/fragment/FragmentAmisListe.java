/*
 * Drives a friends screen. It shows the user's own pseudo, code and QR code, and keeps two
 * RecyclerViews backed by the listFriends and listRequests lists it receives as arguments. When
 * the view is built, it sends two requests, one for the account photo and one for friend photos.
 * Taps on adapter buttons send remove, accept, decline or notify requests, after first saving the
 * target Friend in elem and its pseudo in name. Each reply arrives in OnSocketCompleted, which
 * changes the lists and adapters to match. A swipe to refresh reloads everything by restarting the
 * host activity.
 */
package com.obrinia.mesamis.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.activity.AddFriendActivity;
import com.obrinia.mesamis.adapter.AdapterMesAmis;
import com.obrinia.mesamis.object.Friend;
import com.obrinia.mesamis.object.FriendsViewHolder;
import com.obrinia.mesamis.object.QRCodeHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's own pseudo, code and QR code, plus two lists: friends and pending requests.
 * Every server call goes through ObriniaClient with this fragment as callback, and each reply is
 * routed in OnSocketCompleted by its "Function" value.
 */
public class FragmentAmisListe extends Fragment implements OnSocketCompleted, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Identity values come from the arguments bundle in onCreate, and requests, intent extras and
     * the on-screen code read them from here; code is both shown as text and encoded into the QR
     * images.
     */
    private String uid, email, partnerId, firstName, lastName, code, pseudo;
    /**
     * These initial empty lists are replaced by the deserialized argument lists in onCreate, and
     * the adapters are built on those same instances, so removing from or adding to them changes
     * what the adapters show.
     */
    private ArrayList<Friend> listFriends = new ArrayList<>();
    private ArrayList<Friend> listRequests = new ArrayList<>();
    private String langue;
    private CircleImageView photoPerso;
    private TextView pseudoPerso, codePerso;
    private ImageView ivQrCode, ivBigQrCode;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConstraintLayout viewBigQrCode;
    private TextView tvNofriend, tvNopendingfriend, ivBtnInfo;
    private LinearLayout btnAddFriend, copyCode, shareCode;
    private ImageView ivClose;
    private Button btnCompris;
    private Context context;
    private SharedPreferences mSharedPref;

    // RECYCLERVIEW
    private RecyclerView recyclerViewFriend;
    private RecyclerView recyclerViewPending;
    /**
     * No method here uses this field; each list gets its own AdapterMesAmis instead.
     */
    SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * adapterFriend and adapterPendingFriend stay null until setSectionAdapter or an accept reply
     * builds them, which only happens when the matching list is non-empty, so reply handlers check
     * them for null.
     */
    private AdapterMesAmis adapterFriend;
    private AdapterMesAmis adapterPendingFriend;

    /**
     * name and elem hold the target of the last remove, accept or decline tap, and the reply
     * handler later uses them to word the toast and to pick the Friend to move. A second tap
     * before the first reply overwrites them.
     */
    private String name;
    private Friend elem;
    /**
     * Set when an accept request is sent and cleared by the accept success branch or by any
     * failure branch, so at most one accept is in flight at a time.
     */
    private boolean clickAccept = false;


    public FragmentAmisListe() {
    }

    /**
     * Packs every value into the fragment's arguments rather than fields, so the framework can
     * rebuild the fragment with the same data; the two lists are stored as Serializable, which
     * assumes Friend is serializable.
     */
    public static FragmentAmisListe newInstance(String uid, String email, String partnerId, String firstName, String lastName, ArrayList<Friend> listFriends, ArrayList<Friend> listRequests, String code, String pseudo) {
        FragmentAmisListe fragment = new FragmentAmisListe();

        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putString("email", email);
        args.putString("partnerId", partnerId);
        args.putString("firstName", firstName);
        args.putString("lastName", lastName);
        args.putSerializable("LIST_FRIENDS", listFriends);
        args.putSerializable("LIST_REQUESTS", listRequests);
        args.putString("code", code);
        args.putString("pseudo", pseudo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.uid = getArguments().getString("uid");
            this.email = getArguments().getString("email");
            this.partnerId = getArguments().getString("partnerId");
            this.firstName = getArguments().getString("firstName");
            this.lastName = getArguments().getString("lastName");
            // The casts are unchecked: getSerializable returns Serializable, and the lists are
            // taken to be ArrayList<Friend> because newInstance put them there.
            this.listFriends = (ArrayList<Friend>) getArguments().getSerializable("LIST_FRIENDS");
            this.listRequests = (ArrayList<Friend>) getArguments().getSerializable("LIST_REQUESTS");
            this.code = getArguments().getString("code");
            this.pseudo = getArguments().getString("pseudo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getUI must run before anything else here, because every later step writes to the views
        // it looks up; context was set earlier in onAttach.
        View view = inflater.inflate(R.layout.fragment_amis_liste, container, false);
        getUI(view);

        // Both photo requests run on the thread-pool executor, so their replies can arrive in any
        // order and only after this method has returned.
        getPhotoProfilOdoo();

        getAmisPhoto();

        // A bundled placeholder is shown first; if the account photo reply has a usable picture,
        // it later replaces this image in photoPerso.
        int resId = context.getResources().getIdentifier("photo_de_profil", "drawable", context.getPackageName());
        Glide.with(context).asDrawable().load(resId).into(photoPerso);
        pseudoPerso.setText(pseudo);
        codePerso.setText(code);

        // One bitmap fills both the small and the enlarged QR view; level Q lets the code survive
        // damage to about a quarter of its modules, and the margin of 2 adds a quiet zone two
        // modules wide.
        Bitmap qr = QRCodeHelper
                .newInstance(context)
                .setContent(code)
                .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                .setMargin(2)
                .getQRCOde();
        ivQrCode.setImageBitmap(qr);
        ivBigQrCode.setImageBitmap(qr);
        // The enlarged QR overlay is shown by tapping the small code and hidden by ivClose, by
        // toggling visibility without recreating anything.
        ivQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBigQrCode.setVisibility(View.VISIBLE);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewBigQrCode.setVisibility(View.GONE);
            }
        });
        btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setInfosIntent passes the user's identity extras to AddFriendActivity.
                Intent i = new Intent(context, AddFriendActivity.class);
                setInfosIntent(i);
                startActivity(i);
            }
        });
        copyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is copied as plain text with the label codePerso, and a toast confirms
                // the copy.
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("codePerso", code);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), getResources().getString(R.string.copyOk), Toast.LENGTH_SHORT).show();
            }
        });
        shareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appname = getResources().getString(R.string.app_name);
                Intent msg = new Intent(android.content.Intent.ACTION_SEND);
                msg.setType("text/plain");
                msg.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareSubject));
                // The format string gets three arguments in this order: pseudo, app name, code.
                // Changing the order of the arguments or of the placeholders in the resource must
                // keep them matched.
                String texte = getResources().getString(R.string.shareFriendCode, pseudo, appname, code);
                msg.putExtra(android.content.Intent.EXTRA_TEXT, texte);
                startActivity(Intent.createChooser(msg, getResources().getString(R.string.shareTxt)));
            }
        });
        ivBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afficherBoiteDialogueTuto();
            }
        });

        Log.d("ICIII", "ICIII");
        // Setting up the adapters last means that both lists, restored in onCreate, are already
        // available.
        setSectionAdapter(view);

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * For each list, shows the RecyclerView and attaches a fresh adapter with its button listeners
     * when the list has items. For an empty friend list, only the RecyclerView is hidden, while an
     * empty request list also shows its placeholder text.
     */
    private void setSectionAdapter(View view) {
        if (listFriends.isEmpty()) {
            recyclerViewFriend.setVisibility(View.GONE);
        } else {
            recyclerViewFriend.setVisibility(View.VISIBLE);
            tvNofriend.setVisibility(View.GONE);
            LinearLayoutManager lay = new LinearLayoutManager(context);
            recyclerViewFriend.setLayoutManager(lay);
            adapterFriend = new AdapterMesAmis(context, listFriends);
            recyclerViewFriend.setAdapter(adapterFriend);
            setAdapterButtons(adapterFriend);
        }

        if (listRequests.isEmpty()) {
            recyclerViewPending.setVisibility(View.GONE);
            tvNopendingfriend.setVisibility(View.VISIBLE);
        } else {
            recyclerViewPending.setVisibility(View.VISIBLE);
            tvNopendingfriend.setVisibility(View.GONE);
            LinearLayoutManager lay = new LinearLayoutManager(context);
            recyclerViewPending.setLayoutManager(lay);
            adapterPendingFriend = new AdapterMesAmis(context, listRequests);
            recyclerViewPending.setAdapter(adapterPendingFriend);
            setAdapterButtons(adapterPendingFriend);
        }
    }


    /**
     * pos is the adapter position in listFriends, and the friend token at that position identifies
     * whom to remove. The reply, not this call, removes elem from the list.
     */
    private void removeFriendOdoo(int pos) {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageRemoveFriendOdoo(partnerId, ConstantCore.SITE_ID, listFriends.get(pos).getToken(), uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        // A new client task is created for each request, because an AsyncTask instance can run
        // only once; this fragment receives the reply as callback.
        new ObriniaClient(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }


    /**
     * Asks for the user's account photo; the reply is handled in the GET_ACCOUNT_PHOTO_ODOO
     * branch.
     */
    private void getPhotoProfilOdoo() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageGetAccountPhotoOdoo(partnerId, ConstantCore.SITE_ID, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }


    /**
     * Uses a position in listRequests, not listFriends; the decline reply then removes elem from
     * listRequests.
     */
    private void declineFriendRequest(int pos) {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageDeclineRequestOdoo(partnerId, ConstantCore.SITE_ID, listRequests.get(pos).getToken(), uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }


    /**
     * Sends the accept for the request at pos. The accept listener sets clickAccept before calling
     * this, and the reply clears it.
     */
    private void acceptFriendRequestOdoo(int pos) {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageAcceptFriendRequestOdoo(partnerId, ConstantCore.SITE_ID, listRequests.get(pos).getToken(), uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }


    /**
     * Only partnerId and uid are sent, with no site id, unlike the other request builders here.
     */
    public void getAmisPhoto() {
        String message = null;

        try {
            message = ObriniaHelpers.generateMessageGetFriendsPhotos(partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }


    /**
     * Notifies the friend at pos in listFriends with the given title and body. The intention and
     * candle listeners call this, and no reply branch handles a result for it.
     */
    public void sendNotifFriend(int pos, String titre, String contenu) {
        String message = null;

        try {
            message = ObriniaHelpers.generateMessageSendNotifIntention(ConstantCore.SITE_ID, partnerId, listFriends.get(pos).getToken(), uid, titre, contenu);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("FRIENDS", "message : " + message);
        new ObriniaClient(this, getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }


    /**
     * Looks up every view used later, and registers this fragment as the swipe-to-refresh
     * listener, so a swipe calls onRefresh.
     */
    private void getUI(View view) {
        // LINKING
        recyclerViewFriend = view.findViewById(R.id.recyclerViewFriends);
        recyclerViewPending = view.findViewById(R.id.recyclerViewPendingFriends);
        btnAddFriend = view.findViewById(R.id.btnAddFriend);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        photoPerso = view.findViewById(R.id.photoPerso);
        pseudoPerso = view.findViewById(R.id.pseudoPerso);
        codePerso = view.findViewById(R.id.tvMonCode);
        ivQrCode = view.findViewById(R.id.qrcode);
        copyCode = view.findViewById(R.id.copyCode);
        shareCode = view.findViewById(R.id.shareCode);
        viewBigQrCode = view.findViewById(R.id.viewBigQrcode);
        ivClose = view.findViewById(R.id.ivClose);
        ivBigQrCode = view.findViewById(R.id.qrcodebig);
        tvNofriend = view.findViewById(R.id.nofriend);
        tvNopendingfriend = view.findViewById(R.id.nofriendrequest);
        ivBtnInfo = view.findViewById(R.id.btnInfo);

    }


    /**
     * Copies the same five identity values under upper-case keys, which the receiving activities
     * are expected to read.
     */
    private void setInfosIntent(Intent i) {
        i.putExtra("UID", uid);
        i.putExtra("EMAIL", email);
        i.putExtra("PARTNER_ID", partnerId);
        i.putExtra("FIRSTNAME", firstName);
        i.putExtra("LASTNAME", lastName);
    }


    /**
     * Attaches all five button callbacks to whichever adapter is passed in, so the friend and
     * pending adapters share the same handlers. Each handler reads the list that suits its action,
     * with remove, intention and candle using listFriends, and accept and refuse using
     * listRequests.
     */
    private void setAdapterButtons(AdapterMesAmis amis) {
        amis.setSupprListener(new FriendsViewHolder.OnSupprClickListener() {
            @Override
            public void onSupprClick(View v, int position) {
                openSupprDialog(position);
            }
        });
        amis.setAcceptListener(new FriendsViewHolder.OnAcceptClickListener() {
            @Override
            public void onAcceptClick(View v, int position) {
                // clickAccept blocks repeated accepts while one is in flight. The reply clears
                // it, whether it succeeds or fails.
                if (!clickAccept) {
                    clickAccept = true;
                    // For example, tapping accept at position 1 with listRequests [A, B] stores B
                    // in elem and its pseudo in name; when the request succeeds, B moves to
                    // listFriends.
                    name = listRequests.get(position).getPseudo();
                    elem = listRequests.get(position);
                    acceptFriendRequestOdoo(position);
                    Log.d("RETOURCOMMU", "onClick: ajouter en ami");
                }
            }
        });
        amis.setRefuseListener(new FriendsViewHolder.OnRefuseClickListener() {
            @Override
            public void onRefuseClick(View v, int position) {
                // Unlike accept, refuse has no in-flight guard, so each tap sends another decline
                // request and overwrites elem.
                name = listRequests.get(position).getPseudo();
                elem = listRequests.get(position);
                declineFriendRequest(position);
            }
        });

        amis.setIntentionListener(new FriendsViewHolder.OnSendIntention() {
            @Override
            public void onSendIntention(View v, int position) {
                // NOTIF FRIEND
                mSharedPref = getContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
                // The sender's first name comes from shared preferences, with "none" as the
                // default, and is put in front of both the title and the body of the notification.
                String messageNotif = mSharedPref.getString(ConstantCore.FIRSTNAME, "none") + " " + getString(R.string.messageNotifIntention);
                String titre = mSharedPref.getString(ConstantCore.FIRSTNAME, "none") + " " + getString(R.string.titreNotifIntentino);
                sendNotifFriend(position, titre, messageNotif);

                // The target activity is looked up by class name at run time. If the lookup fails,
                // the exception is only logged and cls stays null when the Intent is built.
                Class cls = null;
                try {
                    cls = Class.forName("com.jaldatia.ndlourdes.activity.WebviewActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The notification request is sent before this activity starts, and does not wait
                // for a reply.
                Intent i = new Intent(getContext(), cls);
                i.putExtra("DESTINATION", "INTENTION");
                setInfosIntent(i);
                startActivity(i);
            }
        });

        // Works like the intention listener, with the candle strings and a different target
        // activity, and without the DESTINATION extra.
        amis.setCiergeListener(new FriendsViewHolder.OnSendCierge() {
            @Override
            public void onSendCierge(View v, int position) {
                // NOTIF FRIEND
                mSharedPref = getContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
                String messageNotif = mSharedPref.getString(ConstantCore.FIRSTNAME, "none") + " " + getString(R.string.messageNotifCierge);
                String titre = mSharedPref.getString(ConstantCore.FIRSTNAME, "none") + " " + getString(R.string.titreNotifCierge);
                sendNotifFriend(position, titre, messageNotif);

                Class cls = null;
                try {
                    cls = Class.forName("com.jaldatia.ndlourdes.activity.GrandCiergeChoixActivity");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(getContext(), cls);
                setInfosIntent(i);
                startActivity(i);
            }
        });
    }

    /**
     * The confirmation dialog captures position when it opens, and listFriends is read only when
     * the user taps yes.
     */
    public void openSupprDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.supprTitle));
        builder.setMessage(getResources().getString(R.string.supprTxt));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // elem and name are set just before the request, so the REMOVE_FRIEND_ODOO reply
                // removes this Friend and names it in the toast.
                name = listFriends.get(position).getPseudo();
                elem = listFriends.get(position);
                removeFriendOdoo(position);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * The reply is a JSON object with a boolean Status and a Function name. Only a true status
     * reaches the branches by function, and every other case ends in a failure branch that clears
     * clickAccept.
     */
    @Override
    public void OnSocketCompleted(final String response) {
        // a reply that comes after the user has left the screen has nothing left to show
        if (!isAdded()) return;

        if (response != null) {
            try {
                JSONObject responseJson = new JSONObject(response);
                Log.d("FriendsActivity", "response : " + responseJson.toString());

                // getBoolean throws JSONException when Status is missing or not a boolean, and
                // that exception leads to the service_problem toast below.
                Boolean status = responseJson.getBoolean("Status");
                Log.d("FriendsActivity", "status : " + status);
                String service = responseJson.getString("Function");
                if (status) {
                    if (service.equals("REMOVE_FRIEND_ODOO")) {

                        Toast.makeText(getContext(), name + " " + getResources().getString(R.string.supprAmi), Toast.LENGTH_SHORT).show();
                        // ArrayList.remove(Object) compares with equals, so the Friend object
                        // saved in elem is what gets removed, not the one at an index.
                        listFriends.remove(elem);
                        Log.d("ICIII", "ICIII");
                        adapterFriend.notifyDataSetChanged();

                    } else if (service.equals("DELETE_FRIEND_REQUEST_ODOO")) {

                        Toast.makeText(getContext(), getResources().getString(R.string.refusDemande) + " " + name, Toast.LENGTH_SHORT).show();
                        listRequests.remove(elem);
                        adapterPendingFriend.notifyDataSetChanged();
                        // the friends adapter only exists once the friend list has been non-empty
                        if (adapterFriend != null) {
                            adapterFriend.notifyDataSetChanged();
                        }

                    } else if (service.equals("ACCEPT_FRIEND_REQUEST_ODOO")) {

                        Toast.makeText(getContext(), name + " " + getResources().getString(R.string.acceptDemande), Toast.LENGTH_SHORT).show();
                        // Suppression de la liste des requetes d'amis, ajout dans la liste d'amis
                        elem.setStatusAmitie("ami");
                        // elem moves from requests to friends: for example, requests [A, B] and
                        // friends [C] become requests [A] and friends [C, B] when B is accepted.
                        listRequests.remove(elem);
                        listFriends.add(elem);
                        // The friends adapter is rebuilt rather than notified, because it is still
                        // null when the friend list started empty, and so is the layout manager.
                        recyclerViewFriend.setLayoutManager(new LinearLayoutManager(context));
                        adapterFriend = new AdapterMesAmis(context, listFriends);
                        recyclerViewFriend.setAdapter(adapterFriend);
                        setAdapterButtons(adapterFriend);
                        recyclerViewFriend.setVisibility(View.VISIBLE);
                        tvNofriend.setVisibility(View.GONE);
                        // Both notifies come right after setAdapter; setAdapter has already made
                        // the friends view show the new list.
                        adapterPendingFriend.notifyDataSetChanged();
                        adapterFriend.notifyDataSetChanged();
                        clickAccept = false;
                    } else if (service.equals("GET_FRIEND_PENDING_ODOO")) {
                        // Demande_amis is stored as a string that contains a JSON array, so it is
                        // parsed a second time; a photo goes into listRequests only for entries
                        // whose token matches a pending Friend.
                        JSONArray array = new JSONArray(new JSONObject(response).getString("Demande_amis"));

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = new JSONObject(array.get(i).toString());

                            String tokenTmp = obj.getString("token");
                            String photo = obj.getString("photo");

                            // The matching loop is linear for each entry, so n entries against m
                            // requests cost n times m comparisons; it stops at the first token
                            // that matches.
                            for (Friend comm : listRequests) {
                                if (comm.getToken().equals(tokenTmp)) {
                                    comm.setPhoto(photo);
                                    break;
                                }
                            }
                        }

                        // the pending adapter only exists once the request list has been non-empty
                        if (adapterPendingFriend != null) {
                            adapterPendingFriend.notifyDataSetChanged();
                        }
                    } else if (service.equals("GET_ACCOUNT_PHOTO_ODOO")) {
                        // PHOTO is likewise a JSON object stored as a string, and its picture
                        // field holds the image as Base64.
                        JSONObject photoObj = new JSONObject(new JSONObject(response).getString("PHOTO"));
                        String photo = photoObj.getString("picture");

                        // The strings "null" and "None" count as no photo, which leaves the
                        // placeholder in place; anything else is decoded from Base64 into a
                        // bitmap.
                        if (photo != null && photo.compareTo("null") != 0 && photo.compareTo("None") != 0) {
                            byte[] imgBytes = Base64.decode(photo, Base64.DEFAULT);
                            Bitmap photoBitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                            photoPerso.setImageBitmap(photoBitmap);
                        }
                    }
                } else {
                    // A false status is only logged, with the function name, and clickAccept is
                    // cleared so a failed accept can be retried.
                    Log.e("WEBSERVICE STATUS FALSE", service);
                    Log.d("FriendsActivity", "erreur 1 ");
                    clickAccept = false;
                }
            } catch (JSONException e) {
                // Any malformed or missing field ends here, even after part of a branch has run,
                // and clickAccept is cleared the same way.
                Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                Log.d("FriendsActivity", "erreur 2 ");
                clickAccept = false;
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            Log.d("FriendsActivity", "erreur 3 ");
            clickAccept = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        // The context is stored before onCreateView runs, and onCreateView, the adapters and Glide
        // all use this field.
        this.context = context;
        super.onAttach(context);
    }


    /**
     * Refreshing reloads by restarting the host activity with its own intent. The fragment does
     * not refetch the lists itself.
     */
    @Override
    public void onRefresh() {
        Intent intent = getActivity().getIntent();
        // CLEAR_TOP and NEW_TASK together with the zero transitions make the restart look seamless
        // rather than like a new screen opening.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().overridePendingTransition(0, 0);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
        // VIENT_DE set to "liste" tells the restarted activity where the reload came from.
        intent.putExtra("VIENT_DE", "liste");
        startActivity(intent);
        // The spinner is stopped here, because this fragment does not receive a callback when the
        // new activity finishes loading.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Lets the host redraw the friend list after it changes listFriends from outside.
     */
    public void refreshFriendsList() {
        // adapterFriend stays null while the friend list has always been empty
        if (adapterFriend != null) adapterFriend.notifyDataSetChanged();
    }


    /* BOITE DIALOGUE TUTO */
    private void afficherBoiteDialogueTuto() {
        // Builds a borderless tutorial dialog with a transparent background, which closes when
        // either its button or its content view is tapped.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tuto_amis);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = dialog.findViewById(R.id.viewTuto);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The multiplier of 1 gives the dialog the full screen width: on a screen 1080 pixels
        // wide, lp.width becomes 1080.
        int dialogWindowWidth = getResources().getDisplayMetrics().widthPixels * 1;
        lp.width = dialogWindowWidth;
        dialog.getWindow().setAttributes(lp);

        dialog.getWindow().getDecorView();
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setDimAmount(0.6f);
        dialog.show();

        // The button is looked up after show(), as the views from setContentView are then in
        // place.
        btnCompris = dialog.findViewById(R.id.btnCompris);
        btnCompris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Tapping anywhere on the tutorial content view also closes the dialog, like the button.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

}
