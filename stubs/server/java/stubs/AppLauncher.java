/*
 * The README's start command: runs the app under Robolectric, its Android host here, the way the
 * launcher does (a MAIN/LAUNCHER intent to InitActivity, once as a first launch and once as a later
 * one), with the stand-in servers of stubs/ running. It opens each screen that the previous one
 * starts, lets its timers run, and prints the screen's name and title; then it runs the services
 * that were started.
 *   mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priteren.rb.R;
import com.priteren.rb.activity.InitActivity;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, HttpHandler> routes = new HashMap<>(new SignInService(1).routes());
        routes.putAll(RefrigerantDataService.routes());
        HttpServer api = ApiServer.start(routes);
        UploadServer upload = new UploadServer();
        upload.start(5188);
        try {
            for (String run : new String[]{"first launch", "later launch"}) {
                System.out.println("== " + run);
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app, InitActivity.class.getName());
                while (intent != null) {
                    if (intent.getComponent() == null) {
                        System.out.println("asks the system: " + intent.getAction());
                        intent = shadowOf(app).getNextStartedActivity();
                        continue;
                    }
                    Activity screen = Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                            .setup().get();
                    TextView title = screen.findViewById(R.id.tv_title);
                    System.out.println("screen: " + screen.getClass().getSimpleName()
                            + (title != null ? " - " + title.getText() : ""));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    intent = shadowOf(app).getNextStartedActivity();
                }
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                            .asSubclass(Service.class), service).create().startCommand(0, 1);
                    Thread.sleep(2000);
                    System.out.println("service: " + service.getComponent().getShortClassName()
                            + " - upload server holds " + upload.getRecords().size() + " records");
                }
            }
        } finally {
            upload.stop();
            api.stop(0);
        }
    }
}
