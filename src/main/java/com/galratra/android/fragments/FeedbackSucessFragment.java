/*
 * Shows the feedback-sent confirmation, and its OK button sends message -1 to the host's handler.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galratra.android.R;

public class FeedbackSucessFragment extends Fragment implements View.OnClickListener {

    /**
     * Has no null check on use, so setResultHandler must be called before OK can be pressed.
     */
    private Handler resultHandler;

    private Button okButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback_sucess, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        okButton = (Button) view.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // -1 is the same close request that FeedbackFragment's back button sends.
                resultHandler.sendEmptyMessage(-1);
                break;
        }
    }


    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }
}
