// Stand-in for Fabric Loader's mixin launch, as a Java agent: starts Mixin and MixinExtras for the
// client side, registers every config the mods' fabric.mod.json files list, and runs each class
// through the mixin transformer as it loads.
package net.fabricmc.loader.impl.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
        "com/llamalad7/", "com/google/", "org/junit/", "org/opentest4j/", "org/apiguardian/",
        "org/apache/maven/", "net/fabricmc/loader/", "org/lwjgl/", "org/joml/", "it/unimi/"
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : FabricLoader.getInstance().getMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // MixinExtras extends the transformer, so it starts once the transformer exists
        IMixinTransformer transformer = AgentMixinService.createTransformer();
        MixinExtrasBootstrap.init();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new Weaver(transformer));
    }

    private static final class Weaver implements ClassFileTransformer {
        private final IMixinTransformer transformer;
        private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

        Weaver(IMixinTransformer transformer) {
            this.transformer = transformer;
        }

        @Override
        public byte[] transform(
            ClassLoader loader, String className, Class<?> redefined,
            ProtectionDomain domain, byte[] bytes
        ) {
            // Bootstrap classes, redefinitions of already loaded classes, names under the SKIPPED
            // prefixes and classes loaded while this thread is weaving another all load unwoven,
            // whereas Fabric Loader weaves classes inside its own Knot class loader.
            if (loader == null || className == null || redefined != null || busy.get() || skipped(className)) {
                return null;
            }
            busy.set(true);
            try {
                String name = className.replace('/', '.');
                return transformer.transformClassBytes(name, name, bytes);
            }
            catch (Throwable e) {
                System.err.println("[mixin agent] cannot weave " + className + ": " + e);
                e.printStackTrace();
                return null;
            }
            finally {
                busy.set(false);
            }
        }

        private static boolean skipped(String className) {
            for (String prefix : SKIPPED) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
