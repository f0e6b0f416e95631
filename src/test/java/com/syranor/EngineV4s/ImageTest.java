/*
 * Checks two things: GaUtil.LoadGaImage, which reads an image from the app's files into a size
 * header followed by four bytes per pixel, and the screenshot path. In that path,
 * QuerySaveFrameBuffer queues a request that the renderer carries out on its next onDrawFrame. A
 * proxy GL10 stands in for the GL thread's context and records the area that glReadPixels is asked
 * for. Robolectric's content resolver catches the image inserted into the media store, and a save
 * listener receives the bitmap once.
 */
package com.syranor.EngineV4s;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.syranor.GameTestBase;
import com.syranor.EngineV4s.utils.GaUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/** LoadGaImage, and the screenshot taken on the GL thread. */
public class ImageTest extends GameTestBase {
    /**
     * The last glReadPixels area as "[x, y, width, height]"; it is null until a read happens.
     */
    private String read;

    /** The GL of the GL thread's current context: it notes the area glReadPixels reads. */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
        // Keeps only the first four arguments (x, y, width, height); every call, whether a read or
        // not, returns null.
        if (method.getName().equals("glReadPixels")) read = Arrays.toString(Arrays.copyOf(args, 4));
        return null;
    });

    @Test
    public void loadGaImageGivesSizeThenRgba() throws Exception {
        try (FileOutputStream out = activity.openFileOutput("p.png", 0)) {
            Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertArrayEquals(new byte[] {2, 0, 0, 0, 1, 0, 0, 0, -1, 0, 0, -1, 0, 0, -1, -1}, GaUtil.LoadGaImage("p.png", 0, 0));

        // Scaled when both sizes are given; a missing file gives null.
        assertEquals((3 * 2 + 2) * 4, GaUtil.LoadGaImage("p.png", 3, 2).length);
        assertNull(GaUtil.LoadGaImage("none.png", 0, 0));
    }

    @Test
    public void screenshotIsSavedOnTheNextFrame() {
        List<Bitmap> saved = new ArrayList<>();
        GaUtil.setSaveFrameListener(saved::add);
        // The 4×2 layout sets the size taken by both the read area and the saved bitmap.
        GaApp.mGLView.layout(0, 0, 4, 2);
        EGLContext.gl = gl;
        // The media store takes the image as its first one.
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        media.registerOutputStream(uri, jpeg);

        assertTrue(GaUtil.QuerySaveFrameBuffer("shot"));
        // A second request is refused while the first is pending, and the URI stays null until a
        // frame has run.
        assertFalse(GaUtil.QuerySaveFrameBuffer("other"));
        assertNull(GaUtil.GetSaveFrameBufferURI());
        GaApp.mGLView.mRenderer.onDrawFrame(gl);

        assertEquals(uri.toString(), GaUtil.GetSaveFrameBufferURI());
        assertEquals("[0, 0, 4, 2]", read);
        assertEquals(1, saved.size());
        assertEquals(4, saved.get(0).getWidth());
        assertEquals(2, saved.get(0).getHeight());
        // The display name comes from the first request, "shot", not from the refused "other".
        assertEquals("shot", media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(jpeg.size() > 0);

        // A new request is taken; the listener served once and is gone.
        assertTrue(GaUtil.QuerySaveFrameBuffer("again"));
        GaApp.mGLView.mRenderer.onDrawFrame(gl);
        assertEquals(1, saved.size());
    }
}
