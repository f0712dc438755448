/*
 * Combines a SwitchCompat with a label on each side, inflated into a horizontal row. The labels'
 * weight follows the switch state only when setTextStatusSwitch runs: once in the constructor, and
 * afterwards only when a caller invokes it, since no change listener is attached here.
 * setSwitchColor tints the thumb and track for the checked state and falls back to grays when the
 * switch is unchecked.
 */
package com.obrinia.core.objects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jaldatia.ndlourdes.R;

/**
 * Interrupteur encadré de deux libellés, "Non" à gauche et "Oui" à droite ; le libellé de l'état
 * courant est en gras.
 */
public class IntenceSwitch extends LinearLayout {
    private final SwitchCompat switchView;
    private final TextView leftLabel;
    private final TextView rightLabel;

    public IntenceSwitch(Context context) {
        this(context, null);
    }

    public IntenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.intence_switch, this, true);
        switchView = findViewById(R.id.intence_switch);
        leftLabel = findViewById(R.id.intence_switch_left_label);
        rightLabel = findViewById(R.id.intence_switch_right_label);
        setTextStatusSwitch();
    }

    public SwitchCompat getSwitch() {
        return switchView;
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    //Met en gras le libellé de l'état courant
    public void setTextStatusSwitch() {
        boolean checked = switchView.isChecked();
        // When checked, the right label is bold and the left one normal; when unchecked, it is the
        // other way round.
        leftLabel.setTypeface(null, checked ? Typeface.NORMAL : Typeface.BOLD);
        rightLabel.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
    }

    public TextView getSwitchLeftLabel() {
        return leftLabel;
    }

    public TextView getSwitchRightLabel() {
        return rightLabel;
    }

    //Couleur de l'interrupteur quand il est activé
    public void setSwitchColor(int color) {
        // The first matching state set wins and the empty set matches every state, so it must stay
        // last as the fallback.
        int[][] states = {{android.R.attr.state_checked}, {}};
        switchView.setThumbTintList(new ColorStateList(states, new int[]{color, Color.LTGRAY}));
        // The track uses the same color at half opacity, so 0xFF2196F3 gives 0x802196F3.
        switchView.setTrackTintList(new ColorStateList(states,
                new int[]{Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)), Color.GRAY}));
    }
}
