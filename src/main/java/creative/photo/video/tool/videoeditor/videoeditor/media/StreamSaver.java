package creative.photo.video.tool.videoeditor.videoeditor.media;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the whole input stream into the file at path, replacing any existing file; a failed copy
 * leaves no file. The input stream is left open.
 */
public class StreamSaver {
    InputStream is;
    String path;

    public StreamSaver(InputStream is, String path) {
        this.is = is;
        this.path = path;
    }
    public void save() throws IOException {
        File file = new File(path);
        OutputStream out=new BufferedOutputStream(new FileOutputStream(file));
        int read=0;
        byte[] bytes= new byte[1024];

        // read() returns -1 only at end of stream, so the loop copies up to 1024 bytes per pass
        // until then. A failed copy closes the file and removes what was written.
        try {
            while((read=is.read(bytes))>=0){
                out.write(bytes, 0, read);
            }
            out.flush();
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            out.close();
        }
    }
}
