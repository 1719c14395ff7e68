/*
 * Checks where the app takes its web-service address from: a default when no preference is stored,
 * the settings screen, and a domainurl file placed under external storage by write. In the first
 * test the file exists before a re-created first start, yet the default address is shown and the
 * file is left where it is. In the second the launch reads the file, renames it to the _bk name,
 * and the login reaches the server named in it.
 */
package com.jalvovik.mdm.auth;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.jalvovik.mdm.MdmApplication;
import com.jalvovik.mdm.R;
import com.jalvovik.mdm.host.MdmHostTest;
import com.jalvovik.mdm.server.MdmServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: set the web-service address. */
public class SetWsUrlJobTest extends MdmHostTest {

    @Test
    public void firstStartTakesTheAssetsAddressAndTheSettingsScreenChangesIt() throws Exception {
        // Written before the re-created first start to show its address is not picked up there; it
        // still exists at the end.
        File ignored = write("www.example.com/ws/MdmWebService?wsdl");
        // Removing the stored preference and calling initWebService again reproduces a first
        // start, giving the default address asserted below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("WebServicesUrl").commit();
        ((MdmApplication) RuntimeEnvironment.getApplication()).initWebService();

        host.launch();
        host.waitForScreen(JalvovikLoginActivity.class);
        host.tapDrawerRow(R.drawable.settings_icon);
        EditText url = host.waitForScreen(JalvovikConfigurationActivity.class).findViewById(R.id.webServicesUrlEditText);
        assertEquals("http://127.0.0.1:8089/ws/MdmWebService?wsdl", url.getText().toString());
        // The test server's URL is saved so the login that follows reaches it.
        host.type(R.id.webServicesUrlEditText, host.server.getUrl());
        host.tap(R.id.saveSettingsButton);

        host.logInHere("driver", "driver");
        // One session on the server proves the saved address was used.
        assertEquals(1, host.server.getData().sessions.size());
        assertTrue(ignored.exists());
    }

    @Test
    public void addressFileOnExternalStorageIsTakenAndPutAside() throws Exception {
        // A second server receives the address written in the file, so session counts show which
        // server the login reached.
        MdmServer other = new MdmServer(0);
        other.start();
        try {
            File file = write(other.getUrl());
            host.launch();
            // Waiting for the backup name and then checking the original is gone shows the file
            // was moved, not copied.
            host.waitFor("the file put aside", () -> new File(file.getParentFile(), "domainurl_bk.jalvovik").exists());
            assertFalse(file.exists());
            host.logInHere("driver", "driver");
            assertEquals(1, other.getData().sessions.size());
            // The default test server saw no session, so the file's address won over the stored
            // one.
            assertTrue(host.server.getData().sessions.isEmpty());
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            other.stop();
        }
    }

    /**
     * Writes one line plus a newline in UTF-8 to domainurl.jalvovik, creating the directory first;
     * the mkdirs result is ignored since the directory may already exist.
     */
    private static File write(String line) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "jalvovik");
        dir.mkdirs();
        return Files.write(new File(dir, "domainurl.jalvovik").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8)).toFile();
    }
}
