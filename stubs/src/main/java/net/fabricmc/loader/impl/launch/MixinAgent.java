// Stand-in for Fabric Loader's Mixin start (Knot): a Java agent that boots Mixin before any game class
// loads and passes every application class through the Mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Packages never transformed: the JDK, Mixin and ASM, the libraries, the test runners and this loader. */
    private static final String[] EXCLUDED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
        "org/objectweb/asm/", "com/google/", "org/slf4j/", "org/joml/", "org/junit/", "org/opentest4j/",
        "org/apiguardian/", "org/apache/maven/", "net/fabricmc/loader/"};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        // Named, so Mixin does not try the services listed in its own jar first (they fail without their launchers).
        System.setProperty("mixin.bootstrapService", MixinServiceStandInBootstrap.class.getName());
        System.setProperty("mixin.service", MixinServiceStandIn.class.getName());
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (FabricLoaderImpl.Mod mod : FabricLoaderImpl.INSTANCE.mods()) {
            for (String config : mod.mixins()) {
                Mixins.addConfiguration(config);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinServiceStandIn.transformerFactory.createTransformer();
        ClassLoader appLoader = ClassLoader.getSystemClassLoader();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (loader != appLoader || className == null || redefined != null || excluded(className)) {
                    return null;
                }
                String name = className.replace('/', '.');
                try {
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // The JVM ignores a transformer's exception and would load the class unchanged: report it and
                    // hand back bytes that are no class, so that loading this class fails.
                    System.err.println("[mixin/ERROR] Mixin could not transform " + name);
                    t.printStackTrace();
                    return new byte[] {0};
                }
            }
        });
    }

    private static boolean excluded(String className) {
        for (String prefix : EXCLUDED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
