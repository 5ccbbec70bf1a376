/*
 * Shows the view_manage1 layout as a static page; the fragment holds no state and loads no data.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//待移除设备
public class ManageWill extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view to container.
        View view = inflater.inflate(R.layout.view_manage1,container,false);
        return view;
    }
}
