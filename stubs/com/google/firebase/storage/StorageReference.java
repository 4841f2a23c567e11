// Stand-in for Firebase Storage's StorageReference: a path into FirebaseStorage's in-memory store.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Every call finishes before it returns, and the metadata holds only the last write time; real
 * StorageReference works over the network and its metadata also carries size, content type and
 * more.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference getRoot() {
        return new StorageReference(storage, "");
    }

    public StorageReference child(String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(segment);
            }
        }
        return new StorageReference(storage, sb.toString());
    }

    public Task<StorageMetadata> getMetadata() {
        Long time = storage.updatedTime(path);
        if (time == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(new StorageMetadata(time));
    }

    public UploadTask putBytes(byte[] bytes) {
        storage.write(path, bytes);
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public FileDownloadTask getFile(File destination) {
        byte[] data = storage.read(path);
        if (data == null) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(notFound()));
        }
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(data);
        } catch (IOException ex) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(
                    new StorageException(0, "Could not write " + destination + ": " + ex)));
        }
        return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
    }

    public Task<Void> delete() {
        if (!storage.remove(path)) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    private StorageException notFound() {
        return new StorageException(404, "Object does not exist at location: " + path);
    }
}
