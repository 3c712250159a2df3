package creative.photo.video.tool.videoeditor.videoeditor.media;

import android.net.Uri;
import android.os.Environment;

import creative.photo.video.tool.videoeditor.TestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditorUtilsTest {

    @Before
    public void setUp() {
        TestSupport.device();
    }

    /** A folder made fresh reports success, as does one that is already there. */
    @Test
    public void createFolderReportsAFolderItMade() {
        assertTrue(EditorUtils.createFolder("Fresh"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fresh").isDirectory());
        assertTrue(EditorUtils.createFolder("Fresh"));
    }

    /** A uri with no row in the media store resolves to no path. */
    @Test
    public void uriWithoutRowGivesNoPath() {
        Uri none = Uri.parse("content://media/external/video/media/999");
        assertNull(EditorUtils.getPathFromUri(RuntimeEnvironment.getApplication(), none));
    }
}
