package co.rentetix.e_portal_mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start (./run.sh start): launches the launcher activity and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("First screen: " + MainScreenTest.texts(login.getWindow().getDecorView()));
    }
}
