/*
 * Provides a slide for the slider library that shows a tour-guide image above the slide's
 * description text. getView inflates a new layout on each call, fills in the text and hands the
 * image view to the base class through bindEventAndShow. The last inflated view is kept, so
 * setVisibility works only after getView has run.
 */
package com.eltario.moodmusic.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.eltario.moodmusic.R;

public class TourGuideSliderView extends BaseSliderView {
    private View v;

    public TourGuideSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // Inflating with a null parent means the root's layout parameters from the layout file are
        // not applied.
        v = LayoutInflater.from(getContext())
                .inflate(R.layout.item_of_tour_guide, null);

        ImageView imageViewTourGuide = v.findViewById(R.id.imageViewTourGuide);
        TextView textViewTourGuide = v.findViewById(R.id.textViewTourGuide);

        textViewTourGuide.setText(getDescription());
        // The base class loads the slide's image into this view and returns nothing, so the
        // inflated view is returned separately.
        bindEventAndShow(v, imageViewTourGuide);
        return v;
    }

    public void setVisibility(int visibility) {
        v.setVisibility(visibility);
    }
}
