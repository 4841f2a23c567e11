/*
 * Completion callbacks for AvatarCache uploads and remote deletions; AvatarCache ignores the value
 * onFailure returns.
 */
package com.pelrelio.familychatkid.remote;

public interface TransferCallback {
    void onSuccess();
    boolean onFailure();
}
