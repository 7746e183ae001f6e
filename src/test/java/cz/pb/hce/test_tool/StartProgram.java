package cz.pb.hce.test_tool;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cz.pb.hce.test_tool.nfc_hce.model.CardServiceType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric, its host here. The device's part: NFC present and enabled,
 * the sample card templates on the shared storage (target/sdcard). The user's part: choosing a
 * card template, by default the Visa HCE image (system properties card.service.type and
 * card.template choose another). Then it prints the texts on the screen and writes the screen to
 * target/screenshot.png. Run: mvn -B test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application application = TestDevice.nfcReady();
        // All three samples are placed so that any type and template chosen by the system
        // properties is on the storage.
        TestDevice.placeTemplate(application, CardServiceType.MASTER_CARD_COLLIS, TestDevice.COLLIS_MASTER_CARD);
        TestDevice.placeTemplate(application, CardServiceType.MASTER_CARD_HCE_IMAGE, TestDevice.HCE_IMAGE_MASTER_CARD);
        TestDevice.placeTemplate(application, CardServiceType.VISA_HCE_IMAGE, TestDevice.HCE_IMAGE_VISA);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.idle();
        // card.service.type must be the exact name of an enum constant, or valueOf throws
        // IllegalArgumentException. A card.template that the type's list does not hold is never
        // clicked.
        TestDevice.chooseCardTemplate(activity,
                CardServiceType.valueOf(System.getProperty("card.service.type", CardServiceType.VISA_HCE_IMAGE.name())),
                System.getProperty("card.template", TestDevice.HCE_IMAGE_VISA));

        View screen = activity.getWindow().getDecorView();
        for (String text : TestDevice.texts(screen)) {
            System.out.println(text);
        }

        // The view is measured and laid out at exactly the bitmap's size, so the drawing fills all
        // of its 480 x 800 pixels.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target directory has to exist, or
        // FileOutputStream throws.
        File screenshot = new File("target/screenshot.png");
        try (OutputStream outputStream = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
