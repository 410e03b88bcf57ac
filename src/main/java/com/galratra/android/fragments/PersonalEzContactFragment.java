/*
 * Second contacts page. It reuses the base fragment's view with its own empty-list tip and fills
 * the list from DatabaseManager. A load starts once when the view is created, again on every
 * resume or refresh, and again on each push from IMSocketHelper. Every load reports to a
 * ContactsLoadCallback made for the current view. Results are applied only while that view exists.
 * The push listener is added in onViewCreated and removed in onDestroyView, so the two stay paired
 * per view.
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

public class PersonalEzContactFragment extends PersonalBaseContactFragment implements IMSocketHelper.DataListener {

    /**
     * Each load passes this field. It is created in onViewCreated and nulled in onDestroyView.
     */
    private DatabaseManager.Callback2<List<Contacts>> contactsCallback;

    public PersonalEzContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNoContactsTip(getString(R.string.EZ00380));
        contactsCallback = new ContactsLoadCallback();
        // The callback must exist before this first load starts, which is why it is assigned on
        // the line above.
        registerContactsCallback();
        IMSocketHelper.getInstance().addPushListener(this);
    }

    @Override
    public void onResume() {
        // The reload starts before super.onResume and passes false for sync.
        onRefresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        contactsCallback = null;
        IMSocketHelper.getInstance().removePushListener(this);
        super.onDestroyView();
    }

    /**
     * This loads the visible friends with the current callback. It runs once per view creation,
     * before the first onResume reload.
     */
    private void registerContactsCallback() {
        DatabaseManager.getInstance().loadVisibleFriends(contactsCallback);
    }

    private void reloadContacts() {
        loadContacts(false);
    }

    /**
     * Resume and refresh pass false; socket pushes pass true.
     */
    private void loadContacts(boolean sync) {
        DatabaseManager.getInstance().loadFriends(sync, contactsCallback);
    }

    @Override
    public void onDataReceived(ImUser.IMMsgData imMsgData) {
        // Received and updated pushes both reload with sync set to true.
        loadContacts(true);
    }

    @Override
    public void onDataUpdated(ImUser.IMMsgData imMsgData) {
        loadContacts(true);
    }

    @Override
    public void onRefresh() {
        reloadContacts();
    }

    public class ContactsLoadCallback implements DatabaseManager.Callback2<List<Contacts>> {
        @Override
        public void onResult(int code, List<Contacts> contactsList) {
            // A load can finish after the view is torn down. Its result is then dropped, and
            // otherwise the refresh indicator stops and the list is replaced.
            if (!isViewDestroyed()) {
                setRefreshing(false);
                setContacts(contactsList);
            }
        }
    }

}
