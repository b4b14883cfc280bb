/*
 * Checks Framework's registry of named delegables: replacement by name, lookup through resolvers,
 * and a one-time, on-demand start of each delegable during initialize2, with listeners told
 * afterwards. It also checks the retry of a delegable whose start failed, DefaultSdkBuilder's item
 * order, and storage lookup without a started framework. Named is the counting test delegable;
 * resolver builds a one-alias DelegableResolver over a fixed list of items.
 */
package framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrivio.safeconnect.framework.AppStatics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import license.LicenseSource;
import sdk.services.DefaultSdkBuilder;
import settings.MemorySettings;
import settings.PreferencesSettings;
import settings.StorageManagerDelegate;
import settings.StorageManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts every initialize3 call and throws on the first failuresLeft calls. It runs onInit
     * before the base class's own initialize3, so a test can look up other delegables from inside
     * a start.
     */
    static class Named extends BaseDelegable {
        final String name;
        int initCount;
        int failuresLeft;
        Runnable onInit;

        Named(Context context, String name) {
            super(context);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void initialize3() {
            initCount++;
            // Post-decrement: with failuresLeft at 1, the first call sees 1, throws and leaves 0,
            // and the second call goes on; the default of 0 never throws.
            if (failuresLeft-- > 0) {
                throw new IllegalStateException("fails");
            }
            if (onInit != null) {
                onInit.run();
            }
            super.initialize3();
        }
    }

    static DelegableResolver resolver(final String alias, final String real, final Object... items) {
        return new DelegableResolver() {
            @Override
            public String resolveDelegableName(String name) {
                // Only the one alias is mapped and any other name gets null; the tests expect
                // lookup by a delegable's own name to keep working.
                return alias.equals(name) ? real : null;
            }

            @Override
            public Collection<Object> getItems() {
                return Arrays.asList(items);
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        // Robolectric keeps static fields between tests in one JVM, so the app's statics are reset
        // after each test.
        AppStatics.reset();
    }

    @Test
    public void sameNameReplacesAndReturnsThePrevious() {
        Framework f = new Framework(context);
        Named a = new Named(context, "x");
        Named b = new Named(context, "x");
        assertNull(f.addDelegable(a));
        // Adding a delegable under a taken name returns the one it replaces; adding the registered
        // instance again returns null.
        assertSame(a, f.addDelegable(b));
        assertNull(f.addDelegable(b));
        assertSame(b, f.findDelegable("x"));
        assertEquals(1, f.delegables.size());
    }

    @Test
    public void resolversMapNamesNewestFirst() {
        Framework f = new Framework(context);
        Named x = new Named(context, "x");
        Named y = new Named(context, "y");
        f.addItem3(resolver("alias", "x", x));
        f.addItem3(resolver("alias", "y", y));
        // Both resolvers map "alias", and the one added last wins, so the lookup yields y.
        assertSame(y, f.findDelegable("alias"));
        assertSame(x, f.findDelegable("x"));
        assertNull(f.findDelegable("unknown"));
    }

    @Test
    public void dependenciesStartOnDemandOnceAndListenersAfter() {
        final Framework f = new Framework(context);
        final Named b = new Named(context, "b");
        final Named a = new Named(context, "a");
        final List<String> events = new ArrayList<>();
        a.onInit = new Runnable() {
            @Override
            public void run() {
                // a is listed first, yet b must already be started here; b's count of 1 below
                // shows it is started once and not again in its own turn.
                assertSame(b, f.findDelegable("b"));
                assertTrue(b.initialized);
                events.add("a");
            }
        };
        f.initialize2(resolver("-", "-", a, b), new Framework.InitializedListener() {
            @Override
            public void onInitialized() {
                events.add("ready");
            }
        });
        assertTrue(f.isInitialized());
        assertEquals(1, a.initCount);
        assertEquals(1, b.initCount);
        assertEquals(Arrays.asList("a", "ready"), events);

        // A second initialize2 on a started framework is expected to add nothing, so c stays
        // unknown.
        f.initialize2(resolver("-", "-", new Named(context, "c")));
        assertNull(f.findDelegable("c"));
        final boolean[] late = {false};
        f.registerInitializedListener(new Framework.InitializedListener() {
            @Override
            public void onInitialized() {
                late[0] = true;
            }
        });
        // A listener registered after the start is expected to be called at once.
        assertTrue(late[0]);
    }

    @Test
    public void failedDelegableIsRetriedWhenLookedUpDuringStart() {
        final Framework f = new Framework(context);
        final Named a = new Named(context, "a");
        a.failuresLeft = 1;
        Named b = new Named(context, "b");
        b.onInit = new Runnable() {
            @Override
            public void run() {
                // a's first start threw; looking it up here is expected to start it again, which
                // gives the count of 2.
                f.findDelegable("a");
            }
        };
        f.initialize2(resolver("-", "-", a, b));
        assertEquals(2, a.initCount);
        assertTrue(a.initialized);
    }

    @Test
    public void sdkBuilderOrdersByPriorityAndFillsTheStorage() {
        DefaultSdkBuilder builder = new DefaultSdkBuilder(context, new ByteArrayInputStream(new byte[0]));
        List<String> names = new ArrayList<>();
        StorageManagerImpl storage = null;
        for (Object item : builder.getItems()) {
            Delegable d = (Delegable) item;
            names.add(d.getName());
            if (d instanceof StorageManagerImpl) {
                storage = (StorageManagerImpl) d;
            }
        }
        // Even with an empty input stream, the builder yields its items in priority order, with
        // storage first and the component last.
        assertEquals(Arrays.asList("mfe.storage", "mfe.qogir", "mfe.provider"), names.subList(0, 3));
        assertEquals("mfe.component", names.get(names.size() - 1));
        assertTrue(names.contains("mfe.network") && names.contains("mfe.schedule"));

        storage.initialize3();
        assertTrue(storage.getStorage("mfe.qogir") instanceof MemorySettings);
        LicenseSource license = (LicenseSource) storage.getStorage("vpn.license");
        assertEquals("http://127.0.0.1:18080/vpn/", license.getString("server_url", ""));
        assertEquals("sc", license.getString("product_name", ""));
    }

    @Test
    public void storageLookupWithoutFrameworkFallsBackToPreferences() {
        Framework.instance = new Framework(context);
        StorageManagerDelegate.instance = null;
        // With no storage manager delegate and an unstarted framework, the lookup falls back to
        // preferences and must not start the framework.
        assertTrue(new StorageManagerDelegate(context).getStorage("vpn.license") instanceof PreferencesSettings);
        assertFalse(Framework.instance.isInitialized());
    }
}
