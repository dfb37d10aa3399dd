/*
 * Shows a dialog that asks for a branch code and saves it under "BranchCode" in the app's private
 * shared preferences. The download button saves only a non-empty trimmed code. It then calls the
 * listener with "1", so the host can go on with the download, and dismisses. Cancel closes the
 * dialog without saving. The listener has to be set before the download button is pressed.
 */
package com.projects.kluster.cncqatarscan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.cncqatarscan.R;

public class FragmentBranch extends DialogFragment {

    private EditText editText_branch;
    private Button button_download;
    private Button button_cancel;
    OnClickListener mListener;
    SharedPreferences preferences;


    /**
     * Needs no arguments. Everything the dialog needs is read from its own input and from the
     * preferences.
     */
    public static FragmentBranch newInstance() {
        FragmentBranch fragmentFirst = new FragmentBranch();

        return fragmentFirst;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    public interface OnClickListener {
        void onClickListener(String adress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_branch, container, false);
        // This preference file name is also used by Yearfragment, so the stored values live in one
        // shared store.
        preferences = getActivity().getSharedPreferences("kluster_app_preference_appstock", Context.MODE_PRIVATE);

        editText_branch = (EditText) rootView.findViewById(R.id.edit_brnch);
        button_cancel = (Button) rootView.findViewById(R.id.but_cancel);
        button_download = (Button) rootView.findViewById(R.id.but_down);

        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String branch_code = editText_branch.getText().toString().trim();
                // An empty code shows a toast and keeps the dialog open. commit writes the value
                // before the listener runs, so the host can read it at once.
                if (branch_code.length() > 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("BranchCode", branch_code);
                    editor.commit();
                    mListener.onClickListener("1");
                    dismiss();
                }else{
                    Toast.makeText(getActivity(), "Enter Branch Code", Toast.LENGTH_SHORT).show();
                }

            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        getDialog().setTitle("");
        return rootView;
    }
}
