/*
 * Inflates the state-selection layout and returns it as the view, with no listeners, arguments or
 * other setup.
 */
package com.selrelix.fastlane.wallet.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selrelix.fastlane.wallet.R;

public class Fragment_State_Selection extends Fragment{
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView=inflater.inflate(R.layout.fragment__state__selection,container,false);
        return rootView;
        }
    }
