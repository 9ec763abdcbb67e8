/*
 * Shows tipsters in a list or grid. Each row is inflated from tipster_list_item, its name is set
 * from appName, and its logo is fetched asynchronously from the backend's logo folder through
 * DownloadImageTask.
 */
package com.selravik.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravik.R;
import com.selravik.data.Tipster;
import com.selravik.utils.connectivity.BEHandler;

import java.util.ArrayList;

public class GridListAdapter extends ArrayAdapter {

    public Activity context;
    private ArrayList<Tipster> tipstersList;

    public GridListAdapter(Activity context, ArrayList<Tipster> tipstersList) {
        super(context, R.layout.tipster_list_item, tipstersList);
        this.tipstersList = tipstersList;
        this.context = context;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, and the recycled view argument is not reused.
        View gridView = inflater.inflate(R.layout.tipster_list_item, null, true);

        Tipster currentTipster = tipstersList.get(position);

        ImageView logoBetting = (ImageView) gridView.findViewById(R.id.logoBetting);
        // For example, a logo value of abc gives BASE_URL followed by logo/abc.png.
        String url = BEHandler.BASE_URL + "logo/" + currentTipster.logo + ".png";
        // The task gets the view, the activity and the logo name, and starts the download of this
        // URL when the row is built.
        new DownloadImageTask(logoBetting, context, currentTipster.logo).execute(url);

        TextView nameBetting = (TextView) gridView.findViewById(R.id.nameBetting);
        nameBetting.setText(currentTipster.appName);

        return gridView;
    }
}
