// Stands in for com.google.firebase.storage.UploadTask, here only the owner of the snapshot an
// upload completes with (see StorageReference.putBytes).
package com.google.firebase.storage;

import android.net.Uri;

public class UploadTask {
    public static class TaskSnapshot {
        private final Uri downloadUrl;

        TaskSnapshot(Uri downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }
    }
}
