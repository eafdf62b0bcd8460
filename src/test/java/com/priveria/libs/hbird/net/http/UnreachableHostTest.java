package com.priveria.libs.hbird.net.http;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.Reply;
import com.priveria.libs.hbird.net.ErrorHandler;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.TargetServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Its own class: the request hosts are fixed when the first request is made. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableHostTest {

    @Test
    public void anUnreachableHostReachesListenersAsNG() {
        // the app set to a server this machine can't reach (the hosts file maps only the PROD names)
        BaseInfo.HOST_AUTH = TargetServer.DEV.getHostAuth();
        Object[] failure = Reply.login("user@example.com", "Camera2468x").failure();
        assertEquals(Arrays.asList(ErrorHandler.HttpErrorCode.NG.getRetNum(), ""), Arrays.asList(failure));
        assertEquals(R.string.error_network, Reply.message(failure));
    }
}
