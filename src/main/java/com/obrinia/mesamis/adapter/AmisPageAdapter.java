/*
 * Supplies the two pages of the friends screen to a ViewPager: page 0 is the friend list with
 * pending requests and the user's identity fields, page 1 is the map of friends with the
 * visibility flag. All values come from the constructor and are handed to each fragment's
 * newInstance whenever the state pager asks getItem for a page. A page rebuilt after being
 * destroyed therefore gets the same list objects the adapter was created with.
 */
package com.obrinia.mesamis.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrinia.mesamis.R;
import com.obrinia.mesamis.fragment.FragmentAmisCarte;
import com.obrinia.mesamis.fragment.FragmentAmisListe;
import com.obrinia.mesamis.object.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AmisPageAdapter extends FragmentStatePagerAdapter {
    //page holder managent
    private FragmentManager mFragmentManager;
    private Map<Integer , String> mFragmentTags;

    private Context context;
    /**
     * Identity values forwarded unchanged to the list page, and uid and partnerId to the map page
     * too.
     */
    private String uid;
    private String email;
    private String partnerId;
    private String firstName;
    private String lastName;
    private ArrayList<Friend> listFriends;
    private ArrayList<Friend> listFriendsMap = new ArrayList<>();
    private ArrayList<Friend> listRequests;
    private boolean visibility;
    private String code;
    private String pseudo;

    //constructeur
    public AmisPageAdapter(FragmentManager fm, Context context, String uid, String email,
                           String partnerId, String firstName, String lastName,
                           ArrayList<Friend> listFriends, ArrayList<Friend> listRequests, boolean visibility,
                           String code, String pseudo) {
        super(fm);
        this.context = context;
        this.uid = uid;
        this.email = email;
        this.partnerId = partnerId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.listFriends = listFriends;
        this.listRequests = listRequests;
        this.visibility = visibility;
        this.code = code;
        this.pseudo = pseudo;

        mFragmentManager = fm;
        mFragmentTags = new HashMap<Integer, String>();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow getCount: 0 is the list and 1 the map, and any other index returns
        // null.
        switch (position){
            case 0:
                // The list page gets both friends and requests, while the map page below gets only
                // friends.
                return FragmentAmisListe.newInstance(uid, email, partnerId,
                        firstName, lastName, listFriends, listRequests, code, pseudo);
            case 1:
                return FragmentAmisCarte.newInstance(listFriends, visibility, partnerId, uid);
            default:
                return null;
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Every position returns null, so the pager shows no title text for either page.
        switch (position){
            case 0:
                Drawable drawable = context.getResources().getDrawable(R.drawable.menu_liste);

                // The bounds are set to the drawable's own size because a drawable with no bounds
                // is drawn at zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());

                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                return null;
            default:
                return null;
        }
    }

    /**
     * This count must match the cases in getItem, which builds pages only for positions 0 and 1.
     */
    @Override
    public int getCount() {
        //retourne le nombre de fragment a créer
        return 2;
    }
}
