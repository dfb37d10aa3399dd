/*
 * Shows a dialog that lists the years stored in stockyeartable of the AppStock database. The
 * chosen year is saved to shared preferences and SigninActivity is opened. onCreateView inflates
 * the list and shows the stored firm name. Then onActivityCreated, which runs after the views
 * exist, loads the years into listitems through callyear and binds them to the list. onItemClick
 * uses the same array, so positions on screen match its indexes.
 */
package com.projects.kluster.cncqatarscan.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.cncqatarscan.R;
import com.projects.kluster.cncqatarscan.activirty.SigninActivity;

import java.util.Locale;

public class Yearfragment extends DialogFragment implements AdapterView.OnItemClickListener{

    ListView mylist;
    TextView yearsel;
    String[] listitems;
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Uses the same private preference file as FragmentBranch. The firm name shown here is
        // read from it under "appstock_firmname_".
        preferences = getActivity().getSharedPreferences("kluster_app_preference_appstock",Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.view_yeardialogue, null, false);
        mylist = (ListView) view.findViewById(R.id.listyear);

        yearsel = (TextView) view.findViewById(R.id.chooseyear);
        String sel  = preferences.getString("appstock_firmname_","");
        yearsel.setText(sel);
        // Removes the dialog title bar. This is done in onCreateView, before the dialog content is
        // shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }


     @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // callyear must run before the adapter is built, because it creates and fills listitems.
        callyear();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.custemtext, listitems);
        mylist.setAdapter(adapter);
        mylist.setOnItemClickListener(this);



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the year under "appstock_yearselection", commits it, and only then starts
        // sign-in, so the next screen can read the choice.
        editor.putString("appstock_yearselection", listitems[position]);
        editor.commit();
        dismiss();
        Intent intent = new Intent(getActivity(),SigninActivity.class);
        startActivity(intent);
    }

    /**
     * Opens AppStock directly, creating it if needed, and copies each yryear value into listitems
     * in cursor order. The array is sized to the row count, so with no rows it is empty and the
     * list shows nothing. For three rows, the loop runs for i 0, 1 and 2, reading a row and then
     * moving on each time.
     */
    private String callyear()
    {
        String lists = "";
        SQLiteDatabase sqldb= getActivity().openOrCreateDatabase("AppStock", SQLiteDatabase.CREATE_IF_NECESSARY,null);
        sqldb.setVersion(5);
        sqldb.setLocale(Locale.getDefault());
        sqldb.setLockingEnabled(false);
        String sqlm = "select yryear from stockyeartable";
        Cursor cr = sqldb.rawQuery(sqlm, null);
        int cn = cr.getCount();

        listitems = new String[cn];
        if (cr != null) {
            int i = 0;
            if (cr.getCount() != 0) {
                for (cr.moveToFirst(); i != cn; i++) {
                    listitems[i] = cr.getString(0);
                    cr.moveToNext();
                }
            }
        }
        cr.close();
        sqldb.close();

        return lists;
    }

}
