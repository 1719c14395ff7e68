package com.jalvovik.mdm.host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the job tests: a fresh host (stand-in server, app pointed at it) for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class MdmHostTest {
    protected MdmHost host;

    @Before
    public void startHost() throws Exception {
        host = new MdmHost();
    }

    @After
    public void stopHost() {
        host.close();
    }
}
