package com.obrinia.mesamis.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obrinia.mesamis.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.ArrayList;

public class MySection extends Section {
    static byte[] decodeString;
    ArrayList<Friend> listFriends;
    String title;
    FriendsViewHolder.OnGeolocClickListener geolocListener;
    FriendsViewHolder.OnSupprClickListener supprListener;
    FriendsViewHolder.OnAcceptClickListener acceptListener;
    FriendsViewHolder.OnRefuseClickListener refuseListener;
    Context contextCarte;

    public MySection(String title, ArrayList<Friend> listFriends, Context contextCarte) {

        // Appelez le constructeur avec le modèle correspondant
        super(SectionParameters.builder()
                .itemResourceId(R.layout.friend_liste_row)
                .headerResourceId(R.layout.section_header_amis)
                .build());

        this.listFriends = listFriends;
        this.title = title;
        this.contextCarte = contextCarte;
        if (title.equals(contextCarte.getResources().getString(R.string.titleAmis))) {
            Log.d("FRIENDSTEST MYSECTION1", this.listFriends.toString());
        }
        // section vide : ajouter une ligne de message à la place
        if (this.getContentItemsTotal() == 0) {
            String contentAmigo;
            if (title.equals(contextCarte.getResources().getString(R.string.friendRequest))) {
                contentAmigo = contextCarte.getResources().getString(R.string.noFriendRequest);
            } else {
                contentAmigo = contextCarte.getResources().getString(R.string.noFriend);
            }
            listFriends.add(new Friend(contentAmigo, "noFriend", "", "", "", "", "", ""));
        }
    }

    @Override
    public int getContentItemsTotal() {
        if (title.equals(contextCarte.getResources().getString(R.string.titleAmis))) {
            Log.d("FRIENDSTEST MYSECTION2", listFriends.toString());
            Log.d("FRIENDSTEST MYSECTION3", listFriends.size() + "");
        }
        return listFriends.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        if (title.equals(contextCarte.getResources().getString(R.string.titleAmis))) {
            Log.d("FRIENDSTEST MYSECTION4","ici");
        }
        return new FriendsViewHolder(view);
    }

    /**
     * Remplit la ligne d'un ami à la position donnée
     * viewHolder: holder créé par getItemViewHolder
     * Position: position dans la section, la plus petite est 0
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FriendsViewHolder viewToUse = (FriendsViewHolder) viewHolder;

        final Friend friend = listFriends.get(position);
        if (title.equals(contextCarte.getResources().getString(R.string.titleAmis))) {
            Log.d("FRIENDSTEST MYSECTION5", friend.getPseudo());
            Log.d("FRIENDSTEST MYSECTION6", position +"");
        }
        if (friend.getToken().equals("noFriend")) {
            viewToUse.nomPerso.setText(friend.getPseudo());
            viewToUse.btnRefuseRequest.setVisibility(View.GONE);
            viewToUse.btnAcceptRequest.setVisibility(View.GONE);
            viewToUse.btnGeolocPerso.setVisibility(View.GONE);
            viewToUse.btnSupprPerso.setVisibility(View.GONE);
            viewToUse.photoPerso.setVisibility(View.GONE);
            viewToUse.nomPerso.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            viewToUse.nomPerso.setGravity(Gravity.CENTER_HORIZONTAL);
            viewToUse.nomPerso.setTextColor(contextCarte.getResources().getColor(R.color.policeColor));
            viewToUse.linearRow.setBackgroundColor(contextCarte.getResources().getColor(R.color.transparent));
        } else {

            viewToUse.nomPerso.setText(friend.getPseudo());
            viewToUse.codePerso.setText(friend.getToken());
            if (!friend.getPhoto().equals("None") && !friend.getPhoto().equals("none") && !friend.getPhoto().equals("null")) {
                decodeString = Base64.decode(friend.getPhoto(), Base64.NO_WRAP);
                Bitmap firstImage = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                Glide.with(viewToUse.context).asBitmap()
                        .load(firstImage)
                        .into(viewToUse.photoPerso);
            }

            if (friend.getStatusAmitie().equals("ami")) {
                viewToUse.btnGeolocPerso.setVisibility(View.VISIBLE);
                viewToUse.btnSupprPerso.setVisibility(View.VISIBLE);
                viewToUse.btnRefuseRequest.setVisibility(View.GONE);
                viewToUse.btnAcceptRequest.setVisibility(View.GONE);
            } else {
                viewToUse.btnRefuseRequest.setVisibility(View.VISIBLE);
                viewToUse.btnAcceptRequest.setVisibility(View.VISIBLE);
                viewToUse.btnGeolocPerso.setVisibility(View.GONE);
                viewToUse.btnSupprPerso.setVisibility(View.GONE);
                viewToUse.photoPerso.setBorderColor(viewToUse.context.getResources().getColor(R.color.transparent));
            }

            if (friend.getStatus().equals("online") && friend.getStatusAmitie().equals("ami")) {
                viewToUse.photoPerso.setBorderColor(viewToUse.context.getResources().getColor(R.color.colorGreen));
            } else {
                viewToUse.btnGeolocPerso.setVisibility(View.INVISIBLE);
                viewToUse.photoPerso.setBorderColor(viewToUse.context.getResources().getColor(R.color.transparent));
            }

            if (friend.getPhoto().equals("null") || friend.getPhoto().equals("None") || friend.getPhoto().equals("none")) {
                int resID = viewToUse.context.getResources().getIdentifier("photo_de_profil", "drawable", viewToUse.context.getPackageName());
                Glide.with(viewToUse.context).asDrawable()
                        .load(resID)
                        .into(viewToUse.photoPerso);
            }

            //  ecouteur sur le bouton geoloc
            if (geolocListener != null) {
                viewToUse.getBtnGeoloc().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        geolocListener.onGeolocClick(v, position);
                    }
                });
            }

            //  ecouteur sur le bouton suppression
            if (supprListener != null) {
                viewToUse.getBtnSuppr().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        supprListener.onSupprClick(v, position);
                    }
                });
            }

            //  ecouteur sur le bouton accept
            if (acceptListener != null) {
                viewToUse.getBtnAcceptRequest().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptListener.onAcceptClick(v, position);
                    }
                });
            }

            //  ecouteur sur le bouton refuse
            if (refuseListener != null) {
                viewToUse.getBtnRefuseRequest().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refuseListener.onRefuseClick(v, position);
                    }
                });
            }

        }

    }

    public void setGeolocListener(FriendsViewHolder.OnGeolocClickListener listener) {
        this.geolocListener = listener;
    }

    public void setSupprListener(FriendsViewHolder.OnSupprClickListener listener) {
        this.supprListener = listener;
    }

    public void setAcceptListener(FriendsViewHolder.OnAcceptClickListener listener) {
        this.acceptListener = listener;
    }

    public void setRefuseListener(FriendsViewHolder.OnRefuseClickListener listener) {
        this.refuseListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

        headerViewHolder.tvTitle.setText(title);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.txtHeader);
        }
    }
}
