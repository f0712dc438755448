/*
 * Builds a clickable horizontal row from an inflated layout holding a text and an icon, and fills
 * both from the XML attributes once, in the constructor. The icon is shown only when a drawable is
 * given. The TextView is exposed for callers that need to change the text later.
 */
package com.obrinia.core.objects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;

/**
 * Bouton fait d'une icône et d'un texte, cliquable en entier. Son texte vient de android:text,
 * son icône (facultative) de android:src.
 */
public class IntenceButtonTextIcon extends LinearLayout {
    private final TextView button;

    public IntenceButtonTextIcon(Context context) {
        this(context, null);
    }

    public IntenceButtonTextIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.intence_button_text_icon, this, true);
        button = findViewById(R.id.intence_button_text);
        ImageView icon = findViewById(R.id.intence_button_icon);
        // With the one-argument constructor, attrs is null, so no text or drawable is found: the
        // text ends up empty and the icon keeps the visibility its layout gives it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IntenceButtonTextIcon);
        button.setText(a.getText(R.styleable.IntenceButtonTextIcon_android_text));
        Drawable drawable = a.getDrawable(R.styleable.IntenceButtonTextIcon_android_src);
        a.recycle();
        if (drawable != null) {
            icon.setImageDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public TextView getButton() {
        return button;
    }
}
