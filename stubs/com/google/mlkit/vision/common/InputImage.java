// Stand-in for com.google.mlkit.vision.common.InputImage: the picture of a file, decoded with javax.imageio for ZXing.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class InputImage {
    private final BufferedImage image;

    private InputImage(BufferedImage image) {
        this.image = image;
    }

    /** Reads the Uri through the ContentResolver. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        byte[] data;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            data = in.readAllBytes();
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        // Image formats that javax.imageio cannot read, such as WebP, fail here with IOException,
        // though ML Kit decodes them on Android.
        if (image == null) throw new IOException("Not an image: " + uri);
        return new InputImage(image);
    }

    public BufferedImage getImage() {
        return image;
    }
}
