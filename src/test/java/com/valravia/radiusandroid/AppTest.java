package com.valravia.radiusandroid;

import android.os.Looper;

import com.valravia.radiusandroid.http.FactoryService;
import com.valravia.radiusandroid.http.Radius;
import com.valravia.radiusandroid.http.RadiusService;
import com.valravia.radiusandroid.models.BTSubscription;
import com.valravia.radiusandroid.models.RadiusUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app as Robolectric starts it, with the stand-ins of stubs/ listening at the
 * app's server setting, emptied before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStubs() throws Exception {
        StubServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        StubServer.reset();
        Radius.setCurrentVisit(null);
    }

    @After
    public void forgetParse() throws Exception {
        // Parse can be initialized once a process; each test starts the application anew.
        Object core = invoke(Class.forName("com.parse.ParseCorePlugins"), null, "getInstance");
        invoke(core.getClass(), core, "reset");
        invoke(Class.forName("com.parse.ParsePlugins"), null, "reset");
    }

    private static Object invoke(Class<?> type, Object target, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * A user signed in through the stand-in with a complete profile, stored and current as after a
     * sign-in; subscribed, with billing set paid, when asked.
     */
    public static RadiusUser signedIn(boolean subscribed) throws Exception {
        RadiusService service = FactoryService.getRadiusService();
        RadiusUser user = service.login(new RadiusUser("agent@example.com", "secret")).execute().body();
        user.setName("Ana");
        user.setLastName("Lopez");
        user.setPhoneNumber("5550100");
        if (subscribed) {
            StubServer.setBillingPaid(true);
            BTSubscription subscription = new BTSubscription(null);
            subscription.setUserId(user.getId());
            subscription.setPlanId("monthly");
            subscription.setDiscountId("WELCOME10");
            FactoryService.getBraintreeService().createSubscription(subscription).execute();
        }
        user = service.updateUser(user.getId(), user).execute().body();
        PrefUtils.saveUserToPrefs(RuntimeEnvironment.getApplication(), user);
        RadiusUser.setCurrentUser(user);
        return user;
    }

    /**
     * Runs the main looper until the condition holds: background work and its callbacks finish.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
