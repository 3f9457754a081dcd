/*
 * Tests how a picture from the gallery or the camera reaches the engine. The engine asks with an
 * index; the Start helper grants or denies the permission and answers the picker; the picture
 * shows in GalleryPicView or CameraPicView; and cropbtn hands the engine a 660-pixel square PNG
 * through picPngData and a 100-pixel square PNG through thumPngData, each with that index. The
 * camera is pointed at a file through the camera.scene system property, and the default locale and
 * that property are restored after each test.
 */
package com.evvolia.jigsawking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;

import com.evvolia.jigsawking.start.Start;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/** A photo from the gallery or the camera, cropped, reaches the engine as two PNGs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Taken when the test object is built, so restore can undo the switch to Korean.
     */
    final Locale locale = Locale.getDefault();

    @After public void restore() {
        Locale.setDefault(locale);
        // Clears the camera.scene path the camera tests set, so it does not reach another test.
        System.clearProperty("camera.scene");
    }

    /** A 300×200 JPEG, as a phone's gallery or camera would hold: its left half red, its right half blue. */
    File picture() throws Exception {
        // 300 by 200 gives an aspect ratio of 1.5, which the crop view must report.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        new Canvas(b).drawRect(0, 0, 150, 200, paint(Color.RED));
        File f = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // JPEG loses some colour, so pixels are later compared with a tolerance.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares the blue, green and red bytes (shifts 0, 8 and 16) within 40 of each other;
            // alpha is not compared, and the failure message shows the actual colour in hex.
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xff, (actual >> shift) & 0xff, 40);
        }
    }

    /** Checks the engine got one PNG of that side for idx, and gives it. */
    static Bitmap assertPng(String call, int idx, int side) {
        List<Object[]> calls = ShadowJigsawKingActivity.calls(call);
        assertEquals(call, 1, calls.size());
        assertEquals(idx, calls.get(0)[0]);
        byte[] png = (byte[]) calls.get(0)[1];
        // A PNG signature has "PNG" in bytes 1 to 3, after a first byte that is not ASCII.
        assertEquals("PNG", new String(png, 1, 3));
        // Decodes only the first calls[2] bytes, since the byte array may be longer than the PNG
        // it holds.
        Bitmap b = BitmapFactory.decodeByteArray(png, 0, (Integer) calls.get(0)[2]);
        assertEquals(side, b.getWidth());
        assertEquals(side, b.getHeight());
        return b;
    }

    static void assertNoPicture() {
        // A failed or cancelled pick leaves the game activity on top and sends the engine no
        // picture.
        assertTrue(Start.top() instanceof JigsawKingActivity);
        assertEquals(0, ShadowJigsawKingActivity.calls("picPngData").size());
    }

    @Test public void galleryPhotoIsCroppedForTheEngine() throws Exception {
        String uri = Uri.fromFile(picture()).toString();
        Start.launch();
        Start.run("doGalleryCall 2");
        Start.run("grant");
        // The picker was opened for a result under request code 1002.
        assertEquals(1002, Start.outside.requestCode);
        Start.run("result ok data=" + uri);
        GalleryPicView view = (GalleryPicView) Start.top();
        assertEquals(1.5f, view.cropView.getImageRatio(), 0.01f);
        // Once the picture is loaded, the first button shows. Retry then reopens the picker under
        // the same request code.
        assertEquals(View.VISIBLE, view.buttons.get(0).getVisibility());
        Start.run("click retrybtn");
        assertEquals(1002, Start.outside.requestCode);
        Start.run("result ok data=" + uri);
        Start.run("click cropbtn");
        // Index 2 gets a 660-pixel square picture and a 100-pixel square thumbnail.
        assertPng("picPngData", 2, 660);
        assertPng("thumPngData", 2, 100);
    }

    @Test public void cameraPhotoIsCroppedForTheEngine() throws Exception {
        // The camera preview shows this file.
        System.setProperty("camera.scene", picture().getPath());
        Start.launch();
        Start.run("doCameraCall 3");
        Start.run("grant");
        Start.run("click CameraCap");
        assertTrue(Start.top() instanceof CameraPicView);
        Start.run("click retrybtn");
        // Retry from the camera's picture view goes back to the capture screen.
        assertTrue(Start.top() instanceof CameraCapture);
        Start.run("click CameraCap");
        Start.run("click cropbtn");
        // turned a quarter clockwise for the portrait screen, then its centre: red above, blue below
        Bitmap pic = assertPng("picPngData", 3, 660);
        assertColor(Color.RED, pic.getPixel(500, 150));
        assertColor(Color.BLUE, pic.getPixel(160, 510));
        assertPng("thumPngData", 3, 100);
    }

    @Test public void deniedPermissionIsToldAndOpensNothing() throws Exception {
        Start.launch();
        Start.run("doGalleryCall 1");
        Start.run("deny");
        // After a denied permission the app shows this toast and opens nothing.
        assertEquals("You have to allow the permission for smooth game play.", ShadowToast.getTextOfLatestToast());
        assertNoPicture();

        // Set before the launch, so the Korean text of the same toast is used.
        Locale.setDefault(Locale.KOREA);
        Start.launch();
        Start.run("doCameraCall 1");
        // The camera path needs an extra "ok" before the permission can be denied.
        Start.run("ok");
        Start.run("deny");
        assertEquals("해당 기능을 사용하기 위해서는 퍼미션 권한을 허용해야 이용이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertNoPicture();
    }

    @Test public void cancelledPickerOrCameraGivesNothing() throws Exception {
        Start.launch();
        Start.run("doGalleryCall 0");
        Start.run("grant");
        Start.run("result cancel");
        assertNoPicture();

        Start.run("doCameraCall 0");
        Start.run("grant");
        // Backing out of the camera, like a cancelled picker, sends nothing.
        Start.run("back");
        assertNoPicture();
    }

    @Test public void heldCameraOrUnwritableCropGivesNothing() throws Exception {
        File photo = picture();
        System.setProperty("camera.scene", photo.getPath());
        Start.launch();
        // With the camera held by the test, the app's camera cannot open; it is released
        // afterwards so the later steps can use it.
        Camera other = Camera.open();   // another app holds the camera
        Start.run("doCameraCall 0");
        Start.run("grant");
        other.release();
        assertNoPicture();

        // A directory at the crop's file path means the crop cannot be written, and both the
        // camera path and the gallery path then give nothing.
        new File(JigsawKingActivity.g_strImgName).mkdirs();   // the crop's file can't be written
        Start.run("doCameraCall 0");
        Start.run("click CameraCap");
        Start.run("click cropbtn");
        assertNoPicture();
        Start.run("doGalleryCall 1");
        Start.run("grant");
        Start.run("result ok data=" + Uri.fromFile(photo));
        Start.run("click cropbtn");
        assertNoPicture();
    }
}
