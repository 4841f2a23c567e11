// Stand-in for Firebase Storage's FileDownloadTask: wraps a finished gms Task and hands its listeners to it.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FileDownloadTask {

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> task;

    FileDownloadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public FileDownloadTask addOnCanceledListener(OnCanceledListener listener) {
        task.addOnCanceledListener(listener);
        return this;
    }
}
