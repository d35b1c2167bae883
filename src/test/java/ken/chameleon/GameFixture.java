package ken.chameleon;

import host.Start;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** One game per test class, started on a fresh folder before the class's own @BeforeAll runs. */
public abstract class GameFixture {
    @TempDir
    protected static Path dir;
    protected static Start host;

    @BeforeAll
    static void startHost() {
        host = Start.start(dir);
    }
}
