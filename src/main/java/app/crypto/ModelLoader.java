package app.crypto;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a downloaded model file (AES/GCM, key from the host's client key, IV from the model key) into a read-only memory map.
 */
public final class ModelLoader {

    public static MappedByteBuffer loadModel(Context context, String fileName, char[] tfliteKey, char[] modelKey)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(new String(tfliteKey).getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, new String(modelKey).getBytes(StandardCharsets.UTF_8)));
        try {
            File file = new File(context.getFilesDir(), fileName);
            byte[] encrypted = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(encrypted);
            }
            byte[] model = cipher.doFinal(encrypted);

            // A fresh file each time: rewriting one that an earlier model still maps would pull it from under that map.
            // It is deleted once mapped; the map keeps its pages.
            File plain = File.createTempFile(fileName, null, context.getCacheDir());
            try {
                try (FileOutputStream out = new FileOutputStream(plain)) {
                    out.write(model);
                }
                try (RandomAccessFile in = new RandomAccessFile(plain, "r")) {
                    return in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, model.length);
                }
            } finally {
                plain.delete();
            }
        } catch (IOException | BadPaddingException | IllegalBlockSizeException e) {
            // A wrong key fails the GCM tag check (AEADBadTagException, a BadPaddingException).
            throw new IllegalStateException("cannot decrypt model " + fileName, e);
        }
    }
}
