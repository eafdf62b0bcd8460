package com.priveria.wisenetlife.android.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the app from its launcher in Robolectric, its host here, for start.seconds (default 60),
 * printing each screen it reaches and writing a screenshot of it under target/screens.
 * Run with: mvn test -Dtest=Start -Dhost.exclude=none [-Dstart.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() {
        AppHost host = new AppHost(new File("target/screens"));
        host.launch();
        host.run(Long.getLong("start.seconds", 60) * 1000);
    }
}
