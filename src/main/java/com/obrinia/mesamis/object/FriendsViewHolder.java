package com.obrinia.mesamis.object;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.mesamis.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendsViewHolder  extends RecyclerView.ViewHolder {
    public CircleImageView photoPerso;
    public ImageView btnGeolocPerso;
    public LinearLayout linearRow;
    public TextView nomPerso, codePerso, dateConnexion;
    public ImageView btnSupprPerso, btnAcceptRequest, btnRefuseRequest;
    public LinearLayout copyCA;
    public LinearLayout btnIntention;
    public LinearLayout btnCierge;
    public Context context;

    public FriendsViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        //récupérer les vues de la ligne friend_liste_row.xml
        linearRow = itemView.findViewById(R.id.linearRow);
        photoPerso = itemView.findViewById(R.id.photoPerso);
        btnGeolocPerso = itemView.findViewById(R.id.btnGeolocPerso);
        nomPerso = itemView.findViewById(R.id.nomPerso);
        codePerso = itemView.findViewById(R.id.codePerso);
        btnSupprPerso = itemView.findViewById(R.id.btnSupprPerso);
        btnAcceptRequest = itemView.findViewById(R.id.btnAcceptFriend);
        btnRefuseRequest = itemView.findViewById(R.id.btnRefuseFriend);
        btnIntention = itemView.findViewById(R.id.btnIntention);
        btnCierge= itemView.findViewById(R.id.btnCierge);
        copyCA= itemView.findViewById(R.id.copyCode);
        btnCierge= itemView.findViewById(R.id.btnCierge);
        btnIntention= itemView.findViewById(R.id.btnIntention);
        dateConnexion= itemView.findViewById(R.id.dateDerniereConnexion);


    }

    public ImageView getBtnGeoloc() {
        return btnGeolocPerso;
    }

    public ImageView getBtnSuppr() {
        return btnSupprPerso;
    }

    public ImageView getBtnAcceptRequest() {
        return btnAcceptRequest;
    }

    public ImageView getBtnRefuseRequest() {
        return btnRefuseRequest;
    }

    public LinearLayout getBtnIntention() {
        return btnIntention;
    }

    public LinearLayout getBtnCierge() {
        return btnCierge;
    }
    //interface pour utilisation de la geoloc
    public interface OnGeolocClickListener {
        void onGeolocClick(View view, int position);
    }


    //interface pour la suppression
    public interface OnSupprClickListener {
        void onSupprClick(View view, int position);
    }

    //interface pour l'acceptation
    public interface OnAcceptClickListener {
        void onAcceptClick(View view, int position);
    }

    //interface pour le refus
    public interface OnRefuseClickListener {
        void onRefuseClick(View view, int position);
    }

    public interface OnSendIntention {
        //méthode à utiliser au click sur l'icone pour l'envoi de l'intention
        void onSendIntention(View view, int position);
    }

    public interface OnSendCierge {
        //méthode à utiliser au click sur l'icone pour l'envoi du cierge
        void onSendCierge(View view, int position);
    }
}
