/*
 * Renders MainActivity under Robolectric with native graphics and prints every non-empty, visible
 * text in its view tree. It then does the same for whichever of two tagged dialog fragments is
 * showing, and finally draws the decor view into a PNG. start drives the lifecycle and owns all
 * output, calling the recursive print walker on each root it finds. The main looper must be idled
 * after setup so that posted work has run before anything is printed or drawn.
 */
package com.quarovel.tarutama;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarovel.tarutama.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts MainActivity as Android does (create, start, resume, visible), prints
 * the texts on screen and writes target/screenshot.png. Run with: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the messages posted during setup; without this, anything the activity posts would
        // not yet be in the view tree or the fragment manager.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
        // Each dialog fragment is looked up by the same string resource that serves as its tag. A
        // tag with no fragment, or a fragment without a live dialog, is skipped.
        for (String tag : new String[]{activity.getString(R.string.permission_grant), activity.getString(R.string.offline)}) {
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            Dialog shown = dialog == null ? null : dialog.getDialog();
            if (shown != null && shown.isShowing()) {
                System.out.println("== dialog: " + tag);
                print(shown.getWindow().getDecorView(), "");
            }
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. Bitmap creation needs both dimensions above zero,
        // which holds only once setup has measured and laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the test run's working directory, so the target folder
        // must exist before the file is opened.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // Returning here also skips the whole subtree, so the children of an invisible or gone
        // parent are never printed, even if they are themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only text views holding at least one character are printed, and disabled ones are marked
        // so that greyed-out buttons stand out in the dump.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level adds two spaces, so a text three groups below the decor view prints
                // with six spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
