// Stand-in for com.google.mlkit.vision.common.InputImage: the picture of a file, decoded with javax.imageio for ZXing.
package K3;

import android.content.Context;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class a_2 {
    private final BufferedImage image;

    private a_2(BufferedImage image) {
        this.image = image;
    }

    /** ~ InputImage.fromFilePath: reads the Uri through the ContentResolver. */
    public static a_2 a(Context context, Uri uri) throws IOException {
        byte[] data;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            data = in.readAllBytes();
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) throw new IOException("Not an image: " + uri);
        return new a_2(image);
    }

    public BufferedImage getImage() {
        return image;
    }
}
