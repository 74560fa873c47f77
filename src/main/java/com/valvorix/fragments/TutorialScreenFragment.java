package com.valvorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvorix.R;

/**
 * One tutorial page: a full-size image.
 */
public class TutorialScreenFragment extends Fragment {

    private static final String ARG_IMAGE_RES_ID = "image_res_id";

    public static TutorialScreenFragment newInstance(int imageResId) {
        TutorialScreenFragment fragment = new TutorialScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_RES_ID, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial_screen, container, false);
        ImageView imgTutorial = rootView.findViewById(R.id.imgTutorialScreen);
        imgTutorial.setImageResource(getArguments().getInt(ARG_IMAGE_RES_ID));
        return rootView;
    }
}
