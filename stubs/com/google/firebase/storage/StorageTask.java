// Stand-in for Firebase Storage's StorageTask: wraps a finished gms Task and hands its listeners to it.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Only hands listeners to an already finished task; Firebase's StorageTask also reports progress
 * and cancels.
 */
public class StorageTask<ResultT> {

    private final Task<ResultT> task;

    StorageTask(Task<ResultT> task) {
        this.task = task;
    }

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        task.addOnCanceledListener(listener);
        return this;
    }
}
