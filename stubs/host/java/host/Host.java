package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.media.MediaStoreProvider;
import host.server.MusicServer;

/**
 * The host's part of a run under Robolectric, for the start and the tests: what the device and the
 * app's server would give. It starts the stand-in music server, registers the stand-in media store,
 * starts Picasso's provider, mounts the external storage, tells Robolectric's media player how long each song lasts and, where the user allows it, grants
 * the storage permission.
 */
public class Host {

    public static void start(Application app, boolean grantStorage) {
        MusicServer.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A device starts the app's providers with the app; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Every data source, the one-second files from addSong too, reports 180000 ms with a 10 ms
        // preparation delay, where a device player takes the length from the file.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 10));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (grantStorage) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /** Puts a one-second silent WAV file named name on the device's storage, in folder. */
    public static File addSong(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        int rate = 8000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + rate).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(rate);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[rate]);
        }
        return file;
    }
}
