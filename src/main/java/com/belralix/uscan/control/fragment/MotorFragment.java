/*
 * Asks the user to accept or reject a MOTOR prompt and reports the choice to registered handlers
 * as MOTOR_ACCEPTED or MOTOR_REJECTED. Accept writes the acceptance to shared preferences on a
 * background task, and the choice is reported once that task answers through processResult. Reject
 * reports at once and writes nothing. The fragment acts as the handler of its own task and as a
 * provider to its own handlers.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.GenericAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MotorFragment extends Fragment implements View.OnClickListener,
        AsyncTaskHandler<Boolean>, AsyncTaskProvider<Integer> {

    public static final int MOTOR_ACCEPTED = 1;
    public static final int MOTOR_REJECTED = 0;

    /**
     * Created in onCreateView, so handlers can be added only after the view exists; each new view
     * replaces the list and drops earlier handlers.
     */
    private List<AsyncTaskHandler<Integer>> mHandlers;
    private Boolean mMOTORResults;

    public MotorFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_motor,
                container, false);
        mHandlers = new ArrayList<AsyncTaskHandler<Integer>>();
        Button reject = (Button) rootView.findViewById(R.id.btn_MOTOR_reject);
        Button accept = (Button) rootView.findViewById(R.id.btn_MOTOR_accept);
        if (reject != null) {
            reject.setOnClickListener(this);
        }
        if (accept != null) {
            accept.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_MOTOR_accept) {
            final SharedPreferencesStore store = SharedPreferencesStore
                    .getStore(getActivity());
            final WriteMOTORToSharedPrefsTask task = new WriteMOTORToSharedPrefsTask(
                    store, true);
            task.addHandler(this);
            task.execute();
        } else if (v.getId() == R.id.btn_MOTOR_reject) {
            // Reject is reported straight away; nothing is stored for it.
            mMOTORResults = false;
            finishMOTOR();
        }
    }

    private void finishMOTOR() {
        // Maps the stored Boolean to the public int code: true gives 1 and false gives 0. The code
        // then goes to every handler in the list.
        Integer motor = MOTOR_REJECTED;
        if (mMOTORResults ==  true) {
            motor = MOTOR_ACCEPTED;
        }
        for (AsyncTaskHandler<Integer> handler : mHandlers) {
            handler.processResult(this, motor);
        }
    }

    @Override
    public void processResult(AsyncTaskProvider<Boolean> provider, Boolean mMOTORResults) {
        // The write result decides the outcome, not the button. If the background write threw,
        // this is false and handlers get MOTOR_REJECTED even though accept was pressed.
        this.mMOTORResults = mMOTORResults;
        if (this.mMOTORResults == false) {
        }

        finishMOTOR();
    }

    @Override
    public void addHandler(AsyncTaskHandler<Integer> handler) {
        mHandlers.add(handler);
    }

    @Override
    public void removeHandler(AsyncTaskHandler<Integer> handler) {
        mHandlers.remove(handler);
    }

    private class WriteMOTORToSharedPrefsTask extends
            GenericAsyncTask<Void, Void, Boolean> {

        private SharedPreferencesStore mStore;
        private boolean mResult;

        public WriteMOTORToSharedPrefsTask(SharedPreferencesStore store,
                boolean result) {
            mStore = store;
            mResult = result;
            // Gives the task its own empty list of Boolean handlers, which addHandler(this) in
            // onClick fills.
            mHandlers = new ArrayList<AsyncTaskHandler<Boolean>>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false if setMotorAccepted throws, because the exception is swallowed; it
            // becomes true only after the write returns.
            Boolean writeResult = false;
            try {
                mStore.setMotorAccepted(mResult);
                writeResult = true;
            } catch (Exception e) {
            }

            return writeResult;
        }

    }
}
