// Stand-in for RxDownload2 (zlc.season.rxdownload2), not served by the registry. A small working
// downloader: download(url, saveName, savePath) is a cold Observable that GETs the URL over
// HttpURLConnection into savePath/saveName (the app's external files "Download" dir and the URL's
// last segment when not given), emits a DownloadStatus as bytes arrive and completes, retrying
// a failed attempt up to maxRetryCount times. maxThread is kept but one connection is used.
package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private static volatile RxDownload instance;
    private final Context context;
    private int maxThread = 3;
    private int maxRetryCount = 3;

    private RxDownload(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RxDownload getInstance(Context context) {
        if (instance == null) {
            synchronized (RxDownload.class) {
                if (instance == null) {
                    instance = new RxDownload(context);
                }
            }
        }
        return instance;
    }

    public RxDownload maxThread(int max) {
        this.maxThread = max;
        return this;
    }

    public RxDownload maxRetryCount(int max) {
        this.maxRetryCount = max;
        return this;
    }

    public Observable<DownloadStatus> download(final String url, final String saveName, final String savePath) {
        return Observable.create(emitter -> {
            File file = target(url, saveName, savePath);
            IOException last = null;
            for (int attempt = 0; attempt <= maxRetryCount && !emitter.isDisposed(); attempt++) {
                try {
                    // Each attempt opens a new connection and rewrites the file from its first
                    // byte, because FileOutputStream truncates it; RxDownload2 itself can resume a
                    // partial download with ranged requests.
                    fetch(url, file, emitter);
                    emitter.onComplete();
                    return;
                } catch (IOException e) {
                    last = e;
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onError(last != null ? last : new IOException("download canceled"));
            }
        });
    }

    private File target(String url, String saveName, String savePath) {
        File dir;
        if (!TextUtils.isEmpty(savePath)) {
            dir = new File(savePath);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
            }
        }
        String name = saveName;
        if (TextUtils.isEmpty(name)) {
            String path = url.split("\\?")[0];
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        return new File(dir, name);
    }

    private static void fetch(String url, File file, ObservableEmitter<DownloadStatus> emitter) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = conn.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    emitter.onNext(new DownloadStatus(done, total > 0 ? total : done));
                }
            }
            emitter.onNext(new DownloadStatus(done, done));
        } finally {
            conn.disconnect();
        }
    }
}
