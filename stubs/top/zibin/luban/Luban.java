// Stands in for top.zibin.luban.Luban: compresses image files to JPEG in the background.
// Luban.with(context).load(paths).ignoreBy(kb).setCompressListener(l).launch(): each image of
// ignoreBy KB or less is passed through unchanged; a larger one is decoded with BitmapFactory
// (with inSampleSize, then scaled so its long side is at most 1280 px) and written as a JPEG
// into the context's cache dir. Per image, onStart() then onSuccess(file) or onError(e), all
// on the main looper.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /** Images to compress: paths (String) or File objects. */
        public Builder load(List list) {
            for (Object o : list) {
                if (o instanceof File) {
                    paths.add(((File) o).getAbsolutePath());
                } else if (o != null) {
                    paths.add(o.toString());
                }
            }
            return this;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Images of this size (KB) or smaller are not compressed. */
        public Builder ignoreBy(int kb) {
            this.ignoreKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final List<String> sources = new ArrayList<>(paths);
            final OnCompressListener l = listener;
            final int ignore = ignoreKb;
            // Compressed files go to a cache subfolder named luban in this stub; the library's
            // default folder is named luban_disk_cache.
            final File outDir = new File(context.getCacheDir(), "luban");
            final Handler main = new Handler(Looper.getMainLooper());
            // This stub starts a new thread on each launch() call, so two launches can run at the
            // same time. The library runs its compression on AsyncTask's serial executor, which
            // handles them one after another.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (final String path : sources) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) {
                                    l.onStart();
                                }
                            }
                        });
                        try {
                            final File result = compress(path, ignore, outDir);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onSuccess(result);
                                    }
                                }
                            });
                        } catch (final Throwable e) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }
            }, "Luban").start();
        }
    }

    static File compress(String path, int ignoreKb, File outDir) throws IOException {
        File source = new File(path);
        if (!source.isFile()) {
            throw new FileNotFoundException(path);
        }
        if (source.length() <= ignoreKb * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + path);
        }
        int decodedLong = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (decodedLong > MAX_SIDE) {
            float scale = (float) MAX_SIDE / decodedLong;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        File out = new File(outDir, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
        OutputStream os = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) {
                throw new IOException("cannot write " + out);
            }
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out;
    }
}
