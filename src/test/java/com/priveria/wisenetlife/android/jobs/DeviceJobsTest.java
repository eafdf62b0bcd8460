package com.priveria.wisenetlife.android.jobs;

import android.support.v7.widget.RecyclerView;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void registeredCameraAppearsInList() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        DeviceListActivity list = Devices.register(host, Devices.newId("CAM"), "Front door");
        host.waitUntil("device row", 15000, () -> {
            RecyclerView rv = list.findViewById(R.id.rvDeviceList);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
    }
}
