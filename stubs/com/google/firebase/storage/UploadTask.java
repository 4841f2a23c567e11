// Stand-in for Firebase Storage's UploadTask: an upload, finished at once (see StorageTask).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }
}
