// Stands in for com.google.firebase.storage.StorageReference: a file under the storage folder
// (see FirebaseStorage); its download URL is the file's HTTP URL from FirebaseStorage's server.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        return putBytes(bytes, null);
    }

    /**
     * The metadata is ignored and the bytes are written to a local file before this returns,
     * whereas Firebase uploads them in the background and stores the given content type with the
     * object.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes, StorageMetadata metadata) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return Tasks.forResult(new UploadTask.TaskSnapshot(FirebaseStorage.getInstance().downloadUrl(file)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            return file.exists() ? Tasks.forResult(FirebaseStorage.getInstance().downloadUrl(file)) : Tasks.<Uri>forException(new FileNotFoundException(file.getPath()));
        } catch (IOException e) {
            return Tasks.<Uri>forException(e);
        }
    }
}
