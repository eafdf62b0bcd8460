/*
 * Launches the app through a fresh AppHost and checks that the first screen the launcher opens is
 * the intro activity, with no account or device set up beforehand.
 */
package com.priveria.wisenetlife.android.jobs;

import com.priveria.wisenetlife.android.activity.IntroActivity;
import com.priveria.wisenetlife.android.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsIntro() {
        AppHost host = new AppHost(null);
        assertTrue(host.launch() instanceof IntroActivity);
    }
}
