package com.jalvovik.mdm.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: starts the stand-in server and the app under Robolectric the way
 * Android starts it (the Application class, then the launcher activity of the manifest), lets it
 * run to the screen it reaches, prints which screen that is and writes a screenshot of it to
 * target/screenshots/start.png. Run with {@code mvn -B -ntp test -Dtest=MdmStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MdmStart {

    @Test
    public void start() throws Exception {
        MdmHost host = new MdmHost();
        try {
            System.out.println("Stand-in server: " + host.server.getUrl());
            host.launch();
            Activity screen = host.waitFor("the first screen that waits for the user",
                    () -> host.top() instanceof com.jalvovik.mdm.auth.JalvovikLoginActivity ? host.top() : null);
            View root = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/start.png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("The app shows " + screen.getClass().getName() + " (screenshot: " + file + ")");
        } finally {
            host.close();
        }
    }
}
