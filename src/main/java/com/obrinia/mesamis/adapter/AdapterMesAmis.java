/*
 * Binds each friend or friend request to a row of friend_liste_row: the pseudo, the GPS timestamp
 * reformatted for the app language, the photo, and the buttons and border that fit the friendship
 * status. The screen that owns the list supplies callbacks through the six setters, and
 * onBindViewHolder attaches them to the row's buttons; each callback receives the clicked view and
 * the row position. The list is kept by reference, so the caller's later edits show once the
 * adapter is notified.
 */
package com.obrinia.mesamis.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.mesamis.R;
import com.obrinia.mesamis.object.Friend;
import com.obrinia.mesamis.object.FriendsViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdapterMesAmis extends RecyclerView.Adapter<FriendsViewHolder>{
    //la liste des amis et des demandes d'amitié à afficher
    private ArrayList<Friend> friendList;

    //le contexte
    private Context context;

    static byte[] decodeString;

    /**
     * Each callback stays null until its setter runs, and a null callback means its button gets no
     * click handler in onBindViewHolder.
     */
    FriendsViewHolder.OnGeolocClickListener geolocListener;
    FriendsViewHolder.OnSupprClickListener supprListener;
    FriendsViewHolder.OnAcceptClickListener acceptListener;
    FriendsViewHolder.OnRefuseClickListener refuseListener;
    FriendsViewHolder.OnSendIntention intentionListener;
    FriendsViewHolder.OnSendCierge ciergeListener;


    /**
     * Stores the caller's list itself, not a copy, and the context used to read the language
     * preference on each bind.
     */
    public AdapterMesAmis(Context context, ArrayList<Friend> friendList) {
        this.context = context;
        this.friendList = friendList;
    }
    @NonNull
    @Override
    public FriendsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the row XML apply.
        View friendListeLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_liste_row, parent, false);
        return new FriendsViewHolder(friendListeLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull final FriendsViewHolder holder, int position) {
        Friend amies = friendList.get(position);
        holder.nomPerso.setText(amies.getPseudo());

        // The language is read on every bind, so a change shows as rows rebind; a missing key
        // gives "defaut", which takes the day-first branch below.
        SharedPreferences myPrefs = context.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String appLangue = myPrefs.getString(ConstantCore.LANGUAGE, "defaut");
        Log.d("ADAPTER", "appLangue : " +  appLangue);

        String dateStr = amies.getTimestampGps();
        // The stored timestamp must begin with year-month-day; parse reads from the start of the
        // string and ignores any time text after the date.
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Locale currentLocale = Locale.getDefault();
        SimpleDateFormat targetFormat;

        // Only "en" puts the year first with slashes; any other value, including the default,
        // gives day/month/year with the same digits reordered.
        if (appLangue.equals("en")){
            targetFormat = new SimpleDateFormat("yyyy/MM/dd", currentLocale);
        }else{
            targetFormat = new SimpleDateFormat("dd/MM/yyyy", currentLocale);
        }

        try {
            Date date = originalFormat.parse(dateStr);
            Log.d("ADAPTER", "formattedDateString date : " +date);
            String formattedDateString = targetFormat.format(date);
            holder.dateConnexion.setText(formattedDateString);
            Log.d("ADAPTER", "formattedDateString : " +formattedDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            // When the text can't be parsed, the raw value is shown as is, so the row does not
            // keep a date from a recycled row.
            holder.dateConnexion.setText(dateStr);
            Log.d("ADAPTER", "formattedDateString   ParseException : " +e);
        }

        // Empty, "None", "none" and "null" mean there is no photo; those rows get the default
        // image in the branch further down instead.
        if (!amies.getPhoto().equals("None") && !amies.getPhoto().equals("none") && !amies.getPhoto().equals("null") && !amies.getPhoto().equals("")){
            Picasso.get().load(amies.getPhoto()).into(holder.photoPerso);
        }

        //demande d'amitié : boutons accepter/refuser, sinon ami : bouton supprimer
        if (!amies.getStatusAmitie().equals("ami")){
            // Every button's visibility is set in both branches because a holder can be recycled
            // between a request row and a friend row.
            holder.btnSupprPerso.setVisibility(View.GONE);
            holder.btnRefuseRequest.setVisibility(View.VISIBLE);
            holder.btnAcceptRequest.setVisibility(View.VISIBLE);
            holder.btnCierge.setVisibility(View.GONE);
            holder.btnIntention.setVisibility(View.GONE);
            holder.photoPerso.setBorderColor(holder.context.getResources().getColor(R.color.transparent));

        }else{
            holder.btnSupprPerso.setVisibility(View.VISIBLE);
            holder.btnRefuseRequest.setVisibility(View.GONE);
            holder.btnAcceptRequest.setVisibility(View.GONE);
            holder.btnCierge.setVisibility(View.VISIBLE);
            holder.btnIntention.setVisibility(View.VISIBLE);

        }

        // An online friend gets a green border and the circle_online background; any other friend
        // gets a red border and background 0, which removes a circle left by a recycled online
        // row.
        if (amies.getStatus().equals("online") && amies.getStatusAmitie().equals("ami") ){
            holder.photoPerso.setBorderColor(holder.context.getResources().getColor(R.color.colorGreen));
            holder.photoPerso.setBackgroundResource(R.drawable.circle_online);
        }else if (amies.getStatusAmitie().equals("ami")) {
            holder.photoPerso.setBorderColor(holder.context.getResources().getColor(R.color.colorRed));
            holder.photoPerso.setBackgroundResource(0);
        }

        //sans photo : l'image par défaut, pas celle de la personne que la ligne recyclée montrait
        if (amies.getPhoto().equals("") || amies.getPhoto().equals("None") || amies.getPhoto().equals("none") || amies.getPhoto().equals("null")){
            String resourceName = "photo_de_profil";
            //recupère id de la resource par son nom "photo_de_profil " chercher dans les drawable
            int resId = holder.context.getResources().getIdentifier(resourceName , "drawable", holder.context.getPackageName());
            Glide.with(holder.context).asDrawable().load(resId).into(holder.photoPerso);
        }

        //le bouton geoloc a été cliqué
        if (geolocListener != null){
            // The position captured here is the index at bind time, and it is what the callback
            // receives.
            holder.getBtnGeoloc().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    geolocListener.onGeolocClick(v, position);
                }
            });
        }

        //le bouton suppr a été cliqué
        if (supprListener != null){
            holder.getBtnSuppr().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    supprListener.onSupprClick(v, position);
                }
            });
        }

        //le bouton accept a été cliqué
        if (acceptListener != null){
            holder.getBtnAcceptRequest().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("RETOURCOMMU", "onClick: ajouter en ami");
                    acceptListener.onAcceptClick(v, position);
                }
            });
        }

        //le bouton refuse a été cliqué
        if (refuseListener != null){
            holder.getBtnRefuseRequest().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refuseListener.onRefuseClick(v, position);
                }
            });
        }

        //le bouton intention a été cliqué
        if (intentionListener != null){
            holder.getBtnIntention().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentionListener.onSendIntention(v, position);
                }
            });
        }

        //le bouton cierge a été cliqué
        if (ciergeListener != null){
            holder.getBtnCierge().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ciergeListener.onSendCierge(v, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts friends and requests together, since both live in the same list.
        return friendList.size();
    }

    /**
     * Setters only store the callback; rows already bound get it on their next bind, so set
     * callbacks before the list is attached.
     */
    public void setGeolocListener(FriendsViewHolder.OnGeolocClickListener geolocListener) {
        this.geolocListener = geolocListener;
    }

    public void setSupprListener(FriendsViewHolder.OnSupprClickListener supprListener) {
        this.supprListener = supprListener;
    }

    public void setAcceptListener(FriendsViewHolder.OnAcceptClickListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    public void setRefuseListener(FriendsViewHolder.OnRefuseClickListener refuseListener) {
        this.refuseListener = refuseListener;
    }

    public void setIntentionListener(FriendsViewHolder.OnSendIntention intentionListener) {
        this.intentionListener = intentionListener;
    }

    public void setCiergeListener(FriendsViewHolder.OnSendCierge ciergeListener) {
        this.ciergeListener = ciergeListener;
    }

}
