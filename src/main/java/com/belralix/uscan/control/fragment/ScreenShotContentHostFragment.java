/*
 * Shows one screen-shot image and its description, each given as a resource id. Each setter stores
 * its id and applies it if the views exist. onCreateView applies both stored ids, so the ids may
 * be set before or after the view is created.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanImageLoader;

public class ScreenShotContentHostFragment extends Fragment {
    private ImageView screenShot;
    private TextView description;
    /**
     * Zero means unset: neither reset method applies a zero id.
     */
    private int imageResourceId;
    private int descriptionResourceId;
    
    public int getImageResourceId(){
        return imageResourceId;
    }
    
    public void setImageResourceId(int id){
        imageResourceId = id;
        resetImageFromResource();
    }
    
    public int getDescriptionResourceId(){
        return descriptionResourceId;
    }
    
    public void setDescriptionResourceId(int id){
        descriptionResourceId = id;
        resetDescriptionFromResource();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_screen_shot_content, container, false);
        screenShot = (ImageView) root.findViewById(R.id.screen_shot_content_image);
        description = (TextView) root.findViewById(R.id.screen_shot_content_description);
        
        resetImageFromResource();
        resetDescriptionFromResource();
        
        return root;
    }

    private void resetImageFromResource() {
        // Skips when there is no id or no view yet; setting 0 later leaves the current image in
        // place.
        if(imageResourceId != 0 && screenShot != null){
            UScanImageLoader.loadImageViewFromResource(screenShot, imageResourceId);
        }        
    }
    
    private void resetDescriptionFromResource() {
        // Uses the same guard as the image; setText with an int treats it as a string resource id.
        if(descriptionResourceId != 0 && description != null){
            description.setText(descriptionResourceId);
        }
    }
}
