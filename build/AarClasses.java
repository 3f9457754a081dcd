// Build helper: copies the classes of every AAR (classes.jar and libs/*.jar) into the class
// output, and the res/ of the AARs whose R aapt must make. Args: aar folder, classes folder, res folder.
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

public class AarClasses {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            boolean keepRes = name.startsWith("play-services-basement") || name.startsWith("play-services-base-");
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        copyClasses(new ZipInputStream(zip), Paths.get(args[1]));
                    } else if (keepRes && n.startsWith("res/") && !e.isDirectory()) {
                        write(zip, Paths.get(args[2], name, n.substring(4)));
                    }
                }
            }
        }
    }

    static void copyClasses(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.getName().endsWith(".class")) write(jar, out.resolve(e.getName()));
        }
    }

    static void write(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.write(to, in.readAllBytes());
    }
}
