/*
 * Shows the friend list in the shared contact list screen, reloading it from DatabaseManager on
 * resume, on swipe refresh and on every socket push. After the base view exists, onViewCreated
 * sets the empty-list tip, creates the result callback, starts an initial async query and
 * registers for pushes; onDestroyView undoes the last two in reverse. Every load reports through
 * ContactsLoadCallback, which writes into the list only while the view still exists.
 */
package com.galratra.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.R;
import com.galratra.android.database.bean.Contacts;
import com.galratra.android.manager.DatabaseManager;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;

import java.util.List;

public class PersonalAllContactFragment extends PersonalBaseContactFragment implements IMSocketHelper.DataListener {

    /**
     * Shared by the initial query and every reload; it is null before onViewCreated and after
     * onDestroyView.
     */
    private DatabaseManager.Callback2<List<Contacts>> contactsCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNoContactsTip(getString(R.string.EZ00376));
        // Created before registerCallback because the query passes this field, and before pushes
        // are subscribed so a push reload never passes null.
        contactsCallback = new ContactsLoadCallback();
        registerCallback();
        IMSocketHelper.getInstance().addPushListener(this);
    }

    @Override
    public void onResume() {
        // Runs after onViewCreated, so the first display starts both the initial query and this
        // reload.
        onRefresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribed before the callback is cleared so a later push cannot start a reload with a
        // null callback.
        IMSocketHelper.getInstance().removePushListener(this);
        contactsCallback = null;
        super.onDestroyView();
    }

    private void registerCallback() {
        DatabaseManager.getInstance().queryFriendsAsync(contactsCallback);
    }


    private void refreshContacts() {
        requestContacts(false);
    }

    /**
     * Push handlers pass true and refresh or resume passes false; what the flag changes is decided
     * inside DatabaseManager.
     */
    private void requestContacts(boolean updateActive) {
        DatabaseManager.getInstance().reloadFriends(updateActive, contactsCallback);
    }


    @Override
    public void onDataReceived(ImUser.IMMsgData msg) {
        requestContacts(true);
    }

    @Override
    public void onDataUpdated(ImUser.IMMsgData msg) {
        requestContacts(true);
    }

    @Override
    public void onRefresh() {
        refreshContacts();
    }

    public class ContactsLoadCallback implements DatabaseManager.Callback2<List<Contacts>> {

        @Override
        public void onResult(int errCode, List<Contacts> result) {
            // A result can arrive after onDestroyView, so the base flag keeps it from touching
            // released views; errCode is not checked, and a null result only stops the spinner
            // because setContacts skips null.
            if (!isViewDestroyed()) {
                setRefreshing(false);
                setContacts(result);
            }
        }
    }
}
