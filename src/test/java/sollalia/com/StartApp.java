/*
 * The annotation-level GraphicsMode NATIVE makes View.draw write real pixels, so the saved PNG
 * files show the rendered screens. Each screen is waited on by a condition that holds only after
 * its first answer is bound, since drawing earlier would capture an empty list or a blank title.
 */
package sollalia.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.stubs.BackendStub;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): does the host's part. It starts the backend stand-in, launches the
 * launcher activity and then ViewPagerActivity, waits for the server's answer on each, and saves
 * a screenshot of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        // Registers PicassoProvider so that Picasso has an application context before the grid
        // loads its images.
        Robolectric.setupContentProvider(PicassoProvider.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        Host.waitFor(() -> grid.getChildCount() > 0);
        save(main, "target/celebrities.png");

        ViewPagerActivity shorts = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        // The title view may not exist until the first page is bound, so the null check must come
        // before reading its length.
        Host.waitFor(() -> shorts.findViewById(R.id.text_title) != null
                && ((TextView) shorts.findViewById(R.id.text_title)).length() > 0);
        save(shorts, "target/shorts.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from Robolectric's layout; Bitmap.createBitmap throws if
        // either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
