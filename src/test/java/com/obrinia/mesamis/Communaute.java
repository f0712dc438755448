package com.obrinia.mesamis;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.mesamis.activity.AmisMainActivity;
import com.obrinia.mesamis.fragment.FragmentAmisListe;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


import com.jaldatia.ndlourdes.TestWebService;

import webservice.WebServiceStub;

/** The friends' tests' data, made through the server stand-in's own protocol, and the community screen as the home opens it. */
public class Communaute {

    /** A new account: its UID, PARTNER_ID, EMAIL, FIRSTNAME and LASTNAME, plus its friend CODE. */
    public static JSONObject account(WebServiceStub stub, String firstName) throws JSONException {
        JSONObject a = stub.call(new JSONObject().put("Function", "CREATE_ACCOUNT").put("EMAIL", firstName + "@example.org")
                .put("PASSWORD", "x").put("FIRSTNAME", firstName).put("LASTNAME", "Martin").toString());
        String code = stub.call(ObriniaHelpers.generateMessageGetAccountInfo(a.getString("PARTNER_ID"), ConstantCore.SITE_ID, a.getString("UID")))
                .getJSONArray("INFORMATION").getJSONArray(0).getString(11).split(":")[1].trim();
        return a.put("CODE", code);
    }

    public static JSONObject request(WebServiceStub stub, JSONObject from, JSONObject to) throws JSONException {
        return stub.call(ObriniaHelpers.generateMessageSendFriendRequestOdoo(from.getString("PARTNER_ID"), ConstantCore.SITE_ID,
                from.getString("UID"), to.getString("CODE"), "t", "m"));
    }

    public static void befriend(WebServiceStub stub, JSONObject a, JSONObject b) throws JSONException {
        request(stub, a, b);
        stub.call(ObriniaHelpers.generateMessageAcceptFriendRequestOdoo(b.getString("PARTNER_ID"), ConstantCore.SITE_ID, a.getString("CODE"), b.getString("UID")));
    }

    /** The extras the home gives the community screen, and the other screens pass on. */
    public static Intent ids(Intent intent, JSONObject a) throws JSONException {
        return intent.putExtra("UID", a.getString("UID")).putExtra("EMAIL", a.getString("EMAIL"))
                .putExtra("PARTNER_ID", a.getString("PARTNER_ID")).putExtra("FIRSTNAME", a.getString("FIRSTNAME"))
                .putExtra("LASTNAME", a.getString("LASTNAME")).putExtra("FIREBASE_TOKEN", "firebase-token");
    }

    public static Intent home(JSONObject a) throws JSONException {
        return ids(new Intent(RuntimeEnvironment.getApplication(), AmisMainActivity.class), a);
    }

    /** Starts the community screen and waits for its three replies and the list fragment. */
    public static FragmentAmisListe showList(ActivityController<AmisMainActivity> controller) {
        AmisMainActivity activity = controller.setup().get();
        TestWebService.idleUntil(() -> activity.findViewById(R.id.fragmentAmis).getVisibility() == View.VISIBLE);
        FragmentAmisListe list = (FragmentAmisListe) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_AMIS_LISTE_TAG");
        layout();
        return list;
    }

    /** Lets the pending frames lay the views out (RecyclerView rows). */
    public static void layout() {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The pseudos a friends' list shows. */
    public static List<String> pseudos(RecyclerView list) {
        List<String> pseudos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            pseudos.add(((TextView) row(list, i, R.id.nomPerso)).getText().toString());
        }
        return pseudos;
    }

    /** A button of a RecyclerView's row. */
    public static View row(RecyclerView list, int position, int id) {
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
