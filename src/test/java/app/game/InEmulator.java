package app.game;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator's headless host, as the player's phone runs the game: the
 * first use in a JVM starts the MIDlet suite JAR, and the test class is loaded again through the
 * MIDlet's own class loader, so that it shares the game's classes, package and resources.
 */
public final class InEmulator extends Runner {
    private final Runner runner;

    public InEmulator(Class<?> type) throws Exception {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "--quiet", "--appclasspath", System.getProperty("test.classes"), System.getProperty("midlet.jar") });
        }
        runner = new BlockJUnit4ClassRunner(share(Play.waitForMidlet(null).getClass().getClassLoader()).loadClass(type.getName()));
    }

    /**
     * Lets the MIDlet's class loader take JUnit and the host from the test's class path, so that
     * the runner sees the tests' annotations and the tests see the host's state.
     */
    static ClassLoader share(ClassLoader loader) throws Exception {
        Field names = MIDletClassLoader.class.getDeclaredField("noPreporcessingNames");
        names.setAccessible(true);
        Set shared = new HashSet((Set) names.get(loader)) {
            public boolean contains(Object name) {
                String type = (String) name;
                return super.contains(name) || type.startsWith("org.junit.") || type.startsWith("org.hamcrest.")
                        || type.startsWith("org.microemu.");
            }
        };
        names.set(loader, shared);
        return loader;
    }

    public Description getDescription() {
        return runner.getDescription();
    }

    public void run(RunNotifier notifier) {
        runner.run(notifier);
    }
}
