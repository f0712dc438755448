/*
 * Wraps one EditText, inflated into a vertical layout, and lets callers read, set and flag its
 * text without reaching the inner view.
 */
package com.obrinia.core.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jaldatia.ndlourdes.R;

/**
 * Champ de saisie qui affiche ses erreurs sur le champ.
 */
public class IntenceInput extends LinearLayout {
    private final EditText input;

    public IntenceInput(Context context) {
        this(context, null);
    }

    public IntenceInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.intence_input, this, true);
        input = findViewById(R.id.intence_input_text);
    }

    public String getInputText() {
        // Returns the raw text without trimming; an empty field gives an empty string, not null.
        return input.getText().toString();
    }

    public void setInputTextValue(String value) {
        input.setText(value);
    }

    public void setError(String error) {
        // Shows the message as the field's error popup; passing null clears it.
        input.setError(error);
    }
}
