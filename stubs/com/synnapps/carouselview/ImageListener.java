/*
 * Stand-in for com.synnapps:carouselview's ImageListener (the library is not served by any registry):
 * fills the ImageView of one carousel page. Only the member this app calls.
 */
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
