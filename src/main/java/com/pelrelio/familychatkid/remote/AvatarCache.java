/*
 * Keeps a local cache of avatar and room images in three places: PNG files under the avatar folder
 * on external storage, decoded drawables in memory, and per-image remote update times in shared
 * preferences. getDrawable returns whatever is in memory and schedules a LoadTask on the service's
 * worker. That task decodes the local file or, when the file is missing or its time is 0 (stale),
 * queues a download. The queue is drained one request at a time: startDownload checks the remote
 * metadata, downloadFile fetches the file when the update time differs, and each outcome ends in
 * finishCurrent, which pops the head and starts the next request. uploadImage and deleteRemote
 * change the remote copy and invalidate the local entries. init must have run before anything
 * reads prefs.
 */
package com.pelrelio.familychatkid.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.pelrelio.familychatkid.auth.AuthManager;
import com.pelrelio.familychatkid.crypto.StringCipher;
import com.pelrelio.sync.FriendChatService;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask.TaskSnapshot;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public class AvatarCache {
    /**
     * Application context captured by the first init call; finishCurrent and the download
     * callbacks use it to look up the service.
     */
    private static Context appContext;
    /**
     * Maps a storage-relative path such as avatar/abc.png to the remote update time of the last
     * download; 0 means stale or unknown and forces a remote check. Null until init runs.
     */
    static SharedPreferences prefs;
    /**
     * Guards downloadQueue; Java monitors are reentrant, so finishCurrent can call startDownload
     * while already holding this lock.
     */
    private static Object queueLock = new Object();
    /**
     * Pending downloads. Index 0 is the request being processed and stays there until
     * finishCurrent removes it, which is how enqueue tells that a chain is already running.
     */
    private static ArrayList<DownloadRequest> downloadQueue = new ArrayList<DownloadRequest>();
    /**
     * Most recently started file download task.
     */
    private static com.google.firebase.storage.FileDownloadTask currentTask = null;
    /**
     * When true, startDownload and downloadFile skip their work, and finishCurrent clears the
     * queue instead of continuing.
     */
    private static boolean paused=false;

    /**
     * One queued download. storageKey is the plain local path (root plus avatar/<key>.png) used to
     * derive the remote name and the preferences key; filePath is the hashed local file to write;
     * avatar selects the avatar/ or rooms/ remote folder.
     */
    private static class DownloadRequest {
        public String filePath;
        public String storageKey;
        public boolean avatar;
    }

    /**
     * Local file-name stem: the lowercase MD5 hex of the key plus a fixed suffix, so the same key
     * always maps to the same 32-character name.
     */
    private static String hashKey(String key) {
        return StringCipher.md5Hex(key+"_aavvvx_._").toLowerCase();
    }

    /**
     * Ends the request at the head of the queue, then starts the next one or, when the queue is
     * empty or paused, clears it. If the service instance is null it returns without removing
     * anything. Every terminal branch of startDownload and downloadFile calls it, so each outcome
     * advances the chain. On an empty queue remove(0) throws, and the catch swallows it.
     */
    private static void finishCurrent() {
        try {
            FriendChatService svc=FriendChatService.getInstance(appContext);
            if (svc==null) return;
            synchronized (queueLock) {
                downloadQueue.remove(0);
                if (downloadQueue.size()>0 && !paused) {
                    // Runs in this thread under the same lock; the next step then continues
                    // asynchronously through the storage listeners.
                    startDownload();
                } else {
                    downloadQueue.clear();
                }
            }
        } catch (Exception ex) { }
    }

    public static interface AvatarListener {
        void onChanged(String key);
    }

    /**
     * Registered change listeners; this class touches them only inside synchronized(listeners)
     * blocks.
     */
    private static Vector<AvatarListener> listeners = new Vector<AvatarListener>();

    public static void removeListener(AvatarListener lst) {
        try {
            synchronized (listeners) {
                listeners.remove(lst);
            }
        } catch(Exception ex) { }
    }

    /**
     * Stores a bitmap for key unless a drawable for it is already in memory. It writes a
     * full-quality PNG to the hashed path, records time 0 under the plain path's relative key so
     * the next load still checks the remote copy, then caches the drawable. An IOException leaves
     * the memory cache unchanged.
     */
    public static void saveBitmap(Context ctx, String key, Bitmap bitmap) {
        init(ctx);
        if (!drawableCache.containsKey(key)) {
            String fp = plainFilePath(key);
            String hashfp = hashedFilePath(key);
            String k = relativeKey(fp);
            File f = new File(hashfp);
            try {
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                prefs.edit().putLong(k, 0).apply();
                BitmapDrawable bd = new BitmapDrawable(ctx.getApplicationContext().getResources(), bitmap);
                drawableCache.put(key, bd);
            } catch (IOException ioe) {

            }
        }
    }

    /**
     * Sets the stored update time for the bare key's plain path (abc gives avatar/abc.png) to 0,
     * so LoadTask and startDownload treat the local copy as outdated. Needs init to have set
     * prefs; otherwise the exception is swallowed and nothing is recorded.
     */
    public static void markStale(String key) {
        try {
            String fp=plainFilePath(key);
            String k = relativeKey(fp);
            prefs.edit().putLong(k, 0).apply();
        } catch (Exception ex) { }
    }


    /**
     * Processes the head request without removing it. With a storage root of /ext/ and storageKey
     * /ext/avatar/abc.png, key becomes avatar/abc.png and baseName becomes abc. An avatar request
     * then reads the remote object avatar/abc.png and a room request reads rooms/abc.png. Metadata
     * is fetched first so that an unchanged file can be skipped.
     */
    private static void startDownload() {
        try {
            DownloadRequest dr = null;
            synchronized (queueLock) {
                try {
                    dr = downloadQueue.get(0);
                } catch (Exception ex) {
                }
            }
            // Nothing to process, or paused: finishCurrent drops whatever is left.
            if (dr==null || paused) {
                finishCurrent();
                return;
            }
            final String storageKey=dr.storageKey;
            final String filePath=dr.filePath;
            final String key = relativeKey(storageKey);
            String[] parts=storageKey.split("/");
            String fileName=parts[parts.length-1];
            String[] nameParts=fileName.split("\\.");
            final String baseName=nameParts[0];
            StorageReference storageRef = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference();
            // key.split("/")[1] is the segment after the first folder, e.g. abc.png from
            // avatar/abc.png, so this relies on key being root-relative.
            String storageFile=dr.avatar ? key : "rooms/"+key.split("/")[1];
            final StorageReference fileRef = storageRef.getRoot().child(storageFile);
            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    final File localFile=new File(filePath);
                    try {
                        String pathdir = localFile.getParent();
                        File dir = new File(pathdir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    } catch (Exception ex) {
                    }
                    // The cached copy counts as current only when the update times match and the
                    // local file exists; any difference, including a stored 0, triggers a
                    // download.
                    long updated = storageMetadata.getUpdatedTimeMillis();
                    if (updated == prefs.getLong(key,0) && localFile.exists()) {
                        // nao modificado, consegue avancar para o proximo
                        finishCurrent();
                    } else {
                        // keeps the queue waiting for a download callback response
                        downloadFile(fileRef, key, storageKey, filePath,updated);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // em erro http 404 remove o cache local
                    try {
                        // Only a 404 (remote object gone) purges the local file, stored time and
                        // drawable; other errors keep the cached copy and just move on.
                        if (exception instanceof StorageException) {
                            int code = ((StorageException) exception).getHttpResultCode();
                            if (code==404) {
                                deleteFile(filePath);
                                markStale(baseName);
                                drawableCache.remove(baseName);
                            }
                        }
                    } catch(Exception ex) {}
                    // continua no loop
                    finishCurrent();
                }
            });
        } catch(Exception ex) {
            finishCurrent();
        }
    }

    /**
     * Seeds the cache with the signed-in user's avatar from the plainly named file
     * avatar/<uid>.png. The bitmap is decoded before clearAll deletes every PNG in the folder, the
     * source file included, and saveBitmap then rewrites it under the hashed name. saveBitmap
     * writes nothing if a drawable for the uid is already in memory.
     */
    public static void loadOwnAvatar(Context ctx) {
        try {
            String myUID;
            init(ctx);
            myUID= AuthManager.getUid();
            if (!myUID.equals("")) {
                String diskPath = avatarDir() + myUID + ".png";
                File src=new File(diskPath);
                if (src.exists()) {
                    Bitmap bmp = BitmapFactory.decodeFile(src.getAbsolutePath());
                    if (bmp!=null) {
                        clearAll();
                        saveBitmap(appContext, myUID, bmp);
                    }
                }
            }
        } catch (Exception ex) {  }
    }

    /**
     * Uploads bmp as a full-quality PNG to avatar/<uid>.png or rooms/<uid>.png and reports through
     * callback. The metadata lookup only chooses the branch. When the remote file exists, a
     * successful upload also marks the local copy stale and drops the drawable, so the next
     * getDrawable refetches. When the lookup fails, the same bytes are uploaded without touching
     * the local cache. Failure and cancellation both end in onFailure.
     */
    public static void uploadImage(final String uid,final boolean avatar,Bitmap bmp,final TransferCallback callback) {
        String pref=avatar ? "avatar/" : "rooms/";
        String storagefile=pref+uid+".png";
        try {
            StorageReference storageRef = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference();
            final StorageReference fileRef = storageRef.child(storagefile);
            // Get the data from the bitmap as bytes
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();
            fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                @Override
                public void onSuccess(StorageMetadata storageMetadata) {
                    // upload direto
                    try {
                        final UploadTask uploadTask = fileRef.putBytes(data);
                        // Listen for errors, completion and cancel of the upload.
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                callback.onFailure();
                            }
                        });
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // Force next get to be remote
                                markStale(uid);
                                drawableCache.remove(uid);
                                callback.onSuccess();
                            }
                        });
                        uploadTask.addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                callback.onFailure();
                            }
                        });
                    } catch (Exception ex) {
                        callback.onFailure();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    try {
                        final UploadTask uploadTask = fileRef.putBytes(data);
                        // Listen for errors, completion and cancel of the upload.
                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                callback.onFailure();
                            }
                        });
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                callback.onSuccess();
                            }
                        });
                        uploadTask.addOnCanceledListener(new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                callback.onFailure();
                            }
                        });
                    } catch (Exception ex) {
                        callback.onFailure();
                    }
                }
            });
        } catch (Exception ex) {
            callback.onFailure();
        }
    } // uploadImage


    /**
     * Sets the application context and preferences only once; later calls with another context
     * change nothing. markStale and removeCached do not call it and rely on an earlier call.
     */
    public static void init(Context ctx) {
        if (appContext==null) appContext=ctx.getApplicationContext();
        if (prefs==null) prefs = appContext.getSharedPreferences("storagechat", Context.MODE_PRIVATE);
    }

    // add a listener for changes
    public static void addListener(AvatarListener lst) {
        try {
            synchronized (listeners) {
                // Duplicates are ignored, so a listener added twice still receives each change
                // once.
                if (!listeners.contains(lst)) listeners.addElement(lst);
            }
        } catch(Exception ex) {}
    }

    // removes all avatars from cache
    public static void clearAll() {
        // clear all
        try {
            // Deletes only the .png files on disk; drawables in memory and stored update times are
            // kept. If the folder is missing, listFiles returns null and the loop throws, which is
            // swallowed.
            String path = avatarDir();
            File dirFile=new File(path);
            File[] list = dirFile.listFiles();
            for (File file : list)
            {
                String nome=file.getName();
                if (nome.endsWith(".png"))  {
                    try { file.delete();
                    } catch (Exception ex) {}
                }
            }

        } catch (Exception ex) {  }
    }

    /**
     * Marks key stale and deletes every file in the avatar folder whose name ends with the key's
     * hash plus .png; the in-memory drawable stays until it is replaced.
     */
    public static void removeCached(String key) {
        try {
            markStale(key);
            String hashName=hashKey(key);
            String path = avatarDir();
            File dirFile=new File(path);
            File[] list = dirFile.listFiles();
            for (File file : list)
            {
                String nome=file.getName();
                if (nome.endsWith(hashName+".png"))  {
                    try { file.delete(); } catch (Exception ex) {}
                }
            }
        } catch (Exception ex) {  }
    }


    /**
     * Deletes avatar/<key>.png or rooms/<key>.png remotely. Only after the remote delete succeeds
     * are the hashed local file, the stored time and the drawable removed, so a failed delete
     * leaves the local cache intact.
     */
    public static void deleteRemote(final String key,boolean avatar,final TransferCallback callback) {
        String pref=avatar ? "avatar/" : "rooms/";
        String remotefile=pref+key+".png";
        try {
            StorageReference storageRef = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference();
            final StorageReference fileRef = storageRef.child(remotefile);
            fileRef.delete().addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        String hashfp = hashedFilePath(key);
                        deleteFile(hashfp);
                        markStale(key);
                        drawableCache.remove(key);
                        callback.onSuccess();
                    }
                }
            ).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        callback.onFailure();
                    }
                }
            );
        } catch (Exception ex) { callback.onFailure(); }
    } // deleteRemote

    // recebe um path completo e apaga o arquivo
    private static void deleteFile(String fullPath) {
        try {
            File file=new File(fullPath);
            file.delete();
        } catch (Exception ex) { }
    }

    /*
        async background file download maintenance
     */

    // notify listeners that our photo (png file) has changed
    static void notifyListeners(String name) {
        // Each listener receives the plain full path (e.g. /ext/avatar/abc.png), not the bare key.
        // Listeners run under the lock, and an exception from one ends delivery to the rest.
        try {
            synchronized (listeners) {
                Enumeration<AvatarListener> enumer = listeners.elements();
                while (enumer.hasMoreElements()) {
                    AvatarListener lst = enumer.nextElement();
                    lst.onChanged(name);
                }
            }
        } catch (Exception ex) {}
    } // notifyListeners

    /**
     * Posted by enqueue to begin draining the queue on the service's worker.
     */
    public static Runnable processQueueTask=new Runnable() {
        @Override
        public void run() {
            startDownload();
        }
    };

    /**
     * Adds a download of key (a plain local path) into filePath. If a request is already queued,
     * the running chain will reach the new one through finishCurrent, so it is only appended, and
     * skipped when the same key is already waiting. An empty queue means nothing is running, so
     * the request is added and processing is scheduled after 500 ms.
     */
    public static void enqueue(Context ctx, String key,String filePath,boolean avatar) {
        init(ctx);
        FriendChatService svc=FriendChatService.getInstance(ctx);
        if (svc!=null) FriendChatService.ensureWorkerThread();
        synchronized (queueLock) {
            // se ja tiver uma/varias downloads pending, apenas adiciona a fila
            if (downloadQueue.size()>0) {
                // nao adiciona repetido
                boolean found=false;
                for(DownloadRequest dr : downloadQueue) {
                    if (dr.storageKey.equals(key)) {
                        found=true;
                        break;
                    }
                }
                if (!found) {
                    DownloadRequest drq = new DownloadRequest();
                    drq.storageKey = key;
                    drq.filePath = filePath;
                    drq.avatar=avatar;
                    downloadQueue.add(drq);
                }
                return;
            }
            DownloadRequest drq = new DownloadRequest();
            drq.storageKey = key;
            drq.filePath = filePath;
            drq.avatar=avatar;
            downloadQueue.add(drq);
            // agenda o processamento da fila em 500ms
            FriendChatService.postToWorker(processQueueTask, 500);
        }
    } // enqueue

    /**
     * Downloads fileRef straight into filePath (the hashed cache file), creating its folder if
     * needed. On success it stores the remote update time under key, so the next metadata check
     * sees the file as current. It then notifies listeners with the plain path about one second
     * later and advances the queue. A failure advances the queue without updating the stored time.
     */
    private static void downloadFile(final StorageReference fileRef,final String key,final String storageKey,final String filePath,final long modified) {
        try {
            if (!paused) {
                File dir = new File(filePath).getParentFile();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final File tempFile = new File(filePath);
                FirebaseStorage.getInstance("gs://storage-bucket.example");
                com.google.firebase.storage.FileDownloadTask downloadTask = fileRef.getFile(tempFile);
                currentTask=downloadTask;
                downloadTask.addOnSuccessListener(new OnSuccessListener<com.google.firebase.storage.FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(com.google.firebase.storage.FileDownloadTask.TaskSnapshot taskSnapshot) {
                        try {
                            // atualiza a data do arquivo na configuração
                            prefs.edit().putLong(key, modified).apply();
                            // avisa os listeners com delay de 1s
                            FriendChatService svc = FriendChatService.getInstance(appContext);
                            if (svc != null) {
                                svc.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyListeners(storageKey);
                                    }
                                }, 1000);
                            }
                        } catch (Exception ex) { }
                        // segue para o proximo da fila
                        finishCurrent();
                    }
                });
                downloadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // erro download, considero como processado
                        finishCurrent();
                    }
                });
            } else {
                finishCurrent();
            }
        } catch (Exception ex) {
            finishCurrent();
            Log.d("FBImages",Log.getStackTraceString(ex));
        }
    } // downloadFile

    /**
     * Returns the hashed cache file for a bare key if it exists on disk, otherwise null.
     */
    public static File getCachedFile(String storageKey) {
        try {
            File tempFile = new File(hashedFilePath(storageKey));
            if (tempFile.exists()) {
                return tempFile;
            }
        } catch(Exception ex) {}
        return null;
    } // getCachedFile

    /**
     * Path where downloads and saveBitmap write the image for key: the avatar folder plus
     * hashKey(key) plus .png.
     */
    public static String hashedFilePath(String key) {
        String path = avatarDir();
        String hashName=hashKey(key);
        return path+hashName+".png";
    } // hashedfileName



    /**
     * Plain path root/avatar/<key>.png. This class writes images to the hashed path instead and
     * uses this one to derive preference keys, remote names and listener arguments.
     */
    public static String plainFilePath(String key) {
        String path = avatarDir();
        return path+key+".png";
    } // fileName

    /**
     * Returns the in-memory drawable for key, or null. When nothing is cached or force is set, it
     * also schedules a LoadTask on the worker after 500 ms. With force and a cached drawable, the
     * old drawable is returned now and the refresh arrives later through listeners. Without a
     * service instance no load is scheduled.
     */
    public static Drawable getDrawable(Context ctx, String key,boolean avatar,boolean force) {
        init(ctx);
        if ((!drawableCache.containsKey(key))||force) {
            FriendChatService svc=FriendChatService.getInstance(ctx);
            if (svc!=null) {
                FriendChatService.postToWorker(new LoadTask(key, ctx, svc, force,avatar), 500);
            }
            if (!drawableCache.containsKey(key)) {
                return null;
            }
        }
        return drawableCache.get(key);
    }

    /**
     * Decoded images keyed by bare key, such as a uid; each map call is synchronized on its own.
     */
    static Map<String,Drawable> drawableCache=Collections.synchronizedMap(new HashMap<String, Drawable>());

    /**
     * Worker-side half of getDrawable. If the hashed file is missing or its stored time is 0, it
     * queues a download and stops. Otherwise it decodes the file into the memory cache and, one
     * second later, notifies listeners and, for forced loads, still queues a remote check.
     */
    private static final class LoadTask implements Runnable {

        final String key;
        final Context context;
        final FriendChatService service;
        final boolean force;
        final boolean avatar;

        LoadTask(String key, Context context, FriendChatService service, boolean force,boolean avatar) {
            this.key = key;
            this.context = context;
            this.service = service;
            this.force = force;
            this.avatar=avatar;
        }

        public void run() {
            String fileName=plainFilePath(key);
            String hashedPath=hashedFilePath(key);
            String k = relativeKey(fileName);
            File cacheFile=getCachedFile(key);
            long saved = prefs.getLong(k,0);
            // A stored time of 0 covers both an image never downloaded and one marked stale by
            // saveBitmap, markStale or an upload, so each of these goes through the remote
            // metadata check.
            if (cacheFile==null || saved==0) {
                if (force || saved==0 || cacheFile==null) {
                    AvatarCache.enqueue(context, fileName,hashedPath,avatar);
                }
                return;
            }
            try {
                // A file that does not decode yields null and leaves the cache unchanged; only a
                // thrown exception marks the key stale.
                Bitmap bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                if (bmp!=null) {
                    BitmapDrawable bd = new BitmapDrawable(context.getApplicationContext().getResources(),bmp);
                    drawableCache.put(key,bd);
                    service.postDelayed(new ReloadRunnable(this,fileName,hashedPath), 1000);
                }
            } catch (Exception ex) {
                // nos ajustamos, forçamos o update no disco, ele vai atualizar e reexibir
                markStale(key);
            }
        } // run

        /**
         * Deferred step of LoadTask: announces the plain path to listeners and, for forced loads
         * only, queues a download so the remote copy is checked even though a local one was found.
         */
        private static final class ReloadRunnable implements Runnable {
            final LoadTask owner;
            final String fileName;
            final String hashedPath;
            ReloadRunnable(LoadTask owner,String fp,String hp) {
                this.owner=owner;
                fileName=fp;
                hashedPath=hp;
            }
            @Override
            public void run() {
                AvatarCache.notifyListeners(fileName);
                if (owner.force) {
                    // se forçado, faz o reload a partir do cloud
                    AvatarCache.enqueue(owner.context, fileName, hashedPath,owner.avatar);
                }

            }
        } // class ReloadRunnable

    }

    /**
     * True only when a drawable for key is in memory and its stored time is exactly 0. A missing
     * preference reads as -1, and an uncached key returns false.
     */
    public static boolean isStale(Context ctx,String key) {
        init(ctx);
        if (drawableCache.containsKey(key)) {
            String fp = plainFilePath(key);
            String k = AvatarCache.relativeKey(fp);
            long saved = prefs.getLong(k, -1);
            return (saved == 0);
        }
        return false;
    }

    /**
     * Strips the external storage root from a path: with root /ext/, /ext/avatar/abc.png becomes
     * avatar/abc.png, while paths outside the root come back unchanged. The result serves both as
     * the preferences key and as the remote object name.
     */
    static String relativeKey(String fp) {
        String prefixo=storageRoot();
        return fp.startsWith(prefixo) ? fp.substring(prefixo.length()) : fp;
    }

    // retorna o diretorio raiz do armazenamento externo, terminado em /
    private static String storageRoot() {
        // Computed once and kept in baseDir; concatenating with an empty string turns the File
        // into its path, and a trailing slash is added if absent.
        if (baseDir==null){
            String rootdir = "" + Environment.getExternalStorageDirectory();
            if (!rootdir.endsWith("/")) rootdir+="/";
            baseDir=rootdir;
        }
        return baseDir;
    }

    private static String baseDir=null;

    /**
     * Avatar folder under the storage root, always ending in a slash, e.g. /ext/avatar/.
     */
    public static String avatarDir() {
        String rootdir = storageRoot();
        if (!rootdir.endsWith("/")) rootdir+="/";
        String fimdir=rootdir+"avatar";
        if (!fimdir.endsWith("/")) fimdir+="/";
        return fimdir;
    }

}
