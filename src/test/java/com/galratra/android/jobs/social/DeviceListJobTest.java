/*
 * Runs the device-list job on its own: a device is bound to a new account in the server store
 * before that account logs in. The test waits until the login's fetch has filled the device into
 * `RoomManager`, then opens the list screen. Clicking that device's row must open the detail
 * screen for the same system ID.
 */
package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galratra.android.R;
import com.galratra.android.activities.DeviceDetailNewActivity;
import com.galratra.android.activities.DeviceListNewActivity;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job F1, in a class (so a JVM) of its own: the box list a login fetches is the account's only while no box
 * of an earlier login is still being re-read (RoomManager keeps its list across logins).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobTest {

    @Test
    public void deviceListShowsTheBoxesOfTheAccount() {
        // Starts the servers here, since this class gets no setup from the shared helpers of the
        // other job classes.
        TestSupport.servers();
        Store.Device box = DeviceJobsTest.box("Board room");
        Store.User me = TestSupport.account("Mia", Social.PASSWORD);
        // The binding is written straight into the store before login, so the fetch the login
        // starts already includes the box.
        box.getBoundUsers().add(me.id);
        Social.loginAs(me);
        // A hardware name appears only once the server's answer has been merged, so this waits for
        // the fetch and not just the login.
        TestSupport.waitFor("the boxes fetched at login",
                () -> RoomManager.getInstance().getRoomBySystemId(box.systemId).getHardwareName() != null);
        DeviceListNewActivity list = TestSupport.open(DeviceListNewActivity.class, null).get();
        RecyclerView rows = list.findViewById(R.id.devices_recyclerview);
        // All rows are joined into one string, so the wait passes as soon as any row shows the
        // box's name.
        TestSupport.waitFor("the box in the list", () -> String.join("\n", Social.rows(rows)).contains("Board room"));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = Social.row(rows, i);
            // Matches on the row's texts because row order is not fixed; other boxes may also be
            // listed.
            if (Social.texts(row).contains("Board room")) {
                row.performClick();
            }
        }
        TestSupport.waitFor("the box's page", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(DeviceDetailNewActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(box.systemId, ((RoomsDetailRsp) details.getParcelableExtra("rooms_info")).getSystemId());
    }
}
