// Stand-in for Fabric Loader (not the real code): Mixin's log, warnings and errors only, on the process's stderr.
package net.fabricmc.loader.impl.launch;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public final class MixinLogger extends LoggerAdapterAbstract {
    // The process's own stderr: a failed mixin halts the JVM, and output a test runner captures would be lost.
    static final PrintStream ERR = new PrintStream(new FileOutputStream(FileDescriptor.err), true);

    MixinLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "stderr";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        FormattedMessage formatted = new FormattedMessage(message, params);
        log(level, formatted.getMessage(), formatted.getThrowable());
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (level.compareTo(Level.WARN) > 0) return;
        ERR.println("[" + getId() + "/" + level + "] " + message);
        if (t != null) t.printStackTrace(ERR);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        return t;
    }
}
