// Rewrites a pre-AndroidX library (jar or aar) to AndroidX names: java -cp 'target/jetifier/*' scripts/Jetify.java IN OUT
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

/**
 * Builds a Jetifier processor from the library's default rewrite config and runs it once on a
 * single mapping from the input file in args[0] to the output file in args[1]. With fewer than two
 * arguments, reading args throws before the transform runs.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        p.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), false, false);
    }
}
