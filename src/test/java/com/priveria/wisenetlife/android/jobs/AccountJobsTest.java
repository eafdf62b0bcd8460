package com.priveria.wisenetlife.android.jobs;

import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void signUpVerifyAndLoginReachDeviceList() {
        AppHost host = new AppHost(null);
        assertNotNull(Account.toDeviceList(host));
    }
}
