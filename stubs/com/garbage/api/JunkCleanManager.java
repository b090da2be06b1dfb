// Stand-in for the junk-scan engine (not served): deletes an item's files or stops its selected apps.
package com.garbage.api;

import android.app.ActivityManager;
import android.content.Context;

import com.garbage.pojo.ItemNode;
import com.garbage.pojo.JunkListModel;
import com.garbage.pojo.JunkRunningAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JunkCleanManager {
    private static JunkCleanManager instance;
    private final Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile JunkCleanListener listener;

    private JunkCleanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JunkCleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new JunkCleanManager(context);
        }
        return instance;
    }

    /** Works on a worker thread; the callbacks come on the main thread, one onJunkCleanItemEnd per item. */
    public void doJunkClean(final ItemNode<JunkListModel> item, final int scanVersion, boolean deleteFiles, JunkCleanListener listener) {
        this.listener = listener;
        worker.execute(() -> {
            final JunkListModel model = item.getContent();
            if (model.memoryJunkList != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final List<JunkRunningAppInfo> stopped = new ArrayList<>();
                for (JunkRunningAppInfo app : new ArrayList<>(model.memoryJunkList)) {
                    if (app.hasSelect) {
                        am.killBackgroundProcesses(app.packageName);
                        stopped.add(app);
                    }
                }
                // The stopped apps leave the item (on the main thread, where the lists are shown).
                JunkScanManager.getInstance(context).mainHandler.post(() -> {
                    model.memoryJunkList.removeAll(stopped);
                    for (JunkRunningAppInfo app : stopped) {
                        model.size -= app.memorySize;
                    }
                });
            } else {
                for (final String path : model.paths) {
                    delete(new File(path));
                    post(l -> l.onJunkDeletePath(scanVersion, path));
                }
            }
            post(l -> l.onJunkCleanItemEnd(scanVersion));
        });
    }

    void detachListener() {
        listener = null;
    }

    private void post(JunkScanManager.Call<JunkCleanListener> call) {
        JunkScanManager.getInstance(context).mainHandler.post(() -> {
            JunkCleanListener l = listener;
            if (l != null) {
                call.on(l);
            }
        });
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
