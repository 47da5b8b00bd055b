// Stand-in for the host platform: the file service, over files on this machine.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileService {

    public static InputStream getInputStream(String url) throws IOException {
        return new URL(url).openStream();
    }

    /** Keeps the content as a new file and gives its URL. */
    public static String upload(String fileName, byte[] content) throws IOException {
        Path folder = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "fileservice"));
        Path file = Files.createTempFile(folder, "", "-" + fileName);
        Files.write(file, content);
        return file.toUri().toString();
    }
}
