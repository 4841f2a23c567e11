// Stand-in for Firebase Storage's FileDownloadTask: a download to a file, finished at once (see StorageTask).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }

    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
