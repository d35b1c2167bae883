// Stand-in for Fabric Loader (not the real code): a Java agent that applies the mods' mixins to the host's classes.
package net.fabricmc.loader.impl.launch;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class MixinAgent implements ClassFileTransformer {
    public static boolean started;

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        FabricLoaderImpl.INSTANCE.getMixinConfigs().forEach(Mixins::addConfiguration);
        // The side is always client in this stub, whereas Fabric Loader sets it from the
        // environment it was launched in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinServiceImpl service = (MixinServiceImpl) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent(service.createTransformer()));
        started = true;
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        // Only these two package trees are passed to Mixin here, whereas Fabric Loader's class
        // loader runs the transformer on every class it loads.
        if (name == null || !(name.startsWith("net/minecraft/") || name.startsWith("com/mojang/blaze3d/"))) return null;
        String className = name.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(className, className, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM would ignore the error and load the class unchanged: a failed mixin ends the run instead.
            MixinLogger.ERR.println("Mixin failed on " + className + ", stopping: " + t);
            for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
                MixinLogger.ERR.println("  caused by " + cause);
            }
            Runtime.getRuntime().halt(1);
            return null;
        }
    }
}
