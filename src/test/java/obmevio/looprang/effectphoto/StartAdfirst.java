/*
 * Starts the grid server on port 80, looks up the launcher activity through the package manager,
 * and runs it through Robolectric's create, start and resume. It then waits for the grid adapter,
 * lays the grid out at 480 by 800 so it has row views, and prints the decor view tree, one line
 * per view with its class, resource id and text.
 */
package obmevio.looprang.effectphoto;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;

import apps.example.grid.AppGridServer;
import obmevio.looprang.effectphoto.activity.Adfirst;

/**
 * The README's start command: brings up the launcher that the manifest names, under Robolectric,
 * with the apps-grid stand-in server running, and prints what the screen shows. Not one of the
 * tests: surefire runs it only when named.
 */
public class StartAdfirst extends AppTest {

    @Test
    public void start() throws Exception {
        try {
            // If the port is already bound, the message reports the server as already running and
            // the run goes on against whatever holds the port.
            AppGridServer.start(80);
        } catch (BindException e) {
            System.out.println("apps-grid server: already running on port 80");
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Adfirst.
        final Adfirst activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Adfirst.class), launcher).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recycle_view_exit);
        waitFor(() -> grid.getAdapter() != null);
        // Without measure and layout the RecyclerView creates no child rows, so the printed tree
        // would show no grid items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        System.out.println("Started " + activity.getLocalClassName() + "; on screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with no id (NO_ID is -1) print without a name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Depth first; each level adds two spaces of indent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
